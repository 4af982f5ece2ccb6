/*
 * Bottom sheet that shows a total and lets the user pick one of two payment options, then reports
 * the choice to a consumer the caller sets. Callers chain setTotalPrice and setPayTypeConsumer
 * before the view is created, because onCreateView formats totalPrice only once. The two option
 * icons act as a radio pair: a click deactivates both and activates the clicked one, storing 1 for
 * ivSelectZhifubao and 2 for ivSelectWeixin. Submit passes the stored value to the consumer, if
 * one is set, and dismisses the sheet.
 */
package edu.evbetra.mall.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import edu.evbetra.callback.ValueConsumer;
import edu.evbetra.mall.R;

public class ChoosePayMethodDialogFragment extends BaseBottomSheetDialogFragment {
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.iv_select_zhifubao)
    ImageView ivSelectZhifubao;
    @BindView(R.id.iv_select_weixin)
    ImageView ivSelectWeixin;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;

    /**
     * Read only in onCreateView, so calling setTotalPrice after the view exists does not change
     * the amount shown.
     */
    private double totalPrice;
    /**
     * Null until onCreateView runs, then always 1 or 2.
     */
    private Integer payType;

    Unbinder unbinder;
    private ValueConsumer<Integer> payTypeConsumer;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_choose_paymethod, container, false);
        unbinder = ButterKnife.bind(this, root);

        tvMoney.setText(MallUtil.formatMoney(totalPrice));
        // Every new view starts with option 1, matching the icon activated on the next line.
        payType = 1;
        ivSelectZhifubao.setActivated(true);
        View.OnClickListener clickListener = view -> {
            ivSelectWeixin.setActivated(false);
            ivSelectZhifubao.setActivated(false);
            view.setActivated(true);
            // Any view other than ivSelectZhifubao counts as option 2, since only the two icons
            // carry this listener.
            if (view.getId() == ivSelectZhifubao.getId()) {
                payType = 1;
            } else {
                payType = 2;
            }
        };
        ivSelectZhifubao.setOnClickListener(clickListener);
        ivSelectWeixin.setOnClickListener(clickListener);
        tvSubmit.setOnClickListener(view -> {
            if (payTypeConsumer != null) {
                payTypeConsumer.accept(payType);
            }
            // dismissAllowingStateLoss still closes the sheet if submit comes after the state has
            // been saved.
            dismissAllowingStateLoss();
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views once the fragment's view is torn down.
        unbinder.unbind();
    }

    public ChoosePayMethodDialogFragment setPayTypeConsumer(ValueConsumer<Integer> payTypeConsumer) {
        this.payTypeConsumer = payTypeConsumer;
        return this;
    }

    public ChoosePayMethodDialogFragment setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
        return this;
    }

}
