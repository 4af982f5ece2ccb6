/*
 * Registers a parent account by phone number, SMS code and password, then opens FindChildActivity.
 * When the phone field loses focus, the number's availability is checked. The fetch-code button
 * repeats that check and, only when the number is free, sends an SMS code and starts a 60-second
 * countdown that keeps the button disabled. Confirm validates every field, builds registerInput,
 * verifies the code and submits registration only after the code is accepted. On success the
 * phone, encrypted password and session id go to preferences and to the next screen; phone and
 * password sit in fields because that last handler runs in a later callback.
 */
package edu.evbetra.parents.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.message.PushAgent;

import edu.evbetra.ParentsApplication;
import edu.evbetra.R;
import edu.evbetra.library.AnswerLabels;
import edu.evbetra.library.utils.EncryptUtils;
import edu.evbetra.library.utils.ExtendUtils;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.SignUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.UpdateDeviceTokenInput;
import edu.evbetra.main.model.UserNameCheckInput;
import edu.evbetra.main.model.UserNameCheckResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.CheckSmsInput;
import edu.evbetra.parents.model.RegisterInput;
import edu.evbetra.parents.model.SmsCodeInput;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.model.parents.RegisterInfo;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.view.dialog.CommonDialog;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentRegisterActivity extends BaseActivity2 implements View.OnClickListener {

    private EditText nameInput;// 用户姓名
    private EditText phoneInput;// 用户手机
    private EditText codeInput;// 短信验证码
    private EditText passwordInput;// 用户新密码
    private EditText confirmPasswordInput;// 确认密码
    private TextView fetchCodeButton;// 获得验证码
    private TextView confirmButton;// 确定按钮
    //短信到数超时计时器
    private CountDownTimer countDownTimer;
    /**
     * Reused for every availability check; only its username is rewritten per call.
     */
    private UserNameCheckInput userNameCheckInput;
    /**
     * Filled by submitRegister once the input is valid and read when the SMS code is accepted, so
     * registration sends the values captured at confirm time.
     */
    private RegisterInput registerInput = null;
    /**
     * Last number the server reported as already registered; the phone field's focus handler
     * compares against it to warn without another request.
     */
    private String registeredPhone;
    /**
     * password and phone are copied at confirm time for handleRegisterResult, which runs after two
     * network round trips.
     */
    private String password;
    private String phone;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_parent_register;
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ImageView back = (ImageView) findViewById(R.id.parent_title_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.parent_title_content);
        title.setText(R.string.checkcode_head);
    }

    @Override
    protected void initData() {
        userNameCheckInput = new UserNameCheckInput();
        initCountDownTimer();
    }

    @Override
    protected void setContentView() {
        initViews();
        initPhoneField();
        initPasswordFields();
    }

    @Override
    public void onClick(View v) {
        // The fetch-code button first checks the number with type 2 and sends the SMS only if the
        // number is free.
        switch (v.getId()) {
            case R.id.tv_fetch_code:
                String phone = phoneInput.getText().toString();
                checkPhoneRegistered(phone, 2);
                break;
            case R.id.tv_confirm:
                submitRegister();
                break;
            case R.id.customer_service_telephone:
                showCallDialog();
                break;
        }
    }

    /*
     * 手机是否已注册
     */
    private void checkPhoneRegistered(final String phone, final int type) {
        // type 1 is the silent check from the phone field's focus loss. type 2 comes from the
        // fetch-code button, toasts on a transport error and goes on to sendSmsCode when the
        // number is free. The username sent is the phone behind a fixed prefix. A nonzero retcode
        // shows the server's message, and exist 1 turns the field red and records the number.
        userNameCheckInput.username = "4*#*_" + phone;
        WebService.get()
                .checkUserName(userNameCheckInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserNameCheckResponse>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
                        dismissProgressDialog();
                        if (2 == type) {
                            ToastUtils.showToast(getApplicationContext(), R.string.get_check_code_error);
                        }
                    }

					@Override
					public void onNext(UserNameCheckResponse o) {
						handleCheckResponse(o);
					}
					
					private void handleCheckResponse(UserNameCheckResponse result) {
						dismissProgressDialog();
						if (result.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), result.msg);
                        }else {
                            if (1 == result.exist) {
                                phoneInput.setTextColor(0xffff0000);
                                // Records the field's current text, which the focus handler later
                                // compares with the text present at its own blur.
                                registeredPhone = phoneInput.getText().toString();
                                ToastUtils.showToast(getApplicationContext(),
                                        R.string.phone_has_been_register);
                            } else {
                                // Any exist value other than 0 or 1 does nothing.
                                if (result.exist == 0 && 2 == type) {
                                    sendSmsCode(phone);
                                }
                            }
                        }
					}
                });
    }

    /*
     * 发送注册验证码
     */
    private void sendSmsCode(String phone) {
        // A blank phone stops here with a toast and no request.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getApplicationContext(), R.string.phone_blank);
        } else {
            SmsCodeInput codeInput = new SmsCodeInput();
            codeInput.target = phone;
            // The signature is computed from the phone wrapped in a fixed prefix and suffix, so it
            // differs for every number.
            String sign = SignUtils.createSign("yjyx_" + phone + "_smssign");
            codeInput.sign = sign;
            codeInput.stype = "MREGISTER";
            WebService.get()
                    .sendSmsCode(codeInput.toMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<StatusCode>() {

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showToast(getApplicationContext(), R.string.get_check_code_error);
                        }

                        @Override
                        public void onNext(StatusCode o) {
                            handleSmsResponse(o);
                        }

                        private void handleSmsResponse(StatusCode result) {
                            // Only success disables the button and starts the countdown, whose
                            // onFinish re-enables it after 60 seconds; a server error shows its
                            // message and leaves the button usable for a retry.
                            if (result.getRetcode() != 0) {
                                ToastUtils.showToast(getApplicationContext(), result.getMsg());
                            } else {
                                fetchCodeButton.setEnabled(false);
                                countDownTimer.start();
                            }
                        }
                    });

        }

    }

    /*
     * 核对验证码
     */
    private void verifySmsCode(String phone, String code) {
        // Both values must be non-empty. Verification and registration are chained: the
        // registration request is sent only inside the success branch of the code check, so a
        // rejected code never submits an account.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
            CheckSmsInput codeInput = new CheckSmsInput();
            codeInput.target = phone;
            codeInput.code = code;
            codeInput.stype = "MREGISTER";
            WebService.get()
                    .checkSmsCode(codeInput.toMap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<StatusCode>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showToast(getApplicationContext(), R.string.check_code_error);
                        }

                        @Override
                        public void onNext(StatusCode o) {
                            handleVerifyResponse(o);
                        }

                        private void handleVerifyResponse(StatusCode result) {
                            if (result.getRetcode() != 0) {
                                ToastUtils.showToast(getApplicationContext(), R.string.check_code_error);
                            } else {
                                // registerInput is non-null here because this method is reached
                                // only from submitRegister, after that method has built the input.
                                WebService.get().submitRegister(registerInput.toMap())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<RegisterInfo>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                ToastUtils.showToast(getApplicationContext(), R.string.register_fail);
                                            }

                                            @Override
                                            public void onNext(RegisterInfo registerInfo) {
                                                handleRegisterResult(registerInfo);
                                            }
                                        });
                            }
                        }
                    });

        } else {
            ToastUtils.showToast(getApplicationContext(), R.string.check_code_before);
        }
    }

    /*
     * 初始化控件
     */
    private void initViews() {
        findViewById(R.id.customer_service_telephone).setOnClickListener(this);
        nameInput = (EditText) findViewById(R.id.et_name);
        nameInput.setFilters(new InputFilter[]{ParentsUtils.createEmojiFilter(this)});
        codeInput = (EditText) findViewById(R.id.et_code);
        fetchCodeButton = (TextView) findViewById(R.id.tv_fetch_code);
        fetchCodeButton.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
    }

    private void initPhoneField() {
        phoneInput = (EditText) findViewById(R.id.et_phone);
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean focus) {
                // On blur, a number of at least 11 characters is checked. One already known to be
                // registered is flagged locally; any other goes to checkPhoneRegistered with type
                // 1. Shorter or empty input only gets a format toast. Regaining focus restores
                // black text, so the red warning clears while the user edits.
                if (!focus) {
                    final String phone = phoneInput.getText().toString();
                    if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
                        if (!TextUtils.isEmpty(registeredPhone)
                                && registeredPhone.equals(phone)) {
                            phoneInput.setTextColor(0xffff0000);
                            ToastUtils.showToast(getApplicationContext(),
                                    R.string.phone_has_been_register);
                        } else {
                            checkPhoneRegistered(phone, 1);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.phone_number_check_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    phoneInput.setTextColor(getResources().getColor(R.color.yjyx_black));
                }
            }
        });
    }

    private void initPasswordFields() {
        passwordInput = (EditText) findViewById(R.id.et_psw);
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean focus) {
                // A blur with fewer than six characters turns the text red and disables and greys
                // confirm. Focusing the field again re-enables confirm with its normal background,
                // whatever the content. The upper limit of 20 is enforced only by validateInput.
                if (!focus) {
                    String psw = passwordInput.getText().toString();
                    if (psw.length() < 6) {
                        passwordInput.setTextColor(0xffff0000);
                        confirmButton.setEnabled(false);
                        confirmButton.setBackgroundColor(
                                getResources().getColor(R.color.yjyx_gray));
                        ToastUtils.showToast(getApplicationContext(), R.string.password_length_error);
                    }
                } else {
                    passwordInput.setTextColor(getResources().getColor(R.color.yjyx_black));
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.drawable.ic_login_btn_clicked);
                }
            }
        });
        confirmPasswordInput = (EditText) findViewById(R.id.et_confirmPsw);
        confirmPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean focus) {
                // A mismatch on blur only colours the field and toasts; confirm stays enabled, and
                // validateInput repeats the comparison at submit time.
                if (!focus) {
                    String psw = passwordInput.getText().toString();
                    String cpsw = confirmPasswordInput.getText().toString();
                    if (!psw.equals(cpsw)) {
                        confirmPasswordInput.setTextColor(0xffff0000);
                        ToastUtils.showToast(getApplicationContext(),
                                R.string.password_not_consistent);
                    }
                } else {
                    confirmPasswordInput.setTextColor(getResources().getColor(R.color.yjyx_black));
                }
            }
        });
    }

    /*
     * 提交注册
     */
    private void submitRegister() {
        String name = nameInput.getText().toString();
        String psw = passwordInput.getText().toString();
        String code = codeInput.getText().toString();
        String cpsw = confirmPasswordInput.getText().toString();
        // Kept in a field rather than a local because handleRegisterResult reads it after the
        // network calls.
        phone = phoneInput.getText().toString();
        if (validateInput(name, phone, code, psw, cpsw)) {
            password = psw;
            registerInput = new RegisterInput();
            registerInput.name = name;
            registerInput.phone = phone;
            registerInput.password = password;
            registerInput.ostype = 0;
            registerInput.devicetoken = MainConstants.getDeviceToken(getApplicationContext());
            // With no device token yet, refreshPushToken restarts push registration in the
            // background; this request keeps the placeholder value already read.
            if ("DEVICE_TOKEN_IS_NULL".equals(registerInput.devicetoken)) {
                refreshPushToken();
            }

            // Without a network, the code is not verified and nothing is sent.
            if (ExtendUtils.hasNetWork(getApplicationContext())) {
                verifySmsCode(phone, code);
            } else {
                ToastUtils.showToast(getApplicationContext(), R.string.network_fail);
            }
        }
    }

    /*
     * 处理注册结果都
     */
    private void handleRegisterResult(RegisterInfo info) {
        if (info.getRetcode() != 0) {
            // An empty server message falls back to the generic failure text.
            String errorInfo = TextUtils.isEmpty(info.getMsg())
                    ? getString(R.string.register_fail) : info.getMsg();
            ToastUtils.showToast(getApplicationContext(), errorInfo);
        } else {
            // The stored password is encrypted with EncryptUtils. The same encrypted value, not
            // the plain one, is passed to FindChildActivity under "psw".
            PreferencesUtils.putString(getApplicationContext(),
                    AnswerLabels.UpdatePreferenceKeys.USER_NAME, phone);
            PreferencesUtils.putString(getApplicationContext(),
                    AnswerLabels.UpdatePreferenceKeys.PASSWORD, EncryptUtils.encrypt(password));
            PreferencesUtils.putString(getApplicationContext(),
                    AnswerLabels.UpdatePreferenceKeys.SESSION_ID, info.getSessionid());
            Intent intent = new Intent(ParentRegisterActivity.this,
                    FindChildActivity.class);
            intent.putExtra("user_name", phone);
            intent.putExtra("psw", EncryptUtils.encrypt(password));
            intent.putExtra("sessionId", info.getSessionid());
            intent.putExtra("pid", info.getPid());
            startActivity(intent);
        }
    }

    /*
     * 短信倒计时控件
     */
    private void initCountDownTimer() {
        // 60000 ms in total, with a tick every 1000 ms. onTick shows whole seconds left through
        // integer division: 42350 ms remaining shows 42.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                fetchCodeButton.setText(getString(R.string.down_time_count,
                                millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                fetchCodeButton.setEnabled(true);
                fetchCodeButton.setText(R.string.get_check_code);
            }
        };
    }

    /*
     * 为显示客服电话对话框
     */
    private void showCallDialog() {
        CommonDialog.Builder2 builder = new CommonDialog.Builder2(this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.is_call_telephone));
        builder.setNegativeButton(R.string.no,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // ACTION_DIAL opens the dialer with the service number filled in; the user still places
        // the call.
        builder.setPositiveButton(R.string.yes,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用intent启动拨打电话 telephone为客服电话
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + getString(R.string.telephone)));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        // Back and outside taps are disabled, so only the two buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

    }

    /*
     * 验证基本输入
     */
    private boolean validateInput(String name, String phone, String code, String psw, String cpsw) {
        // Checks run in order and only the first failure is reported. The password must be 6 to 20
        // characters inclusive and equal to the confirmation. Example: with name, phone and code
        // filled, the password "abc12" stops at the length check (5 < 6) before the match is
        // compared.
        boolean result = false;
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(getApplicationContext(), R.string.name_blank);
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getApplicationContext(), R.string.phone_blank);
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(getApplicationContext(), R.string.code_blank);
        } else if (psw.length() < 6 || psw.length() > 20) {//密码验证
            Toast.makeText(getApplicationContext(), R.string.password_length_error, Toast.LENGTH_SHORT).show();
        } else if (!psw.equals(cpsw)) {
            Toast.makeText(getApplicationContext(), R.string.confirm_psw_not_same, Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks and onFinish from touching the button after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 更新推送信息
     */
    public void refreshPushToken() {
        // Disables push, re-enables it after one second, and after five seconds sends the device
        // token to the server if the user is logged in and a real token has arrived. Both delayed
        // tasks share one Handler bound to the calling thread's looper.
        com.umeng.message.PushAgent.getInstance(getApplicationContext()).disable(ParentsApplication.mDisableCallback);
        /* 先休眠一段时间，等待Token回调 */
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    /* 打开推送 */
                PushAgent.getInstance(getApplicationContext()).enable(ParentsApplication.mEnableCallback);
            }
        }, 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    /* 未登陆不能更新Token信息 */
                if (MainConstants.isLogin()
                        && !"DEVICE_TOKEN_IS_NULL".equals(MainConstants.getDeviceToken(getApplicationContext()))) {
                    UpdateDeviceTokenInput input = new UpdateDeviceTokenInput();
                    input.devicetoken = MainConstants.getDeviceToken(getApplicationContext());
                    input.description = "";
                    WebService.get()
                            .updateDevice(input.toMap())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<StatusCode>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(StatusCode o) {
                                    handleTokenResponse(o);
                                }

                                private void handleTokenResponse(StatusCode result) {
                                    if (result != null
                                            && result.getRetcode() != 0) {
                                    }
                                }
                            });

                }
            }
        }, 1000 * 5);
    }

}
