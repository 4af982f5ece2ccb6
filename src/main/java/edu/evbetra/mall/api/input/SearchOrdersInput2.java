/*
 * Parent order query with the same paging rules as SearchOrdersInput. It also sends action "list"
 * by default. page begins at 1 and only nextPage and resetPage move it. previousPage computes,
 * without storing, the page before, floored at 1: page 3 gives 2, page 1 gives 1.
 */
package edu.evbetra.mall.api.input;

import edu.evbetra.student.module.main.api.input.BaseInput;
import edu.evbetra.student.module.main.entity.PageSupport;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * 家长的订单列表查询，按页翻页，page 从 1 开始。
 */
@Getter
@Setter
@Accessors(chain = true)
@NoArgsConstructor
@ToString
@EqualsAndHashCode(callSuper = false)
public class SearchOrdersInput2 extends BaseInput implements PageSupport {
    /**
     * The default is "list"; the chained setter can replace it.
     */
    private String action = "list";
    /**
     * ProductType.getValue() 的取值
     */
    private Integer product_type;
    private Integer page = 1;

    @Override
    public int nextPage() {
        // Unboxing a null page, after setPage(null), throws NullPointerException.
        page = page + 1;
        return page;
    }

    @Override
    public int previousPage() {
        return page > 1 ? page - 1 : 1;
    }

    @Override
    public int currentPage() {
        return page;
    }

    @Override
    public void resetPage() {
        page = 1;
    }
}
