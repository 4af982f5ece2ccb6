package edu.evbetra.parents.utils;

import edu.evbetra.main.MainConstants;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.model.common.Homework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The question groups of a homework, one per question type key of its questions map ("choice" or
 * a type id as a string). "choice" comes first, then the other types in the order of the parent's
 * question_type list, then any type that list does not name. Groups without questions are left out.
 */
public class HomeworkGroups {

    private final List<String> typeNames = new ArrayList<>();
    private final Map<String, Homework.Questions> questions;

    public HomeworkGroups(Homework homework) {
        questions = homework.questions;
        if (questions == null) {
            return;
        }
        addType("choice");
        ParentsLoginResponse parentInfo = MainConstants.getParentInfo();
        if (parentInfo != null && parentInfo.question_type != null && parentInfo.question_type.data != null) {
            for (QuestionType.Item item : parentInfo.question_type.data) {
                addType(String.valueOf(item.id));
            }
        }
        for (String key : questions.keySet()) {
            addType(key);
        }
    }

    private void addType(String typeName) {
        Homework.Questions group = questions.get(typeName);
        if (!typeNames.contains(typeName) && group != null && group.questionlist != null
                && !group.questionlist.isEmpty()) {
            typeNames.add(typeName);
        }
    }

    public int getTypeCount() {
        return typeNames.size();
    }

    /**
     * The type key of the group at {@code position}: "choice" or a type id.
     */
    public String getTypeName(int position) {
        return typeNames.get(position);
    }

    /**
     * The questions of one type, or an empty list for a type the homework doesn't hold.
     */
    public List<Homework.QuestionList> getQuestions(String typeName) {
        Homework.Questions group = questions == null ? null : questions.get(typeName);
        if (group == null || group.questionlist == null) {
            return Collections.emptyList();
        }
        return group.questionlist;
    }
}
