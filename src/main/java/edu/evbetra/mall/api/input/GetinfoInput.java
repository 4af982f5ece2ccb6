/*
 * Request for the getinfo action keyed by one id, which is given to the constructor or set later
 * through a chained setter.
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
public class GetinfoInput extends BaseInput {
    private String action = "getinfo";
    private Long id;

    public GetinfoInput(Long id) {
        this.id = id;
    }
}
