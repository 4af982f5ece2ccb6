/*
 * Response for one page of a paged order search, handed to list code through Listable: the item
 * list comes from retlist and whether another page exists comes from hasnext.
 */
package edu.evbetra.mall.api.output;

import edu.evbetra.recyclerview.Listable;
import edu.evbetra.student.module.main.entity.BaseResponse;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class SearchOrderListInfo extends BaseResponse implements Listable<OrderItem> {
    private int count;
    private boolean hasprevious;
    private int page_count;
    private String curpageidx;
    private boolean hasnext;
    /**
     * Only retlist feeds getList, so a response that fills only orders shows as an empty list.
     */
    private List<OrderItem> retlist;
    private List<OrderItem> orders;

    @Override
    public List<OrderItem> getList() {
        return retlist;
    }

    @Override
    public boolean hashMore() {
        return hasnext;
    }
}
