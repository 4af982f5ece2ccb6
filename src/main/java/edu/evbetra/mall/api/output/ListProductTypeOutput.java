/*
 * Response carrying the product-type list, which Gson reads from the JSON key type_list.
 */
package edu.evbetra.mall.api.output;

import com.google.gson.annotations.SerializedName;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 默认生成的共有方法
 */

@Data
@EqualsAndHashCode(callSuper = true)
public class ListProductTypeOutput extends BaseResponse {

	@SerializedName("type_list")
	private List<TypeItem> typeList;//课程类型

}
