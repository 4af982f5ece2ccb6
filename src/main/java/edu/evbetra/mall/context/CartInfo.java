/*
 * Serializable snapshot of a cart: its items are copied into a plain list when the object is
 * built, while the live Cart reference is held beside them.
 */
package edu.evbetra.mall.context;

import edu.evbetra.mall.entity.Cart;
import edu.evbetra.mall.entity.CartItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

public class CartInfo implements Serializable {

    /**
     * Transient, so after deserialization getCart returns null while cartItems still holds the
     * copied items.
     */
    private transient Cart cart;

    @Getter
    private List<CartItem> cartItems;

    public CartInfo(Cart cart) {
        this.cart = cart;
        cartItems = new ArrayList<>();
        // Copies the items one by one, so later changes to the cart do not show up in this list.
        for (CartItem item : cart.findAll()) {
            cartItems.add(item);
        }
    }

    public Cart getCart() {
        return cart;
    }
}
