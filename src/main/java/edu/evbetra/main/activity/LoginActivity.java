/*
 * Parent login screen. It pre-fills the last saved username, validates both fields and posts the
 * credentials with the stored push device token. A successful reply is persisted (username,
 * encoded password, role, session id, parent profile) before MainActivityV2 opens and this screen
 * closes. Each click first checks for a network, then goes to registration, the user agreement
 * page, a hidden server setting screen or the forgot-password flow, which may look up the
 * account's phone number first. When no device token is saved, resetPushToken re-registers push
 * and later uploads the new token if the user is logged in by then.
 */
package edu.evbetra.main.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.message.PushAgent;

import edu.evbetra.ParentsApplication;
import edu.evbetra.R;
import edu.evbetra.library.AnswerLabels;
import edu.evbetra.library.utils.EncodeUtils;
import edu.evbetra.library.utils.ExtendUtils;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.model.LoginInput;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.main.model.UpdateDeviceTokenInput;
import edu.evbetra.parents.activity.FindPasswordActivity;
import edu.evbetra.parents.activity.ParentRegisterActivity;
import edu.evbetra.parents.activity.ParentsH5Activity;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.utils.LaunchRouter;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity2 implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Captured by login and read again when the asynchronous reply reaches onLoginSuccess, so the
     * saved username and password are the ones that were sent.
     */
    private String username;
    private String password;

    private EditText usernameInput;
    private EditText passwordInput;
    private TextView forgetView;
    /**
     * Assigned the parent value in setContentView; it decides the account prefix in the
     * forgot-password lookup and is saved on successful login.
     */
    private int role;

    private Button submitButton;
    private TextView registerView;
    private TextView agreementView;
    private ImageView serverSettingView;

    /**
     * 检查账户是否存在
     */
    private void checkAccount(final String account) {
        // Every outcome opens FindPasswordActivity: step 1 with the phone and account when the
        // lookup returns retcode 0, otherwise step 0. The dialog is closed by onCompleted after a
        // reply, or by onError on failure.
        showProgressDialog(R.string.loading);
        WebService.get().getUserPhone(account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                        intent.putExtra("step", 0);
                        startActivity(intent);
                    }

                    @Override
                    public void onNext(StatusCode response) {
                        Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                        if (response != null && response.getRetcode() == 0) {
                            intent.putExtra("step", 1);
                            intent.putExtra("phone", response.getPhone());
                            // The account passed on includes any prefix the caller added.
                            intent.putExtra("username", account);
                        } else {
                            intent.putExtra("step", 0);
                        }
                        startActivity(intent);

                    }
                });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData(){
        // Reads the stored role; setContentView also assigns role, to the parent value.
        role = PreferencesUtils.getInt(getApplicationContext(), AnswerLabels.UpdatePreferenceKeys.ROLE);
    }

    @Override
    protected void setContentView() {
        agreementView = (TextView) findViewById(R.id.user_agreement);
        agreementView.setOnClickListener(this);
        serverSettingView = (ImageView) findViewById(R.id.server_ip_setting);
        // 隐藏设置入口
        serverSettingView.setVisibility(View.GONE);
        serverSettingView.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        registerView = (TextView) findViewById(R.id.register_new);
        registerView.setOnClickListener(this);

        usernameInput = (EditText) findViewById(R.id.userEdit);
        Drawable usernameDrawable = getResources().getDrawable(R.drawable.user_parent);
        // Fixed 56-by-56 bounds are needed because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, draws nothing for a drawable without bounds.
        usernameDrawable.setBounds(0, 0, 56, 56);
        usernameInput.setCompoundDrawables(usernameDrawable, null, null, null);

        // Restores the username saved by onLoginSuccess, so returning users only need to type the
        // password.
        String name = PreferencesUtils.getString(getApplicationContext(), AnswerLabels.UpdatePreferenceKeys.USERNAME);
        if (!TextUtils.isEmpty(name)) {
            this.usernameInput.setText(name);
            this.usernameInput.setSelection(name.length());// 让光标默认移动在末尾
        }
        this.usernameInput.requestFocus();

        passwordInput = (EditText) findViewById(R.id.pwdEdit);
        Drawable passwordDrawable = getResources().getDrawable(R.drawable.password_parent);
        passwordDrawable.setBounds(0, 0, 56, 56);
        passwordInput.setCompoundDrawables(passwordDrawable, null, null, null);
        // Lets the keyboard's Done action on the password field submit the form.
        passwordInput.setOnEditorActionListener(this);

        forgetView = (TextView) findViewById(R.id.forgetPsw_tv);
        forgetView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetView.setOnClickListener(this);
        role = MainConstants.ROLE_PARENTS;
    }

    @Override
    protected void setHeader() {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the Done action, so the keyboard does not handle it as well.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.login();
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // When an existing instance is brought back, the field is refreshed from the username
        // saved in preferences, which may have changed since the screen was created.
        String name = PreferencesUtils.getString(getApplicationContext(),
                AnswerLabels.UpdatePreferenceKeys.USERNAME);

        if (!TextUtils.isEmpty(name)) {
            usernameInput.setText(name);
            usernameInput.setSelection(name.length());// 让光标默认移动在末尾
        }
        usernameInput.requestFocus();
    }

    /**
     * 登录方法
     */
    private void login(){
        username = usernameInput.getText().toString();
        password = passwordInput.getText().toString();

        // The username is checked first, so with both fields empty only the username prompt shows.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(getApplicationContext(), R.string.phone_none, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), R.string.pass_none, Toast.LENGTH_SHORT).show();
        } else {
            LoginInput input = new LoginInput();
            input.username = username;
            input.ostype = 0;
            input.devicetoken = MainConstants.getDeviceToken(getApplicationContext());
            // The sentinel means no push token is saved. Push registration is reset in the
            // background, but this login still sends the sentinel value.
            if("DEVICE_TOKEN_IS_NULL".equals(input.devicetoken)){
                resetPushToken();
            }

            // Clearing the stored session id before the request means a failed login leaves no
            // earlier session in preferences.
            PreferencesUtils.putString(getApplicationContext(), AnswerLabels.UpdatePreferenceKeys.SESSION_ID, "");

            input.password = password;
            WebService.get().parentLogin(input.toMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ParentsLoginResponse>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Transport and parse errors are reported as a network failure; a
                            // reply with a non-zero retcode goes to onLoginSuccess instead.
                            LoginActivity.this.toast(R.string.network_fail);
                        }

                        @Override
                        public void onNext(ParentsLoginResponse response) {
                            onLoginSuccess(response);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // The network check comes before the switch, so even the agreement and register links do
        // nothing while offline.
        if (!ExtendUtils.hasNetWork(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.register_new:
                openRegister();
                break;
            case R.id.forgetPsw_tv:
                Intent intent = new Intent(this, FindPasswordActivity.class);
                // The field is read again here, so the lookup uses what is typed now, not the
                // value from the last login attempt.
                username = usernameInput.getText().toString();
                // An empty username skips the lookup and opens the flow directly at step 0.
                if(TextUtils.isEmpty(username)){
                    intent.putExtra("step", 0);
                    startActivity(intent);
                } else {
                    // 家长角色的账号加上前缀
                    checkAccount((role == MainConstants.ROLE_PARENTS ? "4*#*_" : "") + username);
                }
                break;
            case R.id.submit:
                login();
                break;
            case R.id.server_ip_setting:
                startActivity(new Intent(this, TestActivity.class));
                break;
            case R.id.user_agreement:
                Intent intent2 = new Intent(this, ParentsH5Activity.class);
                intent2.putExtra("url", MainConstants.USER_AGREEMENT_URL);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    private void openRegister(){
        startActivity(new Intent(LoginActivity.this, ParentRegisterActivity.class));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 通过pushAgent.disable和pushAgent.enable重置UMeng推送token
     */
    public void resetPushToken() {
        // Disables push, re-enables it after 1000 ms, and after 5000 ms uploads the token if one
        // has been saved and the user is logged in. Both delays are counted from this call.
        PushAgent pushAgent = PushAgent.getInstance(getApplicationContext());
        pushAgent.disable(ParentsApplication.mDisableCallback);
        // A Handler made this way binds to the calling thread's Looper, so this must run on a
        // thread that has one, as the main thread does.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PushAgent pushAgent = PushAgent.getInstance(getApplicationContext());
                pushAgent.enable(ParentsApplication.mEnableCallback);
            }
        }, 1000);
        // 延时向服务器提交token
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the login reply has not arrived by 5000 ms, isLogin is still false and no
                // upload happens.
                if (MainConstants.isLogin()
                        && !"DEVICE_TOKEN_IS_NULL".equals(MainConstants.getDeviceToken(getApplicationContext()))) {
                    UpdateDeviceTokenInput tokenInpt = new UpdateDeviceTokenInput();
                    tokenInpt.devicetoken = MainConstants.getDeviceToken(getApplicationContext());
                    tokenInpt.description = "";
                    // The reply and any error from this upload are ignored.
                    WebService.get().updateDevice(tokenInpt.toMap())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    new Subscriber<StatusCode>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onNext(StatusCode statusCode) {

                                        }
                                    }
                            );
                }
            }
        }, 5000);
    }

    public void onLoginSuccess(final ParentsLoginResponse response) {
        // A non-zero retcode shows a wrong-password toast and leaves the screen open for another
        // try.
        if(response.getRetcode() != 0) {
            Toast.makeText(getApplicationContext(), R.string.pass_error, Toast.LENGTH_SHORT).show();
        }else{
            MainConstants.setLogin(true);
            PreferencesUtils.putString(getApplicationContext(), AnswerLabels.UpdatePreferenceKeys.USERNAME, username);
            String encodePassword = EncodeUtils.encode(password);// 密码编码后保存
            PreferencesUtils.putString(getApplicationContext(), AnswerLabels.UpdatePreferenceKeys.PASSWORD,
                    encodePassword);
            // The role saved here is the value set in setContentView.
            PreferencesUtils.putInt(getApplicationContext(), AnswerLabels.UpdatePreferenceKeys.ROLE, role);
            // The session id from the reply replaces the empty value that login wrote before the
            // request.
            PreferencesUtils.putString(getApplicationContext(),
                    AnswerLabels.UpdatePreferenceKeys.SESSION_ID, response.getSessionid());

            // Caches the profile in memory and as JSON in preferences, where getParentInfo reads
            // it.
            MainConstants.setParentInfo(response);
            // 推送设置
            ParentsLoginResponse.NotifySetting notifySetting = response.getNotify_setting();
            // Notification preferences are applied only when the reply includes them.
            if (notifySetting != null) {
                ParentsApplication.configNotification(getApplicationContext(), notifySetting);
            }
            // Both router calls run before the main screen is started.
            LaunchRouter.syncAfterLogin();
            LaunchRouter.refreshAfterLogin();
            // 登录成功
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, MainActivityV2.class);
            // The main screen receives the role under the shared ROLE_FLAG key.
            intent.putExtra(MainConstants.ROLE_FLAG, role);
            startActivity(intent);
            // Finishing removes this screen, so going back from MainActivityV2 does not show the
            // login form again.
            finish();
        }
    }
}
