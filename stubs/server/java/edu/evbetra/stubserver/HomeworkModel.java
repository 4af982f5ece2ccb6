// Part of the stand-in for the app's backend servers, which can't be had (stubs/server, named in the README).
package edu.evbetra.stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend servers (see stubs/server).
 * The teaching records of contract sections 1.2-1.7, 2 and 5: knowledge points, the question bank,
 * tasks and each child's task track (answers, state, parent flags), lessons, textbook units, weekly
 * reports, the coin ledger, the videos children watched and phone white lists. Keys of seed.json,
 * one list each in {@link State}.
 */
public final class HomeworkModel {
    private HomeworkModel() {
    }

    public static class KnowledgePoint {
        public long id;
        public String name;
        public long subject_id;
        public int grade_id;
    }

    /**
     * A question. type is "choice" or the id of one of the subject's question types. answer is the
     * correct answer as the app reads it: the option indexes of a choice question ([2]), else one
     * {qtype, num, subcontent{title, opts, correct}} per sub-question (qtype 1 = options, 3 = written;
     * num = its number of blanks).
     */
    public static class Question {
        public long id;
        public long subject_id;
        public String type;
        public String name = "";
        public String content;
        public int choicecount;
        public int blankcount;
        public JsonElement answer;
        public String explanation = "";
        public String videourl = "";
        /** "" or a JSON string {url, duration}. */
        public String listenurl = "";
        public int level;
        public List<Long> kps = new ArrayList<>();
        public long unit_id;
    }

    public static class Video {
        public String url;
        public String title;
    }

    /** One page of a follow-reading text. */
    public static class BookText {
        public String name;
        public String summary;
        public String img;
        public List<Map<String, String>> sentence_summary = new ArrayList<>();
    }

    /**
     * A task given to the classes in class_ids (and to the children in recipients). tasktype 1
     * homework (result_from "app" or "paper"), 2 lesson, 3 topic, 4 follow-reading, 5 explanation,
     * 6 preview, 7 classroom. deliver_uid is a teacher's uid or, for tasks parents give, the puid.
     */
    public static class Task {
        public long id;
        public int tasktype;
        public String result_from = "app";
        public long subject_id;
        public long deliver_uid;
        public List<Long> class_ids = new ArrayList<>();
        public List<Long> recipients = new ArrayList<>();
        public String name;
        public String description = "";
        public String delivertime;
        public String deadlinetime;
        public int suggestspendtime;
        public List<Long> questions = new ArrayList<>();
        public long lesson_id;
        public List<Video> videos = new ArrayList<>();
        public List<BookText> booktexts = new ArrayList<>();
        /** For explanation tasks: a JSON string {name, read_count}. */
        public String knowledge_desc = "";
        /** False once the teacher withdrew it (the app answers 10001). */
        public boolean valid = true;
    }

    /** The child's answer to one sub-question: s (answers), r (right or not per answer), photos. */
    public static class SubAnswer {
        public List<Object> s = new ArrayList<>();
        public List<Boolean> r = new ArrayList<>();
        public List<Map<String, Object>> writeprocess = new ArrayList<>();

        public boolean right() {
            return !r.isEmpty() && r.stream().allMatch(Boolean::booleanValue);
        }

        public double ratio() {
            return r.isEmpty() ? 0 : r.stream().filter(Boolean::booleanValue).count() / (double) r.size();
        }
    }

    /**
     * One child's work on one task. finished 0 not handed in, 1 done and marked, 2 waiting for the
     * teacher to mark, 3 waiting for a parent to check (confirm_task makes it 1).
     */
    public static class Track {
        public long id;
        public long task_id;
        public long cuid;
        public int finished;
        public String starttime = "";
        public String finishtime = "";
        /** Seconds. */
        public int spendtime;
        public Map<String, List<SubAnswer>> answers = new LinkedHashMap<>();
        public boolean confirmed;
        /** puids of the parents who opened the result. */
        public List<Long> seen_by = new ArrayList<>();
        /** Whether the parent has been told (onetaskseen clears the "new" mark). */
        public boolean notified;
        /** A parent urged the child to revise the wrong questions. */
        public boolean hastening;
        /** Wrongly answered questions the child has since corrected. */
        public List<Long> revised = new ArrayList<>();
        /** Recordings of follow-reading/explanation tasks, one list per page. */
        public List<List<Map<String, Object>>> voice_list = new ArrayList<>();
    }

    public static class Lesson {
        public long id;
        public String name;
        public long subject_id;
        public int grade_id;
        public long unit_id;
        public List<Long> kps = new ArrayList<>();
        /** The teacher's uid, 0 for the platform's own (yj) lessons. */
        public long author_uid;
        public boolean shared;
        public int watchcount;
        public int usedcount;
        public String desc = "";
        public String knowledgedesc = "";
        public List<Video> videos = new ArrayList<>();
        public List<Long> questions = new ArrayList<>();
        public String create_time;
        public int lessontype = 1;
    }

    /** A chapter (parent 0) or section of a textbook. */
    public static class Unit {
        public long id;
        public long textbook_id;
        public String text;
        public long parent;
        public int level;
    }

    public static class WeeklyReport {
        public long id;
        public long cuid;
        public String week_start;
        public String week_end;
        public int week_num;
        public boolean read;
    }

    /** One entry of the coin ledger of a parent (uid = puid, role parent) or a child (cuid, child). */
    public static class IntegralRecord {
        public long id;
        public long uid;
        public String role;
        public int num;
        public int type;
        public String create_time;
    }

    /** A video the child watched: kind "question", "weakknowledge" or "sharelesson" (ref_id: the question, point or lesson). */
    public static class VideoView {
        public long cuid;
        public long subject_id;
        public String kind;
        public long ref_id;
    }

    public static class WhitePhone {
        public long cuid;
        public String number;
        public String name;
        public String relation;
    }
}
