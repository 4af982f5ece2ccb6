/*
 * Runs a two-step password recovery screen, where the step comes from the intent's step extra (0
 * when absent). In step 0 the user types an account name. checkUser asks the server for the
 * account's phone and, on success, starts a new instance of this same activity with step 1, the
 * name and the phone. In step 1 the input row is hidden, a label shows the phone with part of it
 * coloured, and the button calls verifyCode. On success verifyCode opens ResetPasswordActivity and
 * finishes this screen.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.common.StatusCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FindPasswordActivity extends BaseActivity2 implements View.OnClickListener {
    private TextView userNameLabel;
    private EditText userNameInput;
    private View inputView;
    private Button confirmButton;

    private int step;
    /**
     * Set to 2 in setContentView, so every step-0 lookup gets the fixed prefix added.
     */
    private int prefixMode;
    private String userName;

    /**
     * Built only in step 1; it stays null in step 0.
     */
    private SpannableString phoneLabelText;
    private String phone;

    private void checkUser(String userName) {
        showProgressDialog(R.string.loading);

        WebService.get()
                .getUserPhone(userName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The progress dialog is dismissed on both the error and the result path,
                        // so it never stays on screen after a reply.
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.find_password_check_user_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        dismissProgressDialog();

                        if (statusCode.getRetcode() != 0) {
                            Toast.makeText(getApplicationContext(), R.string.find_password_check_user_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            // This step-0 instance is not finished, so going back from step 1
                            // returns to the name entry.
                            Intent intent = new Intent(FindPasswordActivity.this, FindPasswordActivity.class);
                            intent.putExtra("username", userName);
                            intent.putExtra("phone", statusCode.getPhone());
                            intent.putExtra("step", 1);
                            startActivity(intent);
                        }
                    }
                });
    }

    private void verifyCode(String checkCode) {
        showProgressDialog(R.string.loading);

        WebService.get()
                .sendResetPasswordSms(checkCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.get_check_code_error);
                    }

                    @Override
                    public void onNext(StatusCode statusCode) {
                        dismissProgressDialog();

                        if (statusCode.getRetcode() != 0) {
                            // The server's own message is shown when the request is refused.
                            ToastUtils.showToast(getApplicationContext(), statusCode.getMsg());
                        } else {
                            Intent intent = new Intent(FindPasswordActivity.this, ResetPasswordActivity.class);
                            intent.putExtra("username", userName);
                            startActivity(intent);
                            // Only this step-1 screen is finished; the step-0 instance started
                            // earlier is still below it.
                            FindPasswordActivity.this.finish();
                        }
                    }
                });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_find_password;
    }

    @Override
    protected void initData() {
        // Steps other than 0 and 1 make the confirm button do nothing.
        step = getIntent().getIntExtra("step", 0);

        if (1 == step) {
            phone = getIntent().getStringExtra("phone");
            phoneLabelText = new SpannableString(getString(R.string.find_password_phone_label, phone));
            // Colours characters 9 to 19 (the end index 20 is exclusive). The formatted label must
            // be at least 20 characters long, or setSpan throws IndexOutOfBoundsException.
            phoneLabelText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.reset_paw_phone)), 9, 20, 0);
            userName = getIntent().getStringExtra("username");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_password_confirm:
                switch (step) {
                    case 0:
                        String input = userNameInput.getText().toString();

                        if (!TextUtils.isEmpty(input)) {
                            // With prefixMode 2, the fixed prefix is joined in front of the typed
                            // name before the lookup.
                            checkUser((prefixMode == 2 ? "4*#*_" : "") + input);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.find_password_user_blank, Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 1:
                        // Passes the user name received from step 0, not typed text; the step-1
                        // input row is hidden.
                        verifyCode(userName);
                        break;
                }
                break;
        }
    }

    @Override
    protected void setContentView() {
        userNameLabel = (TextView) findViewById(R.id.find_password_user_name_label);

        // The phone label is made visible only in step 1.
        if (step == 1) {
            userNameLabel.setVisibility(View.VISIBLE);
        }

        userNameInput = (EditText) findViewById(R.id.find_password_user_name);
        InputFilter emojiFilter = new InputFilter() {
            Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|"
                            + "[\ud83d\udc00-\ud83d\udfff]|"
                            + "[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Checks only the inserted text (source), not what is already in the field.
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    Toast.makeText(FindPasswordActivity.this, R.string.forbid_input_emoji, Toast.LENGTH_SHORT).show();
                    // Returning an empty string drops the whole insertion, including any
                    // non-matching characters pasted with it.
                    return "";
                }

                // Returning null accepts the insertion unchanged.
                return null;
            }
        };
        // setFilters replaces any filters already on the field, such as a length limit set in the
        // layout.
        userNameInput.setFilters(new InputFilter[] { emojiFilter });

        inputView = findViewById(R.id.view_input);

        confirmButton = (Button) findViewById(R.id.find_password_confirm);
        confirmButton.setOnClickListener(this);

        prefixMode = 2;
        // In step 0 phoneLabelText is still null at this point.
        userNameLabel.setText(phoneLabelText);

        // Step 1 needs no typed input, so the input row is hidden and the button gets the code
        // label.
        if (1 == step) {
            inputView.setVisibility(View.GONE);
            confirmButton.setText(R.string.find_password_button_code_find);
        } else {
            confirmButton.setText(R.string.confirm);
        }
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);

        ImageView backImage = (ImageView) findViewById(R.id.parent_title_back_img);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPasswordActivity.this.finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.parent_title_content);

        // The title follows the step: the check-code title for step 1, the account title
        // otherwise.
        if (1 == step) {
            tvTitle.setText(R.string.check_code);
        } else {
            tvTitle.setText(R.string.input_account_number);
        }
    }
}
