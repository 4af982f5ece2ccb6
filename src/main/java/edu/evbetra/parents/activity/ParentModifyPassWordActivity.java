/*
 * Lets a parent change their account password. The header's confirm button calls onClick, which
 * checks the three fields locally and hands the old and new passwords to modifyPassword for a
 * server call. While the user types, focus listeners on the new and confirm fields give early
 * warnings using the same length and equality rules. On success the stored session is cleared, the
 * user is sent to LoginActivity to sign in again, and this screen finishes with result code 1.
 * onClick relies on the fields that setContentView looks up.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import edu.evbetra.R;
import edu.evbetra.library.AnswerLabels.UpdatePreferenceKeys;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.activity.LoginActivity;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ParentModifyPswInput;
import edu.evbetra.parents.model.common.StatusCode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentModifyPassWordActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Looked up in setContentView; onClick and both focus listeners read them.
     */
    private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;

    @Override
    protected int getContentLayout() {
        return R.layout.parents_activity_modify_psw;
    }

    @Override
    protected void initData() {

    }



    @Override
    public void onClick(View v) {
        // Only the header confirm button is routed here; setHeader registers it.
        switch (v.getId()) {
            case R.id.parent_title_confirm:
                String oldPasswordStr = oldPasswordEdit.getText().toString().trim();
                String newPasswordStr = newPasswordEdit.getText().toString().trim();
                String confirmPasswordStr = confirmPasswordEdit.getText().toString().trim();
                // The checks run in this order and stop at the first failure, so the user sees one
                // toast at a time: empty new password, bad length, empty old password, unchanged
                // password, mismatched confirmation.
                if (TextUtils.isEmpty(newPasswordStr)) {
                    Toast.makeText(getApplicationContext(), R.string.input_new_password, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Accepts 6 to 20 characters after trimming: "abc12" (5) and any 21-character
                // string are rejected, and "abc123" passes. The length > 0 part never decides
                // anything here because empty input was already caught.
                if (((newPasswordStr.length() < 6) && (newPasswordStr.length() > 0)) || newPasswordStr.length() > 20) {
                    Toast.makeText(getApplicationContext(), R.string.password_length_error, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(oldPasswordStr)) {
                    Toast.makeText(getApplicationContext(), R.string.old_password_null, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Compared after trimming, so "pass12 " as old and "pass12" as new count as equal.
                if (oldPasswordStr.equals(newPasswordStr)) {
                    Toast.makeText(getApplicationContext(), R.string.newpsw_equals_oldpsw, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!newPasswordStr.equals(confirmPasswordStr)) {
                    Toast.makeText(getApplicationContext(), R.string.password_not_consistent, Toast.LENGTH_SHORT).show();
                    break;
                }
                // The request is built from the raw field text rather than the trimmed strings
                // checked above, so surrounding spaces are sent as typed.
                ParentModifyPswInput ui = new ParentModifyPswInput();
                ui.oldpassword=oldPasswordEdit.getText().toString();
                ui.newpassword=newPasswordEdit.getText().toString();
                modifyPassword(ui);
                break;
            default:
                break;
        }

    }

    /**
     * Runs changePassword on an IO thread and delivers the result on the main thread, where it may
     * touch views and start activities. The progress dialog is closed in handleModifyResult or in
     * onError; onCompleted does nothing.
     */
    private void modifyPassword(ParentModifyPswInput ui) {
        showProgressDialog(R.string.loading);
        WebService.get().changePassword(ui.toMap())

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    private void handleModifyResult(StatusCode statusCode) {
                        dismissProgressDialog();
                        // A nonzero retcode is a server-side rejection, and its message is shown
                        // as is; zero means the password changed.
                        if (statusCode.getRetcode() != 0) {
                            ToastUtils.showToast(getApplicationContext(), statusCode.getMsg());
                        } else {
                            ToastUtils.showToast(getApplicationContext(), R.string.reset_psw_success);
                            Intent intent = new Intent(ParentModifyPassWordActivity.this, LoginActivity.class);
                            // Clearing both the stored session key and the in-memory SESSIONID
                            // drops the old session before the login screen opens.
                            PreferencesUtils.putString(getApplicationContext(), UpdatePreferenceKeys.SESSION_KEY, "");
                            MainConstants.SESSIONID = "";
                            setResult(1);
                            startActivity(intent);
                            ParentModifyPassWordActivity.this.finish();
                        }

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleModifyResult((StatusCode) o);
                    }
                });
    }

    @Override
    protected void setContentView() {
        oldPasswordEdit = (EditText) this.findViewById(R.id.old_password_edittext);
        newPasswordEdit = (EditText) this.findViewById(R.id.new_password_edittext);
        newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks only when the field loses focus and holds text. Red text marks a password
                // that is too short, too long or unchanged, and regaining focus restores the
                // normal color for editing.
                if (!hasFocus) {
                    int length = newPasswordEdit.getText().toString().trim().length();
                    if(length==0){
                        return;
                    }
                    if (((length < 6) && (length > 0)) || length > 20  ) {
                        newPasswordEdit.setTextColor(Color.RED);
                        Toast.makeText(getApplicationContext(), R.string.password_length_error, Toast.LENGTH_SHORT).show();
                    } else if (oldPasswordEdit.getText().toString().equals(newPasswordEdit.getText().toString())){
                        Toast.makeText(getApplicationContext(), R.string.newpsw_equals_oldpsw, Toast.LENGTH_SHORT).show();
                        newPasswordEdit.setTextColor(Color.RED);
                    }
                }else{
                    newPasswordEdit.setTextColor(getResources().getColor(R.color.yjyx_black));
                }
            }
        });
        confirmPasswordEdit = (EditText) this.findViewById(R.id.confirm_password);
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Warns on leaving the confirm field only when it holds text that differs from the
                // new password after trimming. It blocks nothing; onClick repeats the check.
                if (!hasFocus) {
                    String confirm = newPasswordEdit.getText().toString().trim();
                    String newPassword = confirmPasswordEdit.getText().toString().trim();
                    if (!confirm.equals(newPassword) && newPassword.length()>0) {
                        Toast.makeText(getApplicationContext(), R.string.password_not_consistent, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.parent_reset_psw);
        // Makes the confirm button visible and routes its clicks to this activity's onClick.
        TextView confirm = (TextView) findViewById(R.id.parent_title_confirm);
        confirm.setVisibility(View.VISIBLE);
        confirm.setText(R.string.confirm);
        confirm.setOnClickListener(this);

    }
}
