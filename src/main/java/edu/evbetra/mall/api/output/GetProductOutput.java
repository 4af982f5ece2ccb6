/*
 * Product detail response whose Lombok setters return the object for chaining. Its equals and
 * hashCode also compare the inherited response fields, because callSuper is true.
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
public class GetProductOutput extends BaseResponse {

    private int id;//课程id
    private String name;//课程名
    private int is_member;
    private int type_id;
    private int producttype;
    private int resource_id;
    private int resource_size;
    private int subject_id;
    private boolean hastrial;//是否有试听
    private int trialdays;//试听天数
    private String content;//课程信息
    private int status;//课程状态 0草稿 1已发布
    private int user_num_base;//已购买用户数基数（在原有的真实购买用户数上加上此值）
    private int total_count;//总库存量
    private int total_sold;//总已售
    /**
     * Start and end times stay raw strings; nothing here parses or checks their format.
     */
    private String discount_start_time;//折扣开始时间
    private String discount_end_time;//折扣结束时间

}
