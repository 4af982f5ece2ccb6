/*
 * Response holding the current student's and parent's learning-coin balances.
 */
package edu.evbetra.mall.api.output;

import edu.evbetra.student.module.main.entity.BaseResponse;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

/**
 * 默认生成的共有方法
 */

@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class IntegralRankOutput extends BaseResponse {
    private int student_integral;//当前学生学习币
    private int parent_integral;//当前家长学习币
    /**
     * Marked transient, so Gson and Java serialization skip it and Lombok leaves it out of equals
     * and hashCode. It holds only what code assigns after parsing.
     */
    private transient int myIntegral;//我的学习币
}
