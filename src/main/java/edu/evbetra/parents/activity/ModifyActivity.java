/*
 * Lets a parent change either their name or their phone number, with the mode taken from the
 * "action" intent extra and shared by every method through modifyType. In name mode, confirming
 * goes straight to modifyInfo. In phone mode, typing an 11th character runs checkPhoneRegistered,
 * which enables or disables the get-code button. requestSmsCode then sends a code and starts a
 * 60-second countdown, and confirming runs verifySmsCode, which calls modifyInfo only after the
 * server accepts the code. modifyInfo submits the value, updates local storage or in-memory state,
 * and finishes with a result extra keyed by the mode.
 */
package edu.evbetra.parents.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.R;
import edu.evbetra.library.AnswerLabels;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.SignUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.UserNameCheckInput;
import edu.evbetra.main.model.UserNameCheckResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.CheckSmsInput;
import edu.evbetra.parents.model.ModifyInfoInput;
import edu.evbetra.parents.model.SmsCodeInput;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.view.dialog.CommonDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 修改用户信息：名字等
 */
public class ModifyActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * "name" selects name editing; any other value gets the phone layout and SMS flow. The same
     * string is sent as the modification type and used as the result extra key.
     */
    private String modifyType;
    private EditText modifyEdit;
    private EditText checkCodeEdit;
    private TextView getCodeButton;
    private ImageView deleteImage;
    /**
     * Created once in setContentView, started only after a successful SMS request, and cancelled
     * in onDestroy.
     */
    private CountDownTimer countDownTimer;
    private View autoPhoneView;
    private View dividingView;
    private TextView phoneNumberView;

    @Override
    protected int getContentLayout() {
        return R.layout.parents_activity_modify;
    }

    @Override
    protected void initData() {
        // setContentView and setHeader both branch on this value, so it has to be set before
        // either of them runs.
        modifyType = getIntent().getStringExtra("action");
    }


    @Override
    protected void setContentView() {
        dividingView = findViewById(R.id.view_dividing);
        autoPhoneView = findViewById(R.id.auto_phone);
        // The auto-phone row and its divider show for every mode except "name".
        if ("name".equals(modifyType)){
            autoPhoneView.setVisibility(View.GONE);
            dividingView.setVisibility(View.GONE);
        } else {
            autoPhoneView.setVisibility(View.VISIBLE);
            dividingView.setVisibility(View.VISIBLE);
        }
        phoneNumberView = (TextView) findViewById(R.id.phone_number);
        phoneNumberView.setOnClickListener(this);
        deleteImage = (ImageView) findViewById(R.id.delete_input_text_img);
        deleteImage.setOnClickListener(this);
        modifyEdit = (EditText) findViewById(R.id.setting_modify_edit);
        modifyEdit.setFilters(new InputFilter[]{ParentsUtils.createEmojiFilter(this)});
        checkCodeEdit = (EditText) findViewById(R.id.phone_code_check_value);
        getCodeButton = (TextView) findViewById(R.id.phone_code_get);
        getCodeButton.setOnClickListener(this);
        // This watcher is attached in both modes and shows the clear icon only while the field has
        // text.
        modifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    deleteImage.setVisibility(View.VISIBLE);
                } else {
                    deleteImage.setVisibility(View.GONE);
                }
            }
        });
        if (modifyType.equals("name")) {
            modifyEdit.setHint(R.string.modify_name_hint);
            //最长10个字符
            InputFilter lengthFilter = new InputFilter.LengthFilter(10);
            modifyEdit.setFilters(new InputFilter[]{lengthFilter});
            // Name mode has no SMS step, so the whole verification-code row is hidden.
            findViewById(R.id.phone_code_check_view).setVisibility(View.GONE);
        } else {
            modifyEdit.setHint(R.string.modify_phone_hint);
            //设置最长11英文字符或者11数字
            InputFilter lengthFilter = new InputFilter.LengthFilter(11);
            modifyEdit.setFilters(new InputFilter[]{lengthFilter});
            modifyEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            modifyEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // For example, typing the 11th digit of "13800000000" fires the registration
                    // check; deleting one digit drops the length to 10 and takes the else branch,
                    // which turns the text black again.
                    if (s.length() == 11) {
                        showProgressDialog(R.string.checking);
                        // The number is sent with a fixed marker string in front of it, so the
                        // username the server checks is that marker plus the typed digits.
                        checkPhoneRegistered("4*#*_" + s.toString());
                    } else {
                        //为了解决修改颜色后再次输入恢复黑色
                        modifyEdit.setTextColor(getResources().getColor(R.color.yjyx_black));
                    }
                }
            });
            // Refocusing the field undoes the "already registered" state set by
            // checkPhoneRegistered: the text turns black again and the get-code button is
            // re-enabled.
            modifyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        modifyEdit.setTextColor(getResources().getColor(R.color.yjyx_black));
                        getCodeButton.setEnabled(true);
                    }
                }
            });
        }

        // Runs for 60000 ms and ticks every 1000 ms; onTick shows whole seconds by integer
        // division, so 42500 ms left shows 42.
        countDownTimer = new CountDownTimer(60000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(getString(R.string.down_time_count, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // Undoes the disable done in requestSmsCode so that a new code can be requested.
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.get_check_code);
            }
        };
    }

    @Override
    protected void setHeader() {
        // The text back control is hidden and the image back control is shown instead; the confirm
        // control is routed into onClick.
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        findViewById(R.id.parent_title_confirm).setOnClickListener(this);
        ImageView icon = (ImageView) findViewById(R.id.parent_title_back_img);
        icon.setVisibility(View.VISIBLE);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only "name" gets the name title; every other mode shows the phone title.
        String title = "name".equals(modifyType) ? getString(R.string.modify_name) : getString(R.string.phone);
        TextView text = (TextView) findViewById(R.id.parent_title_content);
        text.setText(title);
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from updating the button after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_title_back:
                finish();
                break;
            case R.id.delete_input_text_img:
                modifyEdit.setText("");
                break;
            case R.id.parent_title_confirm:
                // The trimmed value is what gets validated. In phone mode, the value finally
                // submitted is read from the field again, untrimmed, inside verifySmsCode.
                String editValue = modifyEdit.getText().toString().trim();
                if ("name".equals(modifyType)) {
                    if (TextUtils.isEmpty(editValue)) {
                        Toast.makeText(getApplicationContext(), R.string.name_blank, Toast.LENGTH_SHORT).show();
                    } else {
                        modifyInfo(editValue);
                    }
                } else {
                    // In phone mode, both the number and the code must be non-empty before the
                    // server is asked to verify anything.
                    String code = checkCodeEdit.getText().toString();
                    if (!TextUtils.isEmpty(editValue) && !TextUtils.isEmpty(code)) {
                        verifySmsCode(editValue, code);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.check_code_before, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.phone_number:
                // The dialog cannot be cancelled by touching outside it or by pressing back, so
                // only its two buttons close it.
                CommonDialog.Builder2 builder = new CommonDialog.Builder2(this);
                builder.setTitle("");
                builder.setMessage(getString(R.string.is_call_telephone));
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number from the telephone string
                        // resource filled in; it does not place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.telephone)));
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
                break;
            case R.id.phone_code_get:
                // The raw, untrimmed text is used here, so any space makes isValidPhone reject it.
                String phoneValue = modifyEdit.getText().toString();
                if (TextUtils.isEmpty(phoneValue)) {
                    Toast.makeText(getApplicationContext(), R.string.phone_none, Toast.LENGTH_SHORT).show();
                } else if (!isValidPhone(phoneValue)) {
                    Toast.makeText(getApplicationContext(), R.string.phone_number_check_error, Toast.LENGTH_SHORT).show();
                } else {
                    SmsCodeInput smsCodeInput = new SmsCodeInput();//修改手机号
                    smsCodeInput.target = phoneValue;
                    // The signature covers the phone number wrapped in fixed text on both sides.
                    // The stype matches the one in verifySmsCode so the request and the check
                    // refer to the same code purpose.
                    smsCodeInput.sign = SignUtils.sign("<SMS_SIGN_PREFIX>" + phoneValue + "<SMS_SIGN_SUFFIX>");
                    smsCodeInput.stype = "MPASSWDCHG";
                    requestSmsCode(smsCodeInput);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求短信验证码
     *
     * @param  smsCodeInput
     */
    private void requestSmsCode(SmsCodeInput smsCodeInput) {
        // Every callback path dismisses this progress dialog before it does anything else.
        showProgressDialog(R.string.loading);
        WebService.get().sendSmsCode(smsCodeInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.get_check_code_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(StatusCode result) {
                        dismissProgressDialog();
                        // A nonzero retcode means the request failed, and the server's own message
                        // is shown to the user.
                        if (result.getRetcode() != 0) {
                            Toast.makeText(getApplicationContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            // The button stays disabled until the timer's onFinish runs or the
                            // phone field regains focus.
                            getCodeButton.setEnabled(false);
                            countDownTimer.start();
                        }
                    }
                });
    }


    /**
     * 检验手机号是否已被注册
     * @param  phoneNumber
     */
    private void checkPhoneRegistered(String phoneNumber) {
        // The username sent here is the marked number built in afterTextChanged, not the bare
        // digits.
        UserNameCheckInput input = new UserNameCheckInput();
        input.username = phoneNumber;
        showProgressDialog(R.string.loading);
        WebService.get().checkUserName(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserNameCheckResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        // On a network error the button is left enabled, so a failed check does
                        // not stop the user from requesting a code.
                        getCodeButton.setEnabled(true);
                    }

                    @Override
                    public void onNext(UserNameCheckResponse result) {
                        dismissProgressDialog();
                        // A nonzero retcode changes nothing, so the button and the text colour
                        // keep their current state.
                        if (result.retcode == 0) {
                            if (result.exist == 1) {
                                //手机号已经注册
                                modifyEdit.setTextColor(Color.RED);
                                getCodeButton.setEnabled(false);
                                Toast.makeText(getApplicationContext(), R.string.phone_has_been_register, Toast.LENGTH_SHORT).show();
                            } else {
                                //手机号还未注册
                                getCodeButton.setEnabled(true);
                            }
                        }
                    }
                });
    }


    /**
     * 校验验证码
     * @param  code
     */
    private void verifySmsCode(String phone, String code) {
        // target and stype must match what requestSmsCode sent for the server to accept the code.
        CheckSmsInput input = new CheckSmsInput();
        input.target = phone;
        input.code = code;
        input.stype = "MPASSWDCHG";
        showProgressDialog(R.string.loading);
        WebService.get().checkSmsCode(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.check_code_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(StatusCode result) {
                        dismissProgressDialog();
                        // Whether the code was rejected or the call failed, the user sees the same
                        // message. Only on success does the flow move on to submitting the new
                        // phone number.
                        if (result.getRetcode() != 0) {
                            Toast.makeText(getApplicationContext(), R.string.check_code_error, Toast.LENGTH_SHORT).show();
                        } else {
                            //校验成功，直接提交信息修改
                            modifyInfo(modifyEdit.getText().toString());
                        }
                    }
                });
    }

    /**
     * Requires exactly 11 ASCII digits and nothing else: "13800138000" passes, while "1380013800"
     * (10 digits) and "+8613800138000" fail. The pattern is compiled again on each call.
     */
    private boolean isValidPhone(String phone) {
        String regex = "^[\\d]{11}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    //提交修改项
    private void modifyInfo(final String modifyValue) {
        // pid comes from the parent info held in MainConstants; value is either the new name or
        // the new phone number, depending on the mode.
        ModifyInfoInput input = new ModifyInfoInput();
        input.action = "modify";
        input.type = modifyType;
        input.value = modifyValue;
        input.pid = MainConstants.getParentInfo().getPid();
        showProgressDialog(R.string.loading);
        WebService.get().modifySetting(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.modify_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(StatusCode result) {
                        dismissProgressDialog();
                        if (result.getRetcode() != 0) {
                            Toast.makeText(getApplicationContext(), R.string.modify_fail, Toast.LENGTH_SHORT).show();
                        } else {
                            // This local hides the parameter, so what gets stored and returned is
                            // the field's current text rather than the value that was submitted.
                            String modifyValue = modifyEdit.getText().toString();
                            //修改本地存储的数据
                            if ("phone".equals(modifyType)) {
                                PreferencesUtils.putString(getApplicationContext(), AnswerLabels.UpdatePreferenceKeys.phoneKey, modifyValue);
                            } else{
                                MainConstants.getParentInfo().setName(modifyValue);
                            }
                            // RESULT_FIRST_USER with an extra keyed by the mode lets the caller
                            // read the new value under "name" or "phone".
                            setResult(RESULT_FIRST_USER, new Intent().putExtra(modifyType, modifyValue));
                            finish();
                        }
                    }
                });
    }
}
