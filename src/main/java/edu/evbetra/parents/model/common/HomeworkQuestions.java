/*
 * Pairs a set of choice questions with a set of blank-fill questions. Each stays null until its
 * setter is called, so readers must check both.
 */
package edu.evbetra.parents.model.common;

import java.io.Serializable;

public class HomeworkQuestions implements Serializable {

    private ChoiceQuestions choice;
    private BlankFills blankfill;

    public void setChoice(ChoiceQuestions choice) {
        this.choice = choice;
    }

    public void setBlankfill(BlankFills blankfill) {
        this.blankfill = blankfill;
    }

    public ChoiceQuestions getChoice() {
        return choice;
    }

    public BlankFills getBlankfill() {
        return blankfill;
    }

}
