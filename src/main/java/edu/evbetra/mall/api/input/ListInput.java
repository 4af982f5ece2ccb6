/*
 * Paged request for the list action, filled in by ListInputBuilder or directly through chained
 * setters. Paging runs on lastid: Lombok's setter for it is suppressed, so only setLastId and
 * resetPage change it. resetPage puts it back to -1, the same start value the builder uses.
 */
package edu.evbetra.mall.api.input;

import edu.evbetra.recyclerview.LastIdSupport;
import edu.evbetra.student.module.main.api.input.BaseInput;
import edu.evbetra.student.module.main.api.input.Name;
import edu.evbetra.student.module.main.entity.PageSupport;

import lombok.AccessLevel;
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
public class ListInput extends BaseInput implements LastIdSupport, PageSupport {
    private String action = "list";
    @Name(included = false)
    private Integer suid;
    @Name(included = false)
    private Integer getall;
    /**
     * 起始id
     */
    @Name("last_total_sold")
    @Setter(AccessLevel.NONE)
    private Long lastid;

    @Name(included = false)
    private Integer firstid;
    @Name(included = false)
    private String direction;//排序方向  默认为desc 降序

    private Integer subject_id;
    private Integer type_id;
    @Name(included = false)
    private Integer is_member;

    /**
     * Holds the integer from ProductType.getValue(), as converted in ListInputBuilder.
     */
    private Integer producttype;//Refer to ProductType

    public int nextPage() {
        return 0;
    }

    /**
     * Defers to the PageSupport default unchanged, as previousPage does below.
     */
    @Override
    public int currentPage() {
        return PageSupport.super.currentPage();
    }

    @Override
    public int previousPage() {
        return PageSupport.super.previousPage();
    }

    @Override
    public void resetPage() {
        lastid = -1L;
    }

    @Override
    public void setLastId(long lastId) {
        lastid = lastId;
    }
}
