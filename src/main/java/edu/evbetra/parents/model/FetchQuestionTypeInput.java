/*
 * Builds a parameter map that holds only the question-types action, with no input fields.
 */
package edu.evbetra.parents.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取题目类别
 */
public class FetchQuestionTypeInput {

    public Map toMap() {
        Map map = new HashMap();
        map.put("action", "get_question_types");
        return map;
    }
}
