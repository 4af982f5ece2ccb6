/*
 * Keeps the shopping cart as a repository of CartItem entries keyed by CartItem.parseProductId, so
 * each product has at most one entry. Adding, setting and subtracting all look up that key first,
 * then change the count and update time before saving, or delete the entry once its count would
 * drop to zero or below.
 */
package edu.evbetra.mall.entity;

import edu.evbetra.base.BaseCrudRepository;
import edu.evbetra.mall.api.output.Product;

import java.io.Serializable;

public class Cart extends BaseCrudRepository<String, CartItem> implements Serializable, CartOperation {



  /**
   * Example: adding product 7 twice gives one entry "product_7" with count 2, not two entries.
   */
  @Override public CartItem add(Product product) {
    String productId = CartItem.parseProductId(product);
    CartItem cartItem = findOne(productId);
    if ( cartItem != null ){
      //增加计数器
      cartItem.setCount(cartItem
            .getCount() + 1);
      cartItem.setUpdateTime(System.currentTimeMillis());
    }else {
      cartItem = new CartItem(product, 1);

    }
    // The result of save is returned, so callers get whatever instance the repository stores.
    return save(cartItem);
  }

  @Override
  public int amount(Product product) {
    String productId = CartItem.parseProductId(product);
    CartItem cartItem = findOne(productId);
    return cartItem != null ? cartItem.getCount() : 0;
  }

  @Override
  public long cartItemCount() {
    return count();
  }

  @Override
  public CartItem setToAmount(Product product, int amount) {
    String productId = CartItem.parseProductId(product);
    CartItem cartItem = findOne(productId);
    // Any amount of zero or less removes the entry; the item found before deletion, or null, is
    // still returned.
    if ( amount <= 0 ){
      delete(productId);
    }else {
      if ( cartItem == null ){
        cartItem = new CartItem(product, amount);
      }else {
        cartItem.setCount(amount);
        cartItem.setUpdateTime(System.currentTimeMillis());
      }
      cartItem = save(cartItem);
    }
    return cartItem;
  }

  @Override
  public CartItem substract(Product product) {
    String productId = CartItem.parseProductId(product);
    CartItem cartItem = findOne(productId);
    if ( cartItem == null  ){
      throw new RuntimeException("product " + productId + "not exist");
    }
    int currentAmount = cartItem.getCount();
    // Guards against a stored count already below one, which decrementing would turn negative.
    if ( currentAmount < 1 ){
      throw new RuntimeException("product " + productId + "count < 1");
    }
    int toAmount = currentAmount - 1;
    // Example: count 1 gives 0, so the entry is deleted instead of saved; the returned item still
    // shows count 1.
    if ( toAmount == 0 ){
      delete(productId);
    }else {
      cartItem.setCount(toAmount);
      cartItem.setUpdateTime(System.currentTimeMillis());
      save(cartItem);
    }
    return cartItem;
  }



}
