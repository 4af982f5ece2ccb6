/*
 * Shows the shopping cart held by MallContext as a list, lets the user swipe items away, select or
 * clear every item at once, and go on to order confirmation with the selected items.
 * setContentView wires all of it. The adapter is filled by getCartAsync and then refilled on every
 * cart LiveData emission, which also updates the total and the select-all icon. A swipe removes
 * the row from the adapter at once, while the cart in MallContext is changed and saved 200 ms
 * later.
 */
package edu.evbetra.mall.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import edu.evbetra.mall.MallActivity;
import edu.evbetra.mall.R;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.mall.entity.CartItem;
import edu.evbetra.mall.entity.ConfirmInfo;
import edu.evbetra.mall.ui.adapter.CartItemAdapter;
import edu.evbetra.student.util.ToastHelper;

import java.util.List;

public class CartActivity extends MallActivity {

    @BindView(R.id.rv_cart)
    RecyclerView mRvCart;
    @BindView(R.id.iv_select_all)
    ImageView mIvSelectAll;
    @BindView(R.id.tv_money)
    TextView mTvMoney;
    @BindView(R.id.tv_submit)
    TextView mTvSubmit;

    /**
     * Opens the cart screen with no extras, because everything shown is read from MallContext.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, CartActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_cart;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setHeader() {
    }

    @Override
    protected void setContentView() {
        mStudentTitleContent.setText(R.string.shopping_cart);
        mRvCart.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is filled later, by the getCartAsync callback and by the cart observer
        // below.
        CartItemAdapter adapter = new CartItemAdapter(null, null);
        mRvCart.setAdapter(adapter);

        MallContext mallContext = MallContext.get();
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToDeleteCallback() {
            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int position) {
                int adapterPosition = holder.getAdapterPosition();
                // The CartItem is read before delete so the removed entry is still known when the
                // delayed task runs.
                CartItem remove = adapter.getDatas().get(adapterPosition);
                adapter.delete(adapterPosition);
                // Removing the item from MallContext and saving the cart both run 200 ms later on
                // the main looper, after the row has already left the adapter.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    mallContext.delete(remove);
                    mallContext.saveCart();
                }, 200L);
            }
        });
        itemTouchHelper.attachToRecyclerView(mRvCart);
        // findAll's result goes through MallUtil.toList to become the List that update takes.
        mallContext.getCartAsync(cart -> adapter.update(MallUtil.toList(cart.findAll())));

        // Flips the icon's activated state, applies the new state to every cart item through
        // selectAll, then redraws all rows so each shows its new selection.
        mIvSelectAll.setOnClickListener(view -> {
            boolean newState = !view.isActivated();
            mIvSelectAll.setActivated(newState);
            mallContext.selectAll(newState);
            adapter.notifyDataSetChanged();
        });

        // Tied to the activity's lifecycle. A null cart is ignored; otherwise the total of the
        // selected items is formatted, the select-all icon follows isAllCartItemSelected, and the
        // list is refilled.
        mallContext.getMCartMutableLiveData().observe(getActivity(), cart -> {
            if (cart == null) {
                return;
            }
            mTvMoney.setText(MallUtil.getTotalPriceWithFomat(mallContext.getSelectedCartItems()));
            mIvSelectAll.setActivated(mallContext.isAllCartItemSelected());
            adapter.update(MallUtil.toList(cart.findAll()));

        });

        // Called only after the observer above is attached.
        mallContext.trigerCartRefresh();

        // With nothing selected, this only shows a toast. Otherwise the selected items are wrapped
        // by ConfirmInfo.ofCart and handed to OrderConfirmActivity.
        mTvSubmit.setOnClickListener(view -> {
            List<CartItem> cartItems = mallContext.getSelectedCartItems();
            if (cartItems.isEmpty()) {
                ToastHelper.show(getApplicationContext(), R.string.mall_no_select_product);
                return;
            }
            OrderConfirmActivity.start(getActivity(), ConfirmInfo.ofCart(cartItems));
        });
    }


}
