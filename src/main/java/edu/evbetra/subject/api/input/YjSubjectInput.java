/*
 * Request parameters for the subject query, with all_subject_fields set to 1.
 */
package edu.evbetra.subject.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

public class YjSubjectInput extends BaseInput {

    private int all_subject_fields = 1;
}
