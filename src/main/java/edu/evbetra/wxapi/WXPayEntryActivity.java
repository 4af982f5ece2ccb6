package edu.evbetra.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.d.a.a.b.a_2;
import com.d.a.a.f.b;
import com.d.a.a.f.c;
import com.d.a.a.f.e;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;

/**
 * Results arrive through the a callbacks; each handled code toasts and finishes, and success also
 * broadcasts.
 */
public class WXPayEntryActivity extends Activity implements c {
    private b api;

    @Override
    public void a(a_2 req) {
    }

    @Override
    public void a(com.d.a.a.b.b resp) {

        // 支付结果
        if (resp.a() == 5) {
            // Codes not matched below leave the activity open.
            if (resp.a == -2) {
                ToastUtils.showToast(this, R.string.wx_pay_cancel);
                closeActivity();
            } else if (resp.a == -4) {
                showMessageAndClose(getResources().getString(R.string.wx_pay_deny));
            } else if (resp.a == -1) {
                // Falls back to a fixed text when b_3 is empty.
                showMessageAndClose(TextUtils.isEmpty(resp.b_3) ? "未知问题" : resp.b_3);
            } else if (resp.a == -3) {
                showMessageAndClose(getResources().getString(R.string.wx_pay_fail));
            } else if (resp.a == -5) {
                showMessageAndClose(getResources().getString(R.string.wx_pay_unsupport));
            } else if (resp.a == 0) {
                ToastUtils.showToast(this, R.string.wx_pay_success);
                notifyPaySuccess();
            }
        } else if (resp.a() == 0) {
            showMessageAndClose(getString(R.string.wx_pay_unknown));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = e.a(this, "YOUR_WECHAT_APP_ID");
        // 处理结果
        api.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent matches this delivery, then handles it like the
        // first one.
        setIntent(intent);
        api.a(intent, this);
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
