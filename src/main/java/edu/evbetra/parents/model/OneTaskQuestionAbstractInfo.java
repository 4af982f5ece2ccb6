package edu.evbetra.parents.model;

import android.support.annotation.NonNull;

import com.google.gson.internal.LinkedTreeMap;

import edu.evbetra.main.MainConstants;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OneTaskQuestionAbstractInfo {
    public String msg;
    public int total_number;
    public int retcode;
    private List<Object> ratios;

    /**
     * Turns raw Gson maps into items. Gson yields numbers as Double, so ids and index are cut with
     * intValue, e.g. 3.0 to 3. Numeric keys default to 0d. qtype has no default, so it must be
     * present.
     */
    @NonNull
    private List<OneQuestionAbstract> parseAbstractItem(List<LinkedTreeMap<String, Object>> list) {
        List<OneQuestionAbstract> questionAbstractItemList = new ArrayList<OneQuestionAbstract>();
        for (int i = 0; i < list.size(); ++i) {
            OneQuestionAbstract item = new OneQuestionAbstract();
            item.qid = ParentsUtils.defaultIfNull(list.get(i).get("qid"), 0d).intValue();
            item.ratio = ParentsUtils.defaultIfNull(list.get(i).get("ratio"), 0d).doubleValue();
            item.index = ParentsUtils.defaultIfNull(list.get(i).get("index"), 0d).intValue();
            item.is_check = ParentsUtils.defaultIfNull(list.get(i).get("is_check"), 0d).intValue();
            item.id = ParentsUtils.defaultIfNull(list.get(i).get("id"), 0d).intValue();
            item.qtype = list.get(i).get("qtype").toString();
            item.ratio_avg = ParentsUtils.defaultIfNull(list.get(i).get("ratio_avg"), 0d).doubleValue();
            questionAbstractItemList.add(item);
        }
        return questionAbstractItemList;
    }

    /**
     * ratios must be set before this is called. An entry with a "choice" key is read only under
     * that key. Any other entry is checked against every question type id, e.g. id 4 as key "4",
     * in the order of question_type.data (none when it is null). Entries that isMapEmpty reports
     * empty are skipped.
     */
    public List<OneQuestionAbstract> getQuestionList() {
        List<OneQuestionAbstract> questionAbstractList = new ArrayList<OneQuestionAbstract>();
        List<QuestionType.Item> questionTypeItemList = MainConstants.getParentInfo().question_type.data;
        for (int i = 0; i < ratios.size(); ++i) {
            Map<String, Object> objectMap = (Map<String, Object>) ratios.get(i);
            if (!ParentsUtils.isMapEmpty(objectMap)) {
                if (objectMap.containsKey("choice")) {
                    questionAbstractList.addAll(parseAbstractItem((List<LinkedTreeMap<String, Object>>) objectMap.get("choice")));
                } else if (questionTypeItemList != null) {
                    // other question types are keyed by their type id
                    for (QuestionType.Item typeItem : questionTypeItemList) {
                        if (objectMap.containsKey(typeItem.id + "")) {
                            questionAbstractList.addAll(parseAbstractItem((List<LinkedTreeMap<String, Object>>) objectMap.get(typeItem.id + "")));
                        }
                    }
                }
            }
        }
        return questionAbstractList;
    }

    public static class OneQuestionAbstract {
        public long qid;
        public double ratio;
        public int index;
        public String qtype;
        public int is_check;
        public int id;
        public double ratio_avg;
    }
}
