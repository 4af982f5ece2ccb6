/*
 * Lets a user finish resetting a password with an SMS code. It reads the account name from the
 * launching Intent, shows it highlighted in a label, and starts a 60-second countdown that keeps
 * the resend link disabled. Tapping resend asks the server for a new code and restarts the
 * countdown on success. Tapping confirm checks the code and both password fields locally before
 * sending them to the server. A successful reset shows a toast and, one second later, opens the
 * login screen and closes this one.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.R;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.activity.LoginActivity;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ResetPassWordInput;
import edu.evbetra.parents.model.common.StatusCode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ResetPasswordActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Account name from the Intent extra "username"; it fills the highlighted label and is passed
     * as the phone argument of both server calls.
     */
    private String username;
    private TextView usernameLabel;
    private EditText smsCodeInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button confirmButton;
    private TextView errorLabel;
    private TextView resendCodeView;
    /**
     * Created and first started in setContentView, restarted after each successful resend, and
     * cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void initData() {
        username = getIntent().getStringExtra("username");
    }

    @Override
    protected void setContentView() {
        usernameLabel = (TextView) findViewById(R.id.reset_password_user_name_label);
        String showName = username;

        // This relies on initData having set username; a missing extra gives null and fails here.
        // Only an underscore at index 4 strips the prefix: "abcd_xyz" becomes "xyz", while
        // "ab_xyz" or a name without an underscore is shown whole.
        int index = username.indexOf("_");
        if (index == 4) {
            showName = username.substring(index + 1);
        }
        SpannableString spannableString = new SpannableString(getString(R.string.reset_password_new_password_label, showName));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.reset_passwd));
        // The colour span assumes the formatted label puts the name at character 6 and covers
        // showName.length() characters from there, so a 5-character name is coloured over 6 to 11.
        int start = 6;
        int end = start + showName.length();
        spannableString.setSpan(colorSpan, start, end, 0);
        usernameLabel.setText(spannableString);

        smsCodeInput = (EditText) findViewById(R.id.reset_password_user_name);
        newPasswordInput = (EditText) findViewById(R.id.reset_password_new_password);
        // The listener is registered before confirmButton is looked up below; this works because
        // it only runs on a later focus change, after setup has finished.
        newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the lower bound is checked here; the upper bound of 20 is enforced on
                // confirm. Regaining focus re-enables the button and clears the red text, whatever
                // the field holds.
                if (!hasFocus) {
                    //失去焦点时，判断数据是否合法，如不合法，提示输入框底颜色为红色并使确定按钮失效
                    String userName = newPasswordInput.getText().toString();
                    if (userName.length() < 6) {
                        newPasswordInput.setTextColor(Color.RED);
                        confirmButton.setEnabled(false);
                        confirmButton.setBackgroundColor(getResources().getColor(R.color.yjyx_gray));
                        Toast.makeText(getApplicationContext(), R.string.password_length_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    newPasswordInput.setTextColor(getResources().getColor(R.color.yjyx_black));
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.drawable.ic_login_btn_clicked);
                }
            }
        });
        confirmPasswordInput = (EditText) findViewById(R.id.reset_password_new_password_confirm);
        confirmButton = (Button) findViewById(R.id.reset_password_confirm);
        errorLabel = (TextView) findViewById(R.id.reset_password_code_error);

        resendCodeView = (TextView) findViewById(R.id.reset_password_code_resend);
        resendCodeView.setEnabled(false);
        resendCodeView.setOnClickListener(this);

        confirmButton.setOnClickListener(this);
        // Runs for 60000 ms with a tick every 1000 ms; the seconds use integer division, so 59999
        // ms left shows 59.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                resendCodeView.setText(getString(R.string.find_password_resend_code)
                        + getString(R.string.down_time_count, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                resendCodeView.setEnabled(true);
                resendCodeView.setText(R.string.find_password_resend_code);
                resendCodeView.setTextColor(getResources().getColor(R.color.yjyx_green));
            }
        };
        // The resend link was disabled above and only onFinish enables it, so it stays unusable
        // for the first minute after the screen opens.
        countDownTimer.start();
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.parent_title_content);
        title.setText(R.string.reset_password_title);
        ImageView backIv = (ImageView) findViewById(R.id.parent_title_back_img);
        backIv.setVisibility(View.VISIBLE);
        backIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 调用后台接口重新发送验证码
     */

    private void sendCheckCode(String phone) {
        // The request runs on the IO scheduler and its result arrives on the main thread, so the
        // callbacks can touch views directly. The dialog is dismissed in onError or handleStatus,
        // not in onCompleted.
        showProgressDialog(R.string.loading);
        WebService.get().sendResetPasswordSms(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(),
                                R.string.get_check_code_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        handleStatus(statusCode);
                    }

                    private void handleStatus(StatusCode statusCode) {
                        dismissProgressDialog();
                        // A null body and a non-zero retcode are both reported in errorLabel; only
                        // retcode 0 counts as sent, which restarts the countdown and greys the
                        // link again.
                        if (statusCode == null) {
                            errorLabel.setText(R.string.get_check_code_error);
                        } else if (statusCode.getRetcode() != 0) {
                            errorLabel.setText(statusCode.getMsg());
                        } else {
                            countDownTimer.start();
                            resendCodeView.setEnabled(false);
                            resendCodeView.setTextColor(getResources().getColor(R.color.yjyx_black));
                            errorLabel.setText("");
                        }
                    }
                });
    }

    /**
     * 调用后台接口重置登录密码
     */

    private void resetPassword(String phone, String smsCode, String newPass) {
        // Sends the account name, SMS code and new password as a map built by ResetPassWordInput,
        // scheduled the same way as sendCheckCode.
        showProgressDialog(R.string.resetting);
        ResetPassWordInput resetPassWordInput = new ResetPassWordInput();
        resetPassWordInput.username = phone;
        resetPassWordInput.smscode = smsCode;
        resetPassWordInput.password = newPass;
        WebService.get().changePassword(resetPassWordInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        // Unlike sendCheckCode, a failed request is reported in errorLabel rather
                        // than as a toast.
                        errorLabel.setText(R.string.find_password_new_password_failed);
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        handleStatus(statusCode);
                    }

                    private void handleStatus(StatusCode statusCode) {
                        dismissProgressDialog();
                        if (statusCode == null) {
                            errorLabel.setText(R.string.find_password_new_password_failed);
                        } else if (statusCode.getRetcode() != 0) {
                            errorLabel.setText(statusCode.getMsg());
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.reset_password_success, Toast.LENGTH_SHORT).show();
                            // The Handler is made on the main thread, where results are observed,
                            // so the login screen opens one second after the success toast.
                            // Finishing this activity keeps back navigation from returning to it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent loginIntent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                                    startActivity(loginIntent);
                                    ResetPasswordActivity.this.finish();
                                }
                            }, 1000);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_password_code_resend:
                errorLabel.setText("");
                // The account name is sent as the phone number for the new code.
                sendCheckCode(username);
                break;
            case R.id.reset_password_confirm:
                errorLabel.setText("");
                String newPassword = newPasswordInput.getText().toString();
                String newPasswordConfim = confirmPasswordInput.getText().toString();
                String smsCode = smsCodeInput.getText().toString();

                // Checks stop at the first failure: empty fields, then length 6 to 20, then
                // equality. For example, "abc12" in both password fields fails on length before
                // they are compared.
                if (TextUtils.isEmpty(newPassword)
                        || TextUtils.isEmpty(newPasswordConfim)
                        || TextUtils.isEmpty(smsCode)) {
                    Toast.makeText(getApplicationContext(), R.string.reset_password_null_label, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (newPassword.length() < 6 || newPassword.length() > 20) {
                    Toast.makeText(getApplicationContext(), R.string.password_length_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!newPassword.equals(newPasswordConfim)) {
                    errorLabel.setText(R.string.reset_password_notequal_label);
                    return;
                }
                resetPassword(username, smsCode, newPassword);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks and onFinish, so they no longer update the resend view
        // once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
