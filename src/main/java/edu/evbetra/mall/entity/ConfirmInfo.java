/*
 * Carries the cart items chosen for order confirmation, plus whether they should leave the cart
 * once the order goes through.
 */
package edu.evbetra.mall.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ConfirmInfo implements Serializable {

  private List<CartItem> cartItems;
  private boolean deleteFromCart;


  /**
   * A null item gives an empty list; buying now never removes anything from the cart.
   */
  public static ConfirmInfo ofBuyNow(CartItem cartItem){

    List<CartItem> cartItemList = new ArrayList<>();
    if (cartItem != null){
      cartItemList.add(cartItem);
    }
    return new ConfirmInfo().setCartItems(cartItemList).setDeleteFromCart(false);
  }

  /**
   * Copies the given list so later changes to the caller's list do not reach this object; null
   * gives an empty list.
   */
  public static ConfirmInfo ofCart(List<CartItem> cartItems){
    List<CartItem> cartItemList = new ArrayList<>();
    if (cartItems != null){
      cartItemList.addAll(cartItems);
    }
    return new ConfirmInfo().setCartItems(cartItemList).setDeleteFromCart(true);
  }
}
