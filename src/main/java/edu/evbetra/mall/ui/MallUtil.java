/*
 * Static helpers for the mall screens. Address text comes from walking a Node up its parents until
 * a node with id -1. Cart totals come from each CartItem's default price package, and the payment
 * request is built from the shared MallContext plus the cart. The other helpers start mall
 * activities or show the add-to-cart dialog, using the host delegate and router held in
 * MallContext.get().
 */
package edu.evbetra.mall.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import edu.evbetra.address.Node;
import edu.evbetra.address.NodeType;
import edu.evbetra.base.Forward;
import edu.evbetra.base.Objects;
import edu.evbetra.base.Role;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.HostDelegate;
import edu.evbetra.mall.api.output.PricePacakge;
import edu.evbetra.mall.api.output.Product;
import edu.evbetra.mall.context.LocationAddress;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.mall.context.UserInfo;
import edu.evbetra.mall.entity.CartItem;
import edu.evbetra.mall.exception.InvalidAddressExeception;
import edu.evbetra.payment.api.input.MultiProductInput;
import edu.evbetra.payment.api.input.MultiProductInputBuilder;
import edu.evbetra.student.module.main.entity.IdAndName;

import java.util.ArrayList;
import java.util.List;

public class MallUtil {

  /**
   * Two decimals in the default locale, so 12.5 becomes "12.50" and 3.456 becomes "3.46".
   */
  public static String formatMoney(Double aDouble) {
    return String.format("%.2f", aDouble);
  }

  /**
   * Each name and a space are put in front while climbing, so district D under city C under
   * province P under an id -1 root gives "P C D " with a trailing space. A null node gives "", and
   * the chain must reach id -1 before getParent returns null.
   */
  public static String getAddressOf(Node node) {
    String address = "";
    if (node != null) {
      while (node.getId() != -1) {
        address = node.getName() + " " + address;
        node = node.getParent();
      }
    }
    return address;
  }

  /**
   * Same climb as getAddressOf, but it starts from the free-text address, giving "P C D street".
   * With no address node the result is empty even if free text exists.
   */
  public static String getFullAddress(LocationAddress locationAddress) {
    String address = "";
    Node addressNode = locationAddress.getAddressNode();
    if (addressNode != null) {
      address = locationAddress.getAddress();
      while (addressNode.getId() != -1) {
        address = addressNode.getName() + " " + address;
        addressNode = addressNode.getParent();
      }
    }
    return address;
  }

  public static MultiProductInput getMultiProductInput(MallContext mMallContext, List<CartItem> mCartItems, int paytype, IdAndName target) {
    return getPayInputForm(mMallContext, mCartItems, paytype, target).build();
  }

  /**
   * Only an AREA node is accepted. It is read as the district, its parent as the city and its
   * grandparent as the province, and their ids become the three codes. Anything else, including no
   * node, throws InvalidAddressExeception, which OrderConfirmActivity catches to send the user to
   * address selection.
   */
  public static MultiProductInputBuilder getPayInputForm(MallContext mMallContext, List<CartItem> mCartItems, int paytype, IdAndName target) {
    MultiProductInputBuilder builder = new MultiProductInputBuilder();
    Node addressNode = mMallContext.getAddressNode();
    if (addressNode != null && addressNode.getNodeType() == NodeType.AREA) {
      UserInfo userInfo = mMallContext.getUserInfo();

      builder.getProductDetail()
          .setPrice_package_index("0")
          .setAddress(mMallContext.getAddress())
          .setNickname(mMallContext.getTargetShipName())
          .setDistrict_code(addressNode.getId() + "")
          .setInvite_code("")
          .setCity_code(addressNode.getParent().getId() + "")
          .setProvince_code(addressNode.getParent().getParent().getId() + "")
          .setPhone(mMallContext.getTargetShiphoneNubmer());
      // Only PARENT marks the order as coming from a parent; any other role is treated as a
      // student.
      if (userInfo.getMRole().equals(Role.PARENT)) {
        builder.fromParent();
      } else {
        builder.fromStudent();
      }
      // One product unit per cart item, using its default package index, its discount and its
      // count.
      for (CartItem mCartItem : mCartItems) {

        PricePacakge defaultPricePacakge = mCartItem.getDefaultPricePacakge();
        builder.addProductUnit(mCartItem.getProductId(),
            mCartItem.getDefaultPPI(),
            defaultPricePacakge.getDiscount(),
            mCartItem.getCount());
      }
      builder.setPaytype((paytype));
      // Without an explicit target the order is placed for the current user
      builder.setUid((target == null ? mMallContext.getMUserInfo() : target).getId());
      return builder;
    } else {
      throw new InvalidAddressExeception("node is not a valiad area type");
    }
  }

  /**
   * Count times integral for each item, summed in int: two items at 30 plus one at 50 give 110,
   * and empty input gives 0.
   */
  public static int getTotalIntegral(Iterable<CartItem> iterable) {
    int total = 0;
    for (CartItem item : iterable) {
      PricePacakge mPricePacakge = item.getDefaultPricePacakge();
      int integral = mPricePacakge.getIntegral();
      total += item.getCount() * integral;
    }
    return total;
  }

  /**
   * Count times current price for each item, so 2 × 19.9 + 1 × 5 = 44.8, which
   * getTotalPriceWithFomat shows as "44.80".
   */
  public static double getTotalPrice(Iterable<CartItem> iterable) {
    double total = 0.0;
    for (CartItem item : iterable) {
      PricePacakge mPricePacakge = item.getDefaultPricePacakge();
      double current_price = mPricePacakge.getCurrent_price();

      total += item.getCount() * current_price;
    }
    return total;
  }

  public static String getTotalPriceWithFomat(Iterable<CartItem> iterable) {
    return formatMoney(getTotalPrice(iterable));
  }

  public static void go2MallHome(Context context) {
    go2MallHome(context, MallContext.get().getMHostDelegate());
  }

  /**
   * A non-null delegate is attached first. If none was ever attached, requireNonNull throws before
   * the activity starts.
   */
  public static void go2MallHome(Context context, HostDelegate hostDelegate) {
    MallContext mallContext = MallContext.get();
    if (hostDelegate != null) {
      mallContext.attachToHost(hostDelegate);
    }
    Objects.requireNonNull(mallContext.getMHostDelegate(), "HostDelegate must be set ");

    Intent intent = new Intent(context, MallHomeActivity.class);
    context.startActivity(intent);
  }

  /**
   * Loads the routed destination by class name through the thread's context class loader. Returns
   * true only when the activity was started; no route, or a class that cannot be loaded, gives
   * false.
   */
  public static boolean go2course(Context context) {
    Forward forward = MallContext.get().getRouter().findOne(MallContext.ACTIVITY_MALL_COURSE);
    if (forward != null) {
      try {
        Class<?> pluginActivity =
            Thread.currentThread().getContextClassLoader().loadClass(forward.getDestination());
        Intent intent = new Intent(context, pluginActivity);
        context.startActivity(intent);
        return true;
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  public static void showAddToCartDialog(AppCompatActivity activity, Product product, boolean fromCart, ValueConsumer<CartItem> cartItemConsumer) {
    android.support.v4.app.DialogFragment dialog = new AddProductDialogFragment()
        .setProduct(product)
        .setConfirmConsumer(cartItemConsumer)
        .setReadFromCart(fromCart);
    dialog.show(activity.getSupportFragmentManager(), AddProductDialogFragment.class.getSimpleName());
  }

  public static void showCartActivity(AppCompatActivity activity) {
    CartActivity.start(activity);
  }

  public static <T> List<T> toList(Iterable<T> iterable) {
    ArrayList<T> list = new ArrayList<>();
    for (T t : iterable) {
      list.add(t);
    }
    return list;
  }
}
