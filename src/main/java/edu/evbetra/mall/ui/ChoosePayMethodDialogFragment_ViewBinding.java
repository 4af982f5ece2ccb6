/*
 * Binds ChoosePayMethodDialogFragment's money text, two option icons and submit text from the root
 * inflated in onCreateView, and nulls them on unbind. The fragment stores the Unbinder returned by
 * ButterKnife.bind and calls it in onDestroyView.
 */
package edu.evbetra.mall.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import edu.evbetra.mall.R;

public class ChoosePayMethodDialogFragment_ViewBinding implements Unbinder {
    private ChoosePayMethodDialogFragment target;

    @UiThread
    public ChoosePayMethodDialogFragment_ViewBinding(ChoosePayMethodDialogFragment target, View source) {
        // Only a (target, source) constructor exists here, so views are always searched in the
        // given root.
        this.target = target;

        target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tv_money, "field 'tvMoney'", TextView.class);
        target.ivSelectZhifubao = Utils.findRequiredViewAsType(source, R.id.iv_select_zhifubao, "field 'ivSelectZhifubao'", ImageView.class);
        target.ivSelectWeixin = Utils.findRequiredViewAsType(source, R.id.iv_select_weixin, "field 'ivSelectWeixin'", ImageView.class);
        target.tvSubmit = Utils.findRequiredViewAsType(source, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChoosePayMethodDialogFragment target = this.target;
        // A second unbind throws, because target is nulled by the first. Unlike the activity
        // bindings, there is no base binding to unbind afterwards.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvMoney = null;
        target.ivSelectZhifubao = null;
        target.ivSelectWeixin = null;
        target.tvSubmit = null;
    }
}
