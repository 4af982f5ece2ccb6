/*
 * Request for the integral_rank action with chained accessors; both fields have defaults, so a
 * bare new instance is already a complete request.
 */
package edu.evbetra.mall.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class IntegralRankInput extends BaseInput {
    private String action = "integral_rank";
    private Integer get_my_integral=1;
}
