package edu.evbetra.stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * The records the stand-in keeps. Field names are the keys of seed.json (Gson maps them 1:1), so
 * a new section adds a class here, a list to {@link State} and a key to the seed file.
 */
public final class Model {
    private Model() {
    }

    /** What parents/version/ checkupgrade offers. */
    public static class AppVersion {
        public String version = "0";
        public String url = "";
        public boolean force;
        public String msg = "";
    }

    /** A parent-child relation name the app offers ("爸爸", "妈妈", ...). */
    public static class Relation {
        public int code;
        public String name;
    }

    /** A school grade; stage groups grades into primary / junior / senior. */
    public static class Grade {
        public int id;
        public String name;
        public String stage;
    }

    /** A subject row as parents/yj_subjects/ lists it; parent_id 0 = top level. */
    public static class Subject {
        public long id;
        public String name;
        public boolean is_on = true;
        public int subject_type;
        public long parent_id;
        public String yj_member = "";
        public String icon = "";
        public String icon_unset = "";
        public String yj_zt = "";
    }

    /** A question type of a subject; order sorts types on the app's screens. */
    public static class QuestionType {
        public int id;
        public String name;
        public long subjectid;
        public int template;
        public int order;
    }

    public static class School {
        public long id;
        public String name;
        public String province = "";
        public String city = "";
        public String district = "";
    }

    public static class SchoolClass {
        public long id;
        public long school_id;
        public int grade_id;
        public String name;
        public List<Long> subject_ids = new ArrayList<>();
    }

    public static class Teacher {
        public long id;
        public long uid;
        public String name;
        public String avatar = "";
        public long school_id;
        public long subject_id;
        public List<Long> class_ids = new ArrayList<>();
    }

    public static class TextbookVersion {
        public long id;
        public String name;
    }

    public static class Volume {
        public long id;
        public String name;
    }

    /** One book: a version's volume of a subject for a grade. */
    public static class Textbook {
        public long id;
        public long subject_id;
        public long ver_id;
        public int grade_id;
        public long vol_id;
    }

    public static class NotifySetting {
        public String receive_notify = "1";
        public String notify_with_sound = "1";
        public String notify_sound = "default";
        public String notify_shake = "0";
    }

    public static class Parent {
        public long pid;
        public long puid;
        /** Also the username. */
        public String phone;
        /** Lower-case MD5 hex of the UTF-8 password. */
        public String password;
        public String name = "";
        public String avatar = "";
        public String gender = "M";
        public String birthday = "";
        public String career = "";
        public String graduatedschool = "";
        public String majorin = "";
        public String degree = "";
        public long integral;
        public NotifySetting notify_setting = new NotifySetting();
        public String devicetoken = "";
        /** Day of the last check-in (yyyy-MM-dd), "" if none; keepdays = current streak. */
        public String last_checkin = "";
        public int keepdays;
    }

    public static class Child {
        public long cid;
        public long cuid;
        public String name;
        public String avatar = "";
        public String phone = "";
        public String invite_code = "";
        public long class_id;
        public long integral;
    }

    /** A parent-child binding with the parent's relation to the child. */
    public static class Link {
        public long pid;
        public long cid;
        public String relation;
    }

    /** A membership (or trial) of a child for a subject, valid from start to end (yyyy-MM-dd). */
    public static class Membership {
        public long cuid;
        public long subject_id;
        public long product_id;
        public String start;
        public String end;
        public boolean trial;
    }

    public static class Feedback {
        public long id;
        public long pid;
        public String description;
        public String images;
        public String time;
    }
}
