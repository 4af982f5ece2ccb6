/*
 * Wraps a PageSupport input and sets the product type on whichever of the two search order input
 * types it turns out to be.
 */
package edu.evbetra.mall.entity;

import edu.evbetra.mall.api.input.SearchOrdersInput;
import edu.evbetra.mall.api.input.SearchOrdersInput2;
import edu.evbetra.student.module.main.entity.PageSupport;

public class  InputAdatper {


    final PageSupport baseInput;

    public InputAdatper(PageSupport baseInput) {
      this.baseInput = baseInput;
    }

    /**
     * Inputs of any other PageSupport type are left unchanged, since neither instanceof check
     * matches them.
     */
    public void setProduct_type(Integer product_type) {
      if (baseInput instanceof SearchOrdersInput) {
        ((SearchOrdersInput) baseInput).setProduct_type(product_type);
      }
      if (baseInput instanceof SearchOrdersInput2){
        ((SearchOrdersInput2) baseInput).setProduct_type(product_type);
      }
    }

  public PageSupport getBaseInput() {
    return baseInput;
  }
}
