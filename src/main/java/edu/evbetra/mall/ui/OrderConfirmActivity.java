/*
 * Confirms and pays for a list of cart items passed in as ConfirmInfo. initData reads the items,
 * and setContentView shows the shipping details, the item list and the price and integral totals.
 * Submit opens a pay-method dialog that feeds doPay, which first makes a parent pick a target user
 * and then builds the request with MallUtil. An invalid address sends the user to AddressActivity
 * carrying the pay type, and onActivityResult resumes payment on return. A successful payment may
 * remove the items from the cart and shows a success screen; the activity finishes whatever the
 * result.
 */
package edu.evbetra.mall.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import edu.evbetra.auth.AuthResult;
import edu.evbetra.auth.Authenticator;
import edu.evbetra.base.DefaultErrorComsumer;
import edu.evbetra.base.Role;
import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.MallActivity;
import edu.evbetra.mall.R;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.mall.entity.CartItem;
import edu.evbetra.mall.entity.ConfirmInfo;
import edu.evbetra.mall.entity.SuccessInfo;
import edu.evbetra.mall.exception.InvalidAddressExeception;
import edu.evbetra.mall.ui.adapter.OrderItemAdapter;
import edu.evbetra.payment.api.input.MultiProductInput;
import edu.evbetra.payment.api.output.PaymentResult;
import edu.evbetra.student.util.ToastHelper;
import edu.evbetra.student.module.main.entity.IdAndName;

import java.util.List;

public class OrderConfirmActivity extends MallActivity {

  private static final String TAG = "====_OrderConfirm";

  private static final String KEY_PRODUCTS = "KEY_PRODUCTS";
  /**
   * Carries the pay type to AddressActivity; onActivityResult reads it back from the result data
   * to resume payment.
   */
  public static final String KEY_PAY_TYPE = "KEY_PAY_TYPE";
  public static final int REQUEST_CHOOSE_ADDRESS = 1001;

  @BindView(R.id.student_title_content)
  TextView mStudentTitleContent;
  @BindView(R.id.iv_edit_address)
  ImageView mIvEditAddress;
  @BindView(R.id.tv_ship_name)
  TextView mTvShipName;
  @BindView(R.id.tv_ship_phone)
  TextView mTvShipPhone;
  @BindView(R.id.tv_ship_address)
  TextView mTvShipAddress;
  @BindView(R.id.tv_money)
  TextView mTvMoney;
  @BindView(R.id.tv_score)
  TextView mTvScore;
  @BindView(R.id.tv_submit)
  TextView mTvSubmit;

  @BindView(R.id.fl_select_target)
  FrameLayout mFlSelectTarget;
  @BindView(R.id.iv_select_target)
  ImageView mIvSelectTarget;
  @BindView(R.id.tv_target_name)
  TextView mTvTargetName;

  @BindView(R.id.tv_label_money)
  TextView mTvLabelMoney;
  @BindView(R.id.tv_yuan)
  TextView mTvYuan;
  @BindView(R.id.rv_cart)
  RecyclerView mRvCart;

  private List<CartItem> cartItems;
  private boolean deleteFromCart;

  /**
   * The proxy user the order is for. It stays null until one is chosen, and MallUtil then orders
   * for the current user.
   */
  private IdAndName target;


  /**
   * initData reads the ConfirmInfo back with getSerializableExtra under the same key.
   */
  public static void start(Context context, ConfirmInfo confirmInfo) {
    Intent intent = new Intent(context, OrderConfirmActivity.class);
    intent.putExtra(KEY_PRODUCTS, confirmInfo);
    context.startActivity(intent);
  }

  /**
   * A null pay, as sent by the edit button, does not resume payment, because onActivityResult then
   * reads the default 0.
   */
  private void chooseAddress(Integer pay) {
    Intent intent = new Intent(getActivity(), AddressActivity.class);
    if (pay != null){
      intent.putExtra(KEY_PAY_TYPE, pay);
    }
    startActivityForResult(intent, REQUEST_CHOOSE_ADDRESS);
  }

  /**
   * Only retcode 0 counts as success, but finish runs either way. The success screen is skipped
   * only for a single-item order that Authenticator.authenticate accepts for that item's type and
   * id; otherwise it lists all the items.
   */
  @SuppressLint("CheckResult")
  private void doOnSuccessPay(PaymentResult result) {
    if (result.retcode == 0) {
      if (deleteFromCart) {
        MallContext.get().delete(cartItems);
        MallContext.get().saveCart();
      }
      boolean innerShow = cartItems.size() == 1 && Authenticator.authenticate(cartItems.get(0)
          .getProducttype(), cartItems.get(0)
          .getProductId(), AuthResult.SUCCESS);

      if (!innerShow) {
        CourseSuccessActivity.start(getActivity(), new SuccessInfo(cartItems));
      }
    }
    finish();
  }

  /**
   * A parent without a target gets a toast and the chooser. Picking someone sets target before the
   * callback runs, so the retry with the same pay passes this check, while dismissing with null
   * ends the attempt. On an address error, input stays null and nothing is bought; the address
   * screen resumes payment later.
   */
  private void doPay(Integer pay) {
    if (MallContext.get().getRole() == Role.PARENT && target == null) {
      ToastHelper.show(getActivity(), R.string.mall_choose_children_first);
      showChooseProxyUser(MallContext.get(), (target) -> {
        if (target != null) {
          doPay(pay);
        }
      });
    } else {
      MultiProductInput input = null;
      try {
        input = MallUtil.getMultiProductInput(MallContext.get(), cartItems, pay, target);
      } catch (InvalidAddressExeception e) {
        ToastHelper.show(getApplicationContext(), R.string.msg_fill_address);
        chooseAddress(pay);
        e.printStackTrace();
      }
      if (input != null) {
        MallContext.get()
            .getPayment(getActivity(),
                this::doOnSuccessPay,
                DefaultErrorComsumer::handle)
            .buy(input);
      }
    }
  }

  private void setLoacation() {
    MallContext mallContext = MallContext.get();
    mTvShipName.setText(mallContext.getTargetShipName());
    mTvShipPhone.setText(mallContext.getTargetShiphoneNubmer());
    mTvShipAddress.setText(MallUtil.getFullAddress(mallContext.getLocationAddress()));
  }

  /**
   * blockingGet waits on the calling thread until the proxy user list is ready. The dialog's
   * callback updates target and its label only for a non-null pick, but passes every result, null
   * included, to the consumer.
   */
  private void showChooseProxyUser(MallContext mallContext, ValueConsumer<IdAndName> consumer) {
    new TargetChooseDialogFragment()
        .setHolderActivity(getActivity())
        .setNameConsumer(target -> {
          if (target != null) {
            mTvTargetName.setText(target.getName());
            this.target = target;
          }
          if (consumer != null) {
            consumer.accept(target);
          }
          Log.i(TAG, "setContentView() " + target);
        })
        .setNameList((List) mallContext.getProxyUsers().toList().blockingGet())
        .show();
  }

  @Override
  protected int getContentLayout() {
    return R.layout.activity_order_confirm;
  }

  @Override
  protected void setHeader() {
  }

  @Override
  protected void initData() {
    ConfirmInfo extra = (ConfirmInfo) getIntent().getSerializableExtra(KEY_PRODUCTS);
    cartItems = extra.getCartItems();
    deleteFromCart = extra.isDeleteFromCart();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CHOOSE_ADDRESS && resultCode == RESULT_OK) {
      setLoacation();
      // Only pay types 1 and 2 resume payment. A value of 0, the default when chooseAddress had no
      // pay, just refreshes the shown address.
      int extra = data.getIntExtra(KEY_PAY_TYPE, 0);
      if (extra == 1 || extra == 2) {
        ToastHelper.show(getApplicationContext(), R.string.paying);
        doPay(extra);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void setContentView() {
    mStudentTitleContent.setText(R.string.mall_order_confirm);
    MallContext mallContext = MallContext.get();
    setLoacation();
    mRvCart.setLayoutManager(new LinearLayoutManager(getActivity()));
    mRvCart.setAdapter(new OrderItemAdapter(cartItems, null));

    // totalPrice is computed once here and reused by the pay-method dialog below.
    double totalPrice = MallUtil.getTotalPrice(cartItems);
    mTvMoney.setText(MallUtil.formatMoney(totalPrice));

    int totalIntegral = MallUtil.getTotalIntegral(cartItems);
    mTvScore.setText("- " + totalIntegral);
    // Students never pick a target, so the chooser is hidden for them; other roles can open it.
    if (mallContext.isOf(Role.STUDENT)) {
      mFlSelectTarget.setVisibility(View.GONE);
    } else {
      mFlSelectTarget.setVisibility(View.VISIBLE);
      mIvSelectTarget.setOnClickListener(e -> showChooseProxyUser(mallContext, null));
    }
    mTvSubmit.setOnClickListener(e -> {
      new ChoosePayMethodDialogFragment().setTotalPrice(totalPrice)
          .setPayTypeConsumer(value -> {
            if (value != null) {
              doPay(value);
            }
          })
          .show(getSupportFragmentManager());
    });
    mIvEditAddress.setOnClickListener(e -> {
      chooseAddress(null);
    });

    // A parent with exactly one proxy user gets that user preselected. With several users, or on
    // error when the list is null, target stays null until one is chosen.
    if (mallContext.getRole() == Role.PARENT) {
      mallContext.getMHostDelegate()
          .getProxyUsers()
          .toList()
          .subscribe((list1, throwable) -> {
            if (list1 != null && list1.size() == 1) {
              target = list1.get(0);
              mTvTargetName.setText(target.getName());
            }
          });
    }
  }
}
