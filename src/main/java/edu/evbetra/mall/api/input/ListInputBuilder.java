/*
 * Collects list query options and turns them in build() into a new ListInput, filling defaults for
 * unset fields; each call makes a fresh instance.
 */
package edu.evbetra.mall.api.input;

import static edu.evbetra.base.Objects.nullOrDefault;

import edu.evbetra.base.Builder;

import lombok.Data;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@Setter
@ToString
@Accessors(chain = true)
@Data
public class ListInputBuilder implements Builder<ListInput> {
    private final String action = "list";
    private Integer suid;
    private Integer getall;
    private Long lastid;
    private Integer firstid;
    private String direction;
    private Integer subject_id;

    private Integer is_member;

    private ProductType producttype;

    @Override
    public ListInput build() {
        // A null producttype stays null instead of being converted; otherwise its getValue()
        // integer goes into the request.
        Integer _producttype = producttype != null ? producttype.getValue() : null;

        // Unset getall becomes 1, firstid 0, direction "desc"; suid, is_member and subject_id pass through,
        // even as null.
        ListInput input = new ListInput()
                .setAction(action)
                .setSuid(suid)
                .setGetall(nullOrDefault(getall, 1))
                .setFirstid(nullOrDefault(firstid, 0))
                .setDirection(nullOrDefault(direction, "desc"))
                .setIs_member(is_member)
                .setSubject_id(subject_id)
                .setProducttype(_producttype);
        // lastid goes through setLastId because ListInput suppresses its generated setter; when
        // unset it starts at -1, the same value resetPage restores.
        input.setLastId(nullOrDefault(lastid, -1L));
        return input;
    }
}
