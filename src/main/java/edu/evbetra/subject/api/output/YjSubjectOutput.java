/*
 * Response of the subject fetch; the repository reads only retlist, building one SubjectBean from
 * each inner list.
 */
package edu.evbetra.subject.api.output;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
@EqualsAndHashCode(callSuper = true)
@ToString
public class YjSubjectOutput extends BaseResponse {

    private Map<String,String> rettable;
    private List<List<Object>> retlist;
}
