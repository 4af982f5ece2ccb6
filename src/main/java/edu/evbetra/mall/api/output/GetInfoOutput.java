/*
 * Response pairing course details with the IDs of completed task cards. Gson annotations map each
 * field to its snake_case or "data" JSON key, and setters chain via Lombok.
 */
package edu.evbetra.mall.api.output;

import com.google.gson.annotations.SerializedName;

import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 默认生成的共有方法
 */

@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class GetInfoOutput extends BaseResponse {


	@SerializedName("complete_exam")
	private List<Integer> completeExam;//完成的任务卡id


	@SerializedName("data")
	private CourseInfo courseInfo;

}
