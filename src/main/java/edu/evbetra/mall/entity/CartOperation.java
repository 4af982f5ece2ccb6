package edu.evbetra.mall.entity;

import edu.evbetra.mall.api.output.Product;

public interface CartOperation {


  /**
   * 添加购物车，在购物车存在情况下，会数量+1
   * @param product
   * @return
   */
  CartItem add(Product product);

  /**
   * 当前已经添加的数量
   * @param product
   * @return
   */
  int amount(Product product);

  long cartItemCount();

  /**
   * Zero or a negative amount removes the product.
   */
  CartItem setToAmount(Product item, int amount);

  /**
   * Lowers the count by one and removes the entry at zero.
   */
  CartItem substract(Product product);
}
