/*
 * Holds a time spent, a choice list and question lists keyed by string.
 */
package edu.evbetra.parents.model;

import java.util.List;
import java.util.Map;

public class HomeworkResult {
    public int spendTime;
    public List<Object> choice;
    public Map<String, List<RQuestoin>> universal;
}
