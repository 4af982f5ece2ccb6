/*
 * Builds the getbookunit map. The grade, version and volume ids are strings passed as given, while
 * the subject and user ids are longs converted to decimal strings.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchBookChapterInput {

    public String gradeid;
    public String verid;
    public String volid;
    public long subjectid;
    public long user_id;

    public Map toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("action", "getbookunit");
        map.put("gradeid", gradeid);
        map.put("verid", verid);
        map.put("volid", volid);
        map.put("subjectid", String.valueOf(subjectid));
        map.put("user_id", String.valueOf(user_id));
        return map;
    }
}
