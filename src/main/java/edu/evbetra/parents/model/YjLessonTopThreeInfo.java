/*
 * Holds a retcode, a msg and a list of Teachers entries, each with watch_count, subject, lesson_id
 * and user fields; nothing here implements Serializable.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class YjLessonTopThreeInfo {

    public List<Teachers> teachers;

    public int retcode;
    public String msg;

    public static class Teachers {
        public int watch_count;
        public long subject_id;
        public String subject_name;
        public int lesson_id;
        public String avatar_url;
        public String realname;
        public String schoolname;
        public int user_id;
    }
}
