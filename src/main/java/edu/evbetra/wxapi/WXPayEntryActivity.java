package edu.evbetra.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;

/**
 * Results arrive through the onResp callback; each handled code toasts and finishes, and success also
 * broadcasts.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        // 支付结果
        if (resp.getType() == 5) {
            // Codes not matched below leave the activity open.
            if (resp.errCode == -2) {
                ToastUtils.showToast(this, R.string.wx_pay_cancel);
                closeActivity();
            } else if (resp.errCode == -4) {
                showMessageAndClose(getResources().getString(R.string.wx_pay_deny));
            } else if (resp.errCode == -1) {
                // Falls back to a fixed text when errStr is empty.
                showMessageAndClose(TextUtils.isEmpty(resp.errStr) ? "未知问题" : resp.errStr);
            } else if (resp.errCode == -3) {
                showMessageAndClose(getResources().getString(R.string.wx_pay_fail));
            } else if (resp.errCode == -5) {
                showMessageAndClose(getResources().getString(R.string.wx_pay_unsupport));
            } else if (resp.errCode == 0) {
                ToastUtils.showToast(this, R.string.wx_pay_success);
                notifyPaySuccess();
            }
        } else if (resp.getType() == 0) {
            showMessageAndClose(getString(R.string.wx_pay_unknown));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // 处理结果
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent matches this delivery, then handles it like the
        // first one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    private void closeActivity() {
        finish();
    }

    private void showMessageAndClose(String msg) {
        ToastUtils.showToast(this, msg);
        closeActivity();
    }

    private void notifyPaySuccess() {
        Intent intent = new Intent("action.WeiXinPay");
        // Limits the broadcast to this app's own receivers; they listen for "action.WeiXinPay" and
        // read result 1.
        intent.setPackage(getPackageName());
        intent.putExtra("result", 1);    //标记支付成功
        this.sendBroadcast(intent);
        finish();
    }


}
