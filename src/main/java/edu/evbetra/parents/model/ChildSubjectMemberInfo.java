/*
 * Holds, for each student uid, the list of subject ids in use, stored as longs.
 */
package edu.evbetra.parents.model;

import java.util.List;

public class ChildSubjectMemberInfo {

    public int retcode;
    public String msg;

    public List<SubjectMember> data;

    public static class SubjectMember{
        public int student_uid;
        public List<Long> in_used_subject_ids;
    }
}
