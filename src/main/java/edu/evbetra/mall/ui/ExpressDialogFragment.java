/*
 * Full-screen dialog that shows an order's shipment tracking page in a WebView with JavaScript
 * enabled. onCreateDialog builds the page address from the OrderItem's express name and code, and
 * onSaveInstanceState saves it so a recreated fragment reloads the same page. Callers chain
 * setHolderActivity and setOrderItem and then call show(), which uses the fragment manager taken
 * from the holder activity. The Dialog is built once per instance and returned again on later
 * calls.
 */
package edu.evbetra.mall.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import edu.evbetra.base.BaseDialogFragment;
import edu.evbetra.mall.R;
import edu.evbetra.mall.api.output.OrderItem;

public class ExpressDialogFragment extends BaseDialogFragment {

    /**
     * Set only through setOrderItem; when it is null, onCreateDialog takes the address from the
     * saved state.
     */
    private OrderItem orderItem;

    private FragmentManager mFragmentManager;
    private Context mContext;
    private Dialog mDialog;
    private String mUrl;

    WebView webView;

    /**
     * Needs mDialog to exist, so it is called only from onCreateDialog, right after the dialog is
     * built.
     */
    private void initWindow() {
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // 居中显示
        window.setGravity(Gravity.CENTER);
        // 宽高撑满全屏
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (mDialog == null) {
            // setHolderActivity and setOrderItem supply the context and order on a first show. A
            // fragment restored by the system takes the host activity and the saved URL instead.
            if (mContext == null) {
                mContext = getActivity();
            }
            mDialog = new Dialog(mContext);
            mDialog.setContentView(R.layout.dialog_mall_express);
            initWindow();
            webView = mDialog.findViewById(R.id.webview);
            // Enabled before loadUrl so the tracking page's scripts run on the first load.
            webView.getSettings().setJavaScriptEnabled(true);
            if (orderItem != null) {
                // The express name fills the type query parameter and the express code fills
                // postid.
                mUrl = String.format("https://m.kuaidi100.com/index_all.html?type=%s&postid=%s",
                        orderItem.getExpress__name(),
                        orderItem.getExpress_code());
            } else {
                // The key must match the one written in onSaveInstanceState.
                mUrl = savedInstanceState.getString("express_url");
            }
            webView.loadUrl(mUrl);
        }
        return mDialog;
    }

    /**
     * Also keeps the activity's support fragment manager, which show() uses, so this must be
     * called before show().
     */
    public ExpressDialogFragment setHolderActivity(FragmentActivity activity) {
        this.mContext = activity;
        this.mFragmentManager = activity.getSupportFragmentManager();
        return this;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the address lets a restored instance rebuild the page without its OrderItem.
        outState.putString("express_url", mUrl);
    }

    public ExpressDialogFragment setOrderItem(OrderItem orderItem) {
        this.orderItem = orderItem;
        return this;
    }

    public void show() {
        // Shown under a tag equal to the class's simple name.
        show(mFragmentManager, this.getClass().getSimpleName());
    }

}
