/*
 * Packs a student id into a string-keyed request parameter map for the failed-question homepage
 * action.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

public class FetchErrorQuestionInput {
    public int studentuid;

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "getfailedquestionhomepagedata");
        map.put("studentuid", String.valueOf(studentuid));
        return map;
    }
}
