/*
 * Builds, from one homework's detail, a map of RQuestoin results grouped by question type in
 * display order. The constructor walks the ordered type map that reorderQuestions returns and
 * turns each raw value back into JSON with Gson. It parses that JSON with parseChoice when the
 * type key is "choice" and with parseOther otherwise, then copies the task's couldview and
 * couldtry flags onto every question. A type that yields no questions is left out, so all getters
 * read one LinkedHashMap that holds only non-empty types.
 */
package edu.evbetra.parents.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import edu.evbetra.parents.model.ChoiceResult;
import edu.evbetra.parents.model.RQuestoin;
import edu.evbetra.parents.model.TaskDetailInfoOutput;
import edu.evbetra.parents.model.UniversalResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个孩子一次作业的答题结果，按题型分组：题型按学科的题型顺序排列，每个题型下的题按作业的题目顺序排列。
 * 选择题（"choice"）的 result 是 [.., .., 是否答对]，每题算一道小题；其它题型的 result 是
 * {id, tcr, tc, time, hassubjective, reviseret, results:[{s, r, c, tcs, writeprocess}]}，每个小题一项。
 */
public class QuestionResultHelper {

    /**
     * Keys keep the order that reorderQuestions returned, and that order is the display order; no
     * value is an empty list.
     */
    private final LinkedHashMap<String, List<RQuestoin>> typeQuestions = new LinkedHashMap<>();

    public QuestionResultHelper(TaskDetailInfoOutput taskDetail) {
        Gson gson = new Gson();
        Map<String, ? extends Map> ordered = taskDetail.reorderQuestions();
        for (Map.Entry<String, ? extends Map> entry : ordered.entrySet()) {
            List<RQuestoin> questions = new ArrayList<>();
            for (Object value : entry.getValue().values()) {
                // Turning the untyped map value back into JSON lets Gson bind it to a typed result
                // class.
                String json = gson.toJson(value);
                RQuestoin question = TextUtils.equals("choice", entry.getKey())
                        ? parseChoice(gson, json) : parseOther(gson, json);
                // When the task detail leaves these flags null, the question gets 0.
                question.couldview = taskDetail.couldview == null ? 0 : taskDetail.couldview;
                question.couldtry = taskDetail.couldtry == null ? 0 : taskDetail.couldtry;
                questions.add(question);
            }
            if (!questions.isEmpty()) {
                typeQuestions.put(entry.getKey(), questions);
            }
        }
    }

    private RQuestoin parseChoice(Gson gson, String json) {
        ChoiceResult choice = gson.fromJson(json, ChoiceResult.class);
        RQuestoin question = new RQuestoin();
        question.id = choice.id;
        question.subjectId = choice.subjectid;
        question.content = choice.content;
        question.explanation = choice.explanation;
        question.videourl = choice.videourl;
        question.level = choice.level;
        question.qtype = "choice";
        RQuestoin.RSubQuestion sub = new RQuestoin.RSubQuestion();
        List<Object> result = choice.result;
        // Result is read as [answer, .., correct]. Only when it has at least three entries and the
        // third is a Boolean are tcr, s and r filled; otherwise tcr keeps its default and s and r
        // stay unset. Example: ["B", .., true] gives tcr 1, s ["B"] and r [true].
        if (result != null && result.size() >= 3 && result.get(2) instanceof Boolean) {
            boolean right = (Boolean) result.get(2);
            question.tcr = right ? 1 : 0;
            sub.r = new ArrayList<>();
            sub.r.add(right);
            sub.s = new ArrayList<>();
            sub.s.add(String.valueOf(result.get(0)));
        }
        // The one sub-result's count mirrors tcr, so every choice question has exactly one entry
        // in results.
        sub.c = question.tcr;
        question.results = new ArrayList<>();
        question.results.add(sub);
        return question;
    }

    private RQuestoin parseOther(Gson gson, String json) {
        UniversalResult raw = gson.fromJson(json, UniversalResult.class);
        // Only a JSON object result is bound onto RQuestoin fields such as tcr and results; any
        // other shape starts from an empty question.
        RQuestoin question = raw.result instanceof Map
                ? gson.fromJson(gson.toJson(raw.result), RQuestoin.class) : new RQuestoin();
        question.id = raw.id;
        question.subjectId = raw.subjectid;
        question.content = raw.content;
        question.explanation = raw.explanation;
        question.videourl = raw.videourl;
        question.level = raw.level;
        // String.valueOf gives "null" when the raw type is absent.
        question.qtype = String.valueOf(raw.type);
        if (question.results == null) {
            // 没有答题结果时，每个小题一项空结果
            question.results = new ArrayList<>();
            // Example: three answers give three blank sub-results, and a null answer list gives an
            // empty list.
            int count = raw.answer == null ? 0 : raw.answer.size();
            for (int i = 0; i < count; i++) {
                question.results.add(new RQuestoin.RSubQuestion());
            }
        }
        return question;
    }

    /** 有题目的题型，按显示顺序 */
    public List<String> getQuestionTypes() {
        return new ArrayList<>(typeQuestions.keySet());
    }

    public int getTypeCount() {
        return typeQuestions.size();
    }

    /** 第 position 个题型 */
    public String getTypeKey(int position) {
        // Builds a new key list on every call. position must be in 0..getTypeCount()-1, or get
        // throws IndexOutOfBoundsException.
        return getQuestionTypes().get(position);
    }

    public String getType(int position) {
        return getTypeKey(position);
    }

    /** 一个题型下的题目结果，没有该题型时为空列表 */
    public List<RQuestoin> getQuestionsByType(String type) {
        List<RQuestoin> questions = typeQuestions.get(type);
        // An unknown type gets a new empty list, never null. A known type returns the stored list
        // itself, so any change made to it shows in later lookups.
        return questions == null ? new ArrayList<RQuestoin>() : questions;
    }

    public List<RQuestoin> getQuestions(String type) {
        return getQuestionsByType(type);
    }

    public List<RQuestoin> getResults(String type) {
        return getQuestionsByType(type);
    }

    public List<RQuestoin> getResultsByType(String type) {
        return getQuestionsByType(type);
    }
}
