/*
 * Response object extending BaseResponse with one list field, retlist; Lombok generates getters,
 * chaining setters, and equality that also compares the inherited fields.
 */
package edu.evbetra.mall.api.output;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class ListProductsInUseOutput extends BaseResponse implements Serializable {
    private List<ListProductInUserItem> retlist;
}
