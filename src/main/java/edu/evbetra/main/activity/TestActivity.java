/*
 * Server settings screen. It shows the current WebService.ROOT_URL and WebService.QINIUDOMIN in
 * two inputs. Pressing save trims both inputs and stores them under PreferencesUtils.WEB_SERVER
 * and QINIU_SERVER, calls WebService.init with the application context, shows a toast and closes.
 * Inputs are stored as typed after trimming, empty text included. The title bar keeps only its
 * back image, which closes the screen without saving.
 */
package edu.evbetra.main.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.parents.http.WebService;

/**
 * 服务器设置（登录页隐藏入口）：修改服务器主机和七牛图片地址，保存后重新初始化 WebService。
 */
public class TestActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Both inputs are null until setContentView finds them, so onClick relies on setContentView
     * having run first.
     */
    private EditText webServerInput;
    private EditText qiniuServerInput;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_test;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setHeader() {
        // The text back and confirm views are hidden, which leaves the back image wired at 130 as
        // the title bar's exit.
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.server_setting_title);
        findViewById(R.id.parent_title_back_img).setOnClickListener(this);
    }

    @Override
    protected void setContentView() {
        webServerInput = (EditText) findViewById(R.id.web_server_edit);
        qiniuServerInput = (EditText) findViewById(R.id.qiniu_server_edit);
        // 显示当前使用的地址
        webServerInput.setText(WebService.ROOT_URL);
        qiniuServerInput.setText(WebService.QINIUDOMIN);
        findViewById(R.id.server_setting_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.parent_title_back_img:
                finish();
                break;
            case R.id.server_setting_save:
                // Trimming drops surrounding spaces, so " host " is stored as "host".
                PreferencesUtils.putString(this, PreferencesUtils.WEB_SERVER, webServerInput.getText().toString().trim());
                // Both values are written before WebService.init is called, and init receives
                // nothing but the application context.
                PreferencesUtils.putString(this, PreferencesUtils.QINIU_SERVER, qiniuServerInput.getText().toString().trim());
                // 重建客户端，新地址立即生效
                WebService.init(getApplicationContext());
                toast(R.string.server_setting_saved);
                // Closes right after saving; the screen does not re-read the new values.
                finish();
                break;
            default:
                break;
        }
    }
}
