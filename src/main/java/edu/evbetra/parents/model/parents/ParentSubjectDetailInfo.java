/*
 * Response holding a list of LatestTaskItem entries, a hasmore flag, a message and a return code.
 */
package edu.evbetra.parents.model.parents;

import java.util.List;

public class ParentSubjectDetailInfo {

    public boolean hasmore;
    public String msg;
    public int retcode;
    public List<ParentsHomeWorkInfo.LatestTaskItem> retlist;

}
