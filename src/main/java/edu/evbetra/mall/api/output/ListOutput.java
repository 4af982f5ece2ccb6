/*
 * Product-list response that hands its products to the Listable contract. getList returns the same
 * list that the Lombok-generated getProducts exposes.
 */
package edu.evbetra.mall.api.output;

import edu.evbetra.recyclerview.Listable;
import edu.evbetra.student.module.main.entity.BaseResponse;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 默认生成的共有方法
 */

@Data
@EqualsAndHashCode(callSuper = true)
public class ListOutput extends BaseResponse implements Listable<Product>, Serializable {
    private List<Product> products;

    @Override
    public boolean hashMore() {
        return products != null && products.size() != 0;
    }

    @Override
    public List<Product> getList() {
        return products;
    }
}
