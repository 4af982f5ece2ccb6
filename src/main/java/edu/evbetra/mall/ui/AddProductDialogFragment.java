/*
 * Bottom-sheet picker for how many units of one product to take, showing the product's image and
 * default price. The caller sets the product, a confirm consumer and whether the count adds to the
 * cart before showing it, because onCreateView reads those fields. The stepper's ceiling is one
 * above the allowed count, and reaching it shows a hint and steps back. Confirm dismisses the
 * sheet and passes the resulting CartItem to the consumer through mallContext.post.
 */
package edu.evbetra.mall.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bigkoo.snappingstepper.SnappingStepper;
import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.R;
import edu.evbetra.mall.api.output.Product;
import edu.evbetra.mall.context.MallContext;
import edu.evbetra.mall.entity.CartItem;
import edu.evbetra.student.util.ToastHelper;

public class AddProductDialogFragment extends BaseBottomSheetDialogFragment {

    @BindView(R.id.sdv_picture)
    SimpleDraweeView mSdvPicture;
    @BindView(R.id.tv_money)
    TextView mTvMoney;
    @BindView(R.id.tv_confirm)
    TextView mTvConfirm;
    @BindView(R.id.stepper)
    SnappingStepper snappingStepper;
    private Product product;
    Unbinder unbinder;
    private ValueConsumer<CartItem> confirmConsumer;
    private boolean readFromCart;
    private int maxCount = Integer.MAX_VALUE;

    /**
     * Returns the stepper's current minimum, reporting anything at or below -1 as -1. It is called
     * after the minimum is set to 1, so it yields 1, which becomes the starting value.
     */
    private int getAmount(MallContext mallContext) {
        int amount = snappingStepper.getMinValue();
        if (amount<=-1) {
            amount = -1;
        }
        return amount;
    }

    public Product getProduct() {
        return product;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_add_product, container, false);
        unbinder = ButterKnife.bind(this, view);
        final Product product = getProduct();
        final MallContext mallContext = MallContext.get();

        // one above the allowed count, so reaching it triggers the overflow hint
        if(readFromCart)
            maxCount = product.getTotal_count() - mallContext.amount(product) + 1;
        else
            maxCount = product.getTotal_count() + 1;

        mTvConfirm.setOnClickListener(v -> {
            int amount = snappingStepper.getValue();
            CartItem cartItem;
            if (readFromCart) {
                int oldVal = mallContext.amount(product);
                // A negative cart amount is counted as none, so the stepper value becomes the new
                // total instead of being reduced by it.
                if (oldVal < 0) {
                    oldVal = 0;
                }
                cartItem = mallContext.setToAmount(product, oldVal + amount);
            } else {
                // Outside cart mode, a new CartItem is built from the chosen amount alone, without
                // reading the context's stored amount.
                cartItem = new CartItem(product, amount);
            }
            dismissAllowingStateLoss();
            mallContext.post(() -> {
                if (confirmConsumer != null) {
                    confirmConsumer.accept(cartItem);
                }
            });
        });
        snappingStepper.setMinValue(1);
        // Suppose the product's total is 10 and 3 are already in the cart. The cap is then 8, so 7
        // is the largest value the stepper keeps.
        snappingStepper.setMaxValue(maxCount);
        int amount = getAmount(mallContext);
        if (amount > 0) {
            snappingStepper.setValue(amount);
        }
        mSdvPicture.setImageURI(product.getImg());
        double price = product.getDefaultPricePacakge().getCurrent_price();
        mTvMoney.setText(MallUtil.formatMoney(price));
        snappingStepper.setOnValueChangeListener((stepper, value) -> {
            if (value >= maxCount) {
                ToastHelper.show(getContext(), R.string.mall_count_overflow);
                snappingStepper.setValue(maxCount - 1);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings so the fragment drops its view references once its
        // view is destroyed.
        unbinder.unbind();
    }

    public AddProductDialogFragment setConfirmConsumer(ValueConsumer<CartItem> confirmConsumer) {
        this.confirmConsumer = confirmConsumer;
        return this;
    }

    public AddProductDialogFragment setProduct(Product product) {
        this.product = product;
        return this;
    }

    public AddProductDialogFragment setReadFromCart(boolean readFromCart) {
        this.readFromCart = readFromCart;
        return this;
    }
}
