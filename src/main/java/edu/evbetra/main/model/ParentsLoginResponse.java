/*
 * Login reply with fields named as in the server JSON. Lombok @Data gives accessors, equals,
 * hashCode and toString. The nested NotifySetting, Children and GradeRange are Serializable, so
 * they can go into intents or bundles, but the outer class is not. Children mixes server fields
 * with the UI flags checked and operated, and those flags count in its equals and are serialized
 * along with the data.
 */
package edu.evbetra.main.model;

import edu.evbetra.parents.model.IdAndName;
import edu.evbetra.parents.model.QuestionType;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 家长登录返回；整个对象作为家长信息缓存。
 */
@Data
public class ParentsLoginResponse {
    public int retcode;
    public String msg;
    public String sessionid;
    public long pid;
    public long puid;
    public String name;
    public String phone;
    public String avatar;
    public String gender;
    public String birthday;
    public String career;
    public String graduatedschool;
    public String majorin;
    public String degree;
    public int integral;
    public boolean is_today_check_in;
    /**
     * Subject ids in use at the parent level; each child also has its own in_used_subject_ids.
     */
    public List<Long> in_used_subject_ids;
    public NotifySetting notify_setting;
    public QuestionType question_type;
    /**
     * One entry per child bound to this parent. Each entry carries its own grade range, subjects
     * and VIP flag.
     */
    public List<Children> children;

    @Data
    public static class NotifySetting implements Serializable {
        public String receive_notify;
        public String notify_with_sound;
        public String notify_sound;
        public String notify_shake;
    }

    @Data
    public static class Children implements Serializable {
        public long cid;
        public long cuid;
        public String name;
        public String childavatar;
        public String relation;
        public int gradeid;
        public String grade_name;
        public int classid;
        public String class_name;
        public String school_name;
        public long sid;
        public String phonenumber;
        /**
         * Grade entries as id/name pairs; id is an int, like gradeid above.
         */
        public List<GradeRange> grade_range;
        public List<Long> in_used_subject_ids;
        public boolean is_vip;
        /** 科目 id 与所选教材版本 id 的对照（id = 科目 id，name = 版本 id） */
        public List<IdAndName> subject_version_dict;
        /** 界面状态：是否选中 */
        public boolean checked;
        /** 界面状态：是否正在操作 */
        public boolean operated;

        @Data
        public static class GradeRange implements Serializable {
            public int id;
            public String name;
        }
    }
}
