/*
 * Reply with retcode and the ProductItem list. The getter hands back the parsed list itself, which
 * is null when the reply has none.
 */
package edu.evbetra.parents.model.membership;

import java.util.List;

/**
 * 会员产品列表。
 */
public class MemberProduct {

    private int retcode;
    private List<ProductItem> products;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public List<ProductItem> getProducts() {
        return products;
    }

    public void setProducts(List<ProductItem> products) {
        this.products = products;
    }
}
