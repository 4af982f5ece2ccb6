/*
 * Runs a parent sign-up screen: it reads a child record passed as JSON in the launching intent,
 * loads a relation list from the server into a grid, and collects name, password, phone and an SMS
 * code. The get-code button first asks the server whether the phone is already a user, and only
 * requests an SMS code when it is not; a 60-second timer then keeps that button disabled.
 * Submitting validates the form, builds the registration input, then chains an SMS-code check and
 * the registration call; on success it stores credentials and opens the splash screen. Relation
 * choice is shared state: the adapter's checkbox clicks and the custom-relation button write the
 * relation text and code fields that submit later reads.
 */
package edu.evbetra.parents.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;

import edu.evbetra.ParentsApplication;
import edu.evbetra.R;
import edu.evbetra.library.config.UpdatePreferenceKeys;
import edu.evbetra.library.utils.EncryptUtils;
import edu.evbetra.library.utils.ExtendUtils;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.SignUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.InnerGridView;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.activity.SplashActivity;
import edu.evbetra.main.model.UpdateDeviceTokenInput;
import edu.evbetra.main.model.UserNameCheckInput;
import edu.evbetra.main.model.UserNameCheckResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.CheckSmsInput;
import edu.evbetra.parents.model.RegisterInput;
import edu.evbetra.parents.model.RelationListInfo;
import edu.evbetra.parents.model.SmsCodeInput;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.model.parents.ChildCodeCheckInfo;
import edu.evbetra.parents.model.parents.RegisterInfo;
import edu.evbetra.parents.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RegisterActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Created in initData, started only after the server accepts an SMS request, and cancelled in
     * onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * Parsed from the "childinfo" intent extra in initData, or left as an empty object when the
     * extra is empty; it supplies cid and code to the registration input and the child and school
     * names shown in hints and the title.
     */
    private ChildCodeCheckInfo childCodeCheckInfo;

    private EditText nameEt;
    private EditText phoneEt;
    private EditText relationEt;
    private EditText pswEt;
    private EditText confirmPswEt;
    private EditText phoneCheckCode;
    private TextView getCodeButton;
    private Button confirmButton;

    /**
     * Built by submit only after validation passes; the success branch of verifyCodeAndRegister
     * sends this field, so it must be assigned before that call.
     */
    private RegisterInput registerInput;

    /**
     * Created once in setContentView and reused for every lookup; checkPhoneRegistered only
     * rewrites its username before each request.
     */
    private UserNameCheckInput userNameCheckInput;

    /**
     * Raw password copied in submit; handleRegisterResult stores only its encrypted form.
     */
    private String password;
    /**
     * Set by submit from the phone field and saved as the stored username after a successful
     * registration.
     */
    private String phone;
    private String relation;
    /**
     * Last number the server reported as already registered, so a repeat blur on the same text can
     * warn without another request.
     */
    private String registeredPhone;

    private TextView tvRelation;//自定义关系  xxx+妈妈

    /**
     * The same list instance is handed to the adapter, so adding or replacing entries here changes
     * what the grid shows after a refresh; the last element is always the custom "other" slot.
     */
    private List<String> relations = new ArrayList<String>();
    private InnerGridView relationList;//关系 选择
    private RelationAdapter relationAdapter;
    private View ortherRelationView;
    private EditText inputRelation;
    private Button confirmRelationButton;
    /**
     * Holds at most one entry, because each checkbox click clears the map before putting; it is
     * keyed by grid position so getView can restore check state on recycled views.
     */
    private Map<Integer, String> checkedRelations = new HashMap<Integer, String>();//选中的关系
    /**
     * Stays -1 until a relation is tapped; validateInput rejects -1, a normal entry sets its grid
     * position, and the last (custom) entry sets 99.
     */
    private int relationCode = -1;//关系编码

    /**
     * A non-zero retcode shows the server message, or a generic failure text when that message is
     * empty. A zero retcode persists the phone, the encrypted password and the session id, then
     * opens the splash screen.
     */
    private void handleRegisterResult(RegisterInfo registerInfo) {
        if (registerInfo.getRetcode() != 0) {
            Toast.makeText(getApplicationContext(), TextUtils.isEmpty(registerInfo.getMsg()) ? getString(R.string.register_fail) : registerInfo.getMsg(), Toast.LENGTH_SHORT).show();
        } else {
            PreferencesUtils.putString(getApplicationContext(), UpdatePreferenceKeys.KEY_USERNAME, phone);
            String realpassword = EncryptUtils.encrypt(password);
            PreferencesUtils.putString(getApplicationContext(), UpdatePreferenceKeys.KEY_PASSWORD, realpassword);
            PreferencesUtils.putString(getApplicationContext(), UpdatePreferenceKeys.KEY_SESSION_ID, registerInfo.getSessionid());
            //跳转主页
            startActivity(new Intent(this, SplashActivity.class));
            // Finishing removes the form, so back navigation from the next screen does not return
            // to an already submitted registration.
            this.finish();
        }
    }

    /**
     * Reached only from checkPhoneRegistered with type 2 after the server reports the number as
     * unused; an empty phone only shows a toast.
     */
    private void requestSmsCode(final String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.phone_blank, Toast.LENGTH_SHORT).show();
        } else {
            SmsCodeInput smsCodeInput = new SmsCodeInput();
            smsCodeInput.target = phone;
            // The signature is computed over the phone wrapped in fixed affixes, so it has to be
            // rebuilt for each number.
            smsCodeInput.sign = SignUtils.sign("SIGN_PREFIX_" + phone + "_SIGN_SUFFIX");
            smsCodeInput.stype = "MREGISTER";
            // Work runs on the IO scheduler and results arrive on the main thread, which lets the
            // callbacks touch views and the timer directly.
            WebService.get().sendSmsCode(smsCodeInput.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(getApplicationContext(), R.string.get_check_code_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(Object o) {
                    handleSmsResult((StatusCode) o);
                }

                private void handleSmsResult(StatusCode statusCode) {
                    if (0 != statusCode.getRetcode()) {// 失败
                        Toast.makeText(getApplicationContext(), statusCode.getMsg(), Toast.LENGTH_SHORT).show();
                    } else {// 成功
                        // The button stays disabled until the timer's onFinish re-enables it 60
                        // seconds later.
                        getCodeButton.setEnabled(false);
                        countDownTimer.start();
                    }
                }
            });
        }
    }

    /**
     * Type 1 comes from the phone field losing focus and only checks; type 2 comes from the
     * get-code button and also requests the SMS code when the number is free.
     */
    private void checkPhoneRegistered(final String phone, final int type) {
        // The lookup name is the phone with a fixed marker prepended; the same prefix is used for
        // both call types.
        userNameCheckInput.username = "4*#*_" + phone;
        WebService.get().checkUserName(userNameCheckInput.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Errors dismiss the progress dialog in both modes, but only type 2 tells the
                // user, so a failed background check on blur is silent.
                dismissProgressDialog();
                if (type == 2) {
                    Toast.makeText(getApplicationContext(), R.string.get_check_code_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNext(Object o) {
                handleUserNameCheck((UserNameCheckResponse) o);
            }

            private void handleUserNameCheck(UserNameCheckResponse userNameCheckResponse) {
                dismissProgressDialog();
                if (userNameCheckResponse.retcode != 0) {
                    ToastUtils.showToast(getApplicationContext(), userNameCheckResponse.msg);
                } else {
                    // An existing number is painted red and remembered. For example, if the user
                    // enters a taken number and blurs, then blurs again without editing, the focus
                    // listener warns locally and sends no second request.
                    if (1 == userNameCheckResponse.exist) {
                        phoneEt.setTextColor(Color.RED);
                        registeredPhone = phoneEt.getText().toString();
                        Toast.makeText(getApplicationContext(), R.string.phone_has_been_register, Toast.LENGTH_SHORT).show();
                    }
                    // With type 2, a taken number stops here after the warning toast; only exist
                    // == 0 goes on to request an SMS code.
                    if (type == 2) {//请求验证码
                        if (userNameCheckResponse.exist == 0) {
                            requestSmsCode(phone);//请求获取验证码
                        }
                    }
                }
            }
        });
    }

    /**
     * The second argument is the code the user typed, passed in by submit. Two requests are
     * chained, and registration is sent only when the SMS check returns retcode 0.
     */
    private void verifyCodeAndRegister(final String phone, String checkCodeFromServer) {
        // An empty phone or code returns before any network call.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(checkCodeFromServer)) {
            Toast.makeText(getApplicationContext(), R.string.check_code_before, Toast.LENGTH_SHORT).show();
            return;
        }
        CheckSmsInput input = new CheckSmsInput();
        input.target = phone;
        input.code = checkCodeFromServer;
        input.stype = "MREGISTER";
        WebService.get().checkSmsCode(input.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getApplicationContext(), R.string.check_code_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object o) {
                handleCheckCodeResult((StatusCode) o);
            }

            private void handleCheckCodeResult(StatusCode checkSmsResult) {
                if (0 != checkSmsResult.getRetcode()) {// 失败
                    Toast.makeText(getApplicationContext(), R.string.check_code_error, Toast.LENGTH_SHORT).show();
                } else {// 成功
                    // Sends the registerInput that submit built just before starting this chain.
                    WebService.get().submitRegister(registerInput.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Toast.makeText(getApplicationContext(), R.string.register_fail, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onNext(Object o) {
                            onRegisterInfo((RegisterInfo) o);
                        }

                        private void onRegisterInfo(RegisterInfo registerInfo) {
                            handleRegisterResult(registerInfo);// 处理注册返回结果
                        }
                    });
                }
            }
        });
    }

    /**
     * 校验注册表单输入，不通过时提示并返回 false
     */
    private boolean validateInput(String name, String password, String relation, String phone, String code, int relationCode, String confirmPassword) {
        // Checks run in a fixed order and the first failure alone shows its toast. For example, a
        // five-character password reports a length error even when the confirmation also differs.
        // Passwords must be 6 to 20 characters inclusive, and both an empty relation text and an
        // unset relationCode give the relation-blank message.
        boolean checkResult = false;
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.name_blank, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.password_blank, Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6 || password.length() > 20) {
            Toast.makeText(getApplicationContext(), R.string.password_length_error, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(getApplicationContext(), R.string.password_not_consistent, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(relation)) {
            Toast.makeText(this, R.string.relation_blank, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, R.string.phone_blank, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.code_blank, Toast.LENGTH_SHORT).show();
        } else if (-1 == relationCode) {
            Toast.makeText(this, R.string.relation_blank, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(confirmPassword)) {
            ToastUtils.showToast(getApplicationContext(), R.string.confirm_psw_not_same);
        } else {
            checkResult = true;
        }
        return checkResult;
    }

    /**
     * Called once from initData, which shows the progress dialog right after; both callbacks
     * dismiss that dialog.
     */
    private void loadRelations() {
        WebService.get().getRelationList("relationlist").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.parent_fetch_relation_filed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Object o) {
                handleRelationList((RelationListInfo) o);
            }

            private void handleRelationList(RelationListInfo relationListInfo) {
                dismissProgressDialog();
                if (0 != relationListInfo.retcode) {// 失败
                    Toast.makeText(getApplicationContext(), R.string.parent_fetch_relation_filed, Toast.LENGTH_SHORT).show();
                }
                try {
                    // The server map is read by the string keys "0", "1" and so on up to size-1,
                    // so grid order follows the numeric keys; for example {"0":"A","1":"B"}
                    // becomes [A, B, other].
                    Map<String, String> map = (Map<String, String>) relationListInfo.data.relations;
                    for (int i = 0; i < map.size(); i++) {
                        relations.add(map.get(String.valueOf(i)));
                    }
                    String orther = getString(R.string.orther);
                    // The localized "other" entry is always appended last, because the adapter and
                    // the custom-relation button both treat the final position as the editable
                    // slot.
                    relations.add(orther);//自定义关系
                    // The adapter shares this list, so only a redraw notification is needed.
                    relationAdapter.refresh();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The dialog cannot be closed by touching outside it or pressing back, so the user must pick
     * yes or no.
     */
    private void showCallServiceDialog() {
        CommonDialog.Builder2 builder2 = new CommonDialog.Builder2(this);
        builder2.setTitle("");
        builder2.setMessage(getString(R.string.is_call_telephone));
        builder2.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder2.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_DIAL opens the dialer with the service number filled in and leaves
                // placing the call to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.telephone)));
                startActivity(intent);
                dialog.dismiss();
            }
        });
        Dialog dialog = builder2.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * As an inner class, the adapter reads and writes the activity's checkedRelations, relation,
     * relationCode and custom-input view directly, and it lists the same list instance as
     * relations.
     */
    private class RelationAdapter extends BaseAdapter {
        private Context context;
        private List<String> relationList;

        public RelationAdapter(Context context1, List<String> relationList1) {
            this.context = context1;
            this.relationList = relationList1;
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid draws nothing.
            return relationList == null ? 0 : relationList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, and relationCode is derived from that same position.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Each cell's checkbox is cached in a ViewHolder tag so recycled cells skip
            // findViewById.
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_parent_relation, null);
                holder.checkBox = (CheckBox) view.findViewById(R.id.relation_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.checkBox.setText(relationList.get(position));
            // Check state is set explicitly both ways, because a recycled view keeps the state of
            // whatever cell it showed before.
            if (checkedRelations.containsKey(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            final ViewHolder finalHolder = holder;
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checkbox has already toggled when onClick runs. If it is now checked, it
                    // becomes the only selection. For example, with [A, B, other], tapping B gives
                    // code 1 and hides the custom input, while tapping other gives code 99 and
                    // shows it; a one-item list never shows the input.
                    if (finalHolder.checkBox.isChecked()) {//判断是否只有最后一项 显示自定义
                        checkedRelations.clear();
                        checkedRelations.put(position, relationList.get(position));
                        relation = relationList.get(position);
                        if (relationList.size() > 1) {
                            if (position == relationList.size() - 1) {
                                ortherRelationView.setVisibility(View.VISIBLE);
                                relationCode = 99;
                            } else {
                                ortherRelationView.setVisibility(View.GONE);
                                relationCode = position;
                            }
                        } else {
                            ortherRelationView.setVisibility(View.GONE);
                            relationCode = position;
                        }
                        // Redrawing unchecks the previously selected cell, since the map now holds
                        // only this position.
                        notifyDataSetChanged();
                    } else {
                        // Unchecking clears only the relation text, leaving relationCode and the
                        // map as they were; the confirm click then rejects the empty relation.
                        relation = "";
                    }
                }
            });
            return view;
        }

        private class ViewHolder {
            public CheckBox checkBox;
        }
    }


    /**
     * Reads every field, validates, then builds the registration input and starts the
     * SMS-check-then-register chain. The phone field is stored before validation, and the password
     * only after it passes.
     */
    public void submit() {
        String name = nameEt.getText().toString();
        String password = pswEt.getText().toString();
        phone = phoneEt.getText().toString();
        String code = phoneCheckCode.getText().toString();
        String confirmPassword = confirmPswEt.getText().toString();
        if (validateInput(name, password, relation, phone, code, relationCode, confirmPassword)) {
            this.password = password;
            registerInput = new RegisterInput();
            registerInput.name = name;
            registerInput.relation = relation;
            registerInput.phone = phone;
            // cid and code come from the child record; the user's SMS code is not put here but is
            // passed separately to verifyCodeAndRegister.
            registerInput.cid = childCodeCheckInfo.getCid();
            registerInput.password = this.password;
            registerInput.code = childCodeCheckInfo.getCode();
            registerInput.ostype = 0;//0为安卓设备
            registerInput.relationcode = relationCode;//关系code
            registerInput.devicetoken = MainConstants.getDeviceToken(getApplicationContext());
            // The token refresh runs asynchronously and registration does not wait for it, so this
            // request carries the token value read just above.
            if ("DEVICE_TOKEN_IS_NULL".equals(registerInput.devicetoken)) {
                // 开始更新deviceToken
                updateDeviceToken();
            }
            // Without a network, only a toast is shown and no request is made.
            if (ExtendUtils.hasNetWork(getApplicationContext())) {
                verifyCodeAndRegister(phone, code);
            } else {
                Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Turns push off, turns it back on after 1 second, and after 5 seconds uploads the token when
     * the user is logged in and a real token now exists. Both delayed tasks share one Handler on
     * the calling thread's looper.
     */
    public void updateDeviceToken() {
        PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
        mPushAgent.disable(ParentsApplication.mDisableCallback);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
                mPushAgent.enable(ParentsApplication.mEnableCallback);
            }
        }, 1000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The token is checked against the marker value again here, because re-enabling
                // push may not yet have produced a token.
                if (MainConstants.isLogin() && !"DEVICE_TOKEN_IS_NULL".equals(MainConstants.getDeviceToken(getApplicationContext()))) {
                    UpdateDeviceTokenInput updateDeviceTokenInput = new UpdateDeviceTokenInput();
                    updateDeviceTokenInput.devicetoken = MainConstants.getDeviceToken(getApplicationContext());
                    updateDeviceTokenInput.description = "";
                    WebService.get().updateDevice(updateDeviceTokenInput.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Object o) {
                            handleTokenResult((StatusCode) o);
                        }

                        private void handleTokenResult(StatusCode statusCode) {
                            if (statusCode != null && statusCode.getRetcode() != 0) {
                            }
                        }
                    });
                }
            }
        }, 5000);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initData() {
        // An empty extra yields an empty child record, so later getters are called on an object
        // rather than on null.
        Gson gson = new Gson();
        String userinfo = getIntent().getStringExtra("childinfo");
        if (TextUtils.isEmpty(userinfo)) {
            childCodeCheckInfo = new ChildCodeCheckInfo();
        } else {
            childCodeCheckInfo = gson.fromJson(userinfo, ChildCodeCheckInfo.class);
        }
        // This local view only sets the hint; the field of the same name is assigned in
        // setContentView.
        EditText relationEt = (EditText) findViewById(R.id.relation_et);
        String childName = childCodeCheckInfo.getChildname();
        String schoolName = childCodeCheckInfo.getSchool();
        relationEt.setHint(getResources().getString(R.string.relation, childName));
        TextView registerTv = (TextView) findViewById(R.id.register_text);
        registerTv.setText(getResources().getString(R.string.register_title, schoolName, childName));

        // Runs 60 seconds with 1-second ticks; on finish it restores the button label and
        // re-enables it.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onFinish() {
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.get_check_code);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59 999 ms remaining shows as 59.
                getCodeButton.setText(getString(R.string.down_time_count, millisUntilFinished / 1000));
            }
        };
        // The progress dialog is shown right after the request starts, and the request's callbacks
        // dismiss it.
        loadRelations();
        showProgressDialog(R.string.loading);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                // A relation that is still the untouched "other" label is rejected, so picking the
                // custom slot requires confirming custom text first.
                if (TextUtils.isEmpty(relation) || relation.equals(getResources().getString(R.string.orther))) {
                    ToastUtils.showToast(getApplicationContext(), R.string.relation_blank);
                    return;
                }
                submit();
                break;
            case R.id.register_get_code:
                // Type 2 makes the lookup go on to request an SMS code when the number is free.
                checkPhoneRegistered(phoneEt.getText().toString(), 2);
                break;
            case R.id.customer_service_telephone://拨打客服电话
                showCallServiceDialog();
                break;
            case R.id.button_confirm_relation://自定义关系 xxx + 其他
                // The text is trimmed, so input made only of spaces counts as empty.
                String newRelation = inputRelation.getText().toString().trim();
                if (!TextUtils.isEmpty(newRelation)) {
                    // Replacing the last element keeps the list length unchanged, so the selected
                    // last position and relationCode 99 still apply to the new text.
                    relations.remove(relations.size() - 1);
                    relations.add(newRelation);
                    relationAdapter.refresh();
                    relation = newRelation;
                    // Hiding the input after a successful entry leaves the custom text as the
                    // selected relation.
                    ortherRelationView.setVisibility(View.GONE);//隐藏自定义关系文本输入框
                } else {
                    Toast.makeText(getApplicationContext(), R.string.relation_blank, Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later ticks and onFinish from updating the button after the screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void setContentView() {
        // Rejects any inserted text that contains a character in the listed surrogate-pair or
        // symbol ranges. Returning "" drops the whole inserted chunk, so pasting "ab☀" adds
        // nothing, while returning null keeps the input unchanged.
        InputFilter emojiFilter = new InputFilter() {
            Pattern pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher m = pattern.matcher(source);
                if (m.find()) {
                    Toast.makeText(RegisterActivity.this, R.string.forbid_input_emoji, Toast.LENGTH_SHORT).show();
                    return "";
                }
                return null;
            }
        };
        //姓名
        nameEt = (EditText) findViewById(R.id.name_et);
        nameEt.setFilters(new InputFilter[]{emojiFilter});
        //密码
        pswEt = (EditText) findViewById(R.id.psw_et);
        // On blur, a password shorter than six characters turns red and disables and greys the
        // confirm button; refocusing the field is the only thing that re-enables it.
        pswEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (pswEt.getText().toString().length() < 6) {
                        pswEt.setTextColor(Color.RED);
                        confirmButton.setEnabled(false);
                        confirmButton.setBackgroundColor(getResources().getColor(R.color.yjyx_gray));
                        Toast.makeText(getApplicationContext(), R.string.password_length_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    pswEt.setTextColor(getResources().getColor(R.color.yjyx_black));
                    confirmButton.setEnabled(true);
                    confirmButton.setBackgroundResource(R.drawable.ic_login_btn_clicked);
                }
            }
        });
        //验证密码
        confirmPswEt = (EditText) findViewById(R.id.confirm_psw_et);
        // A mismatched confirmation is only painted red with a toast; submission is blocked later
        // by validateInput.
        confirmPswEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (!pswEt.getText().toString().equals(confirmPswEt.getText().toString())) {
                        confirmPswEt.setTextColor(Color.RED);
                        Toast.makeText(getApplicationContext(), R.string.password_not_consistent, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    confirmPswEt.setTextColor(getResources().getColor(R.color.yjyx_black));
                }
            }
        });
        //关系输入框
        relationEt = (EditText) findViewById(R.id.relation_et);
        // The shared emoji filter keeps these characters out of the relation field.
        relationEt.setFilters(new InputFilter[]{emojiFilter});
        //电话号码
        phoneEt = (EditText) findViewById(R.id.phone_et);
        //验证码
        phoneCheckCode = (EditText) findViewById(R.id.phone_check_code);
        //确认按钮
        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        //获取验证码按钮
        getCodeButton = (TextView) findViewById(R.id.register_get_code);
        getCodeButton.setOnClickListener(this);
        //客服电话
        findViewById(R.id.customer_service_telephone).setOnClickListener(this);

        tvRelation = (TextView) findViewById(R.id.tv_relation);
        String relationTips = getString(R.string.relation_ex, childCodeCheckInfo.getChildname());
        tvRelation.setText(relationTips);
        // Created before the phone focus listener is attached, since that listener's lookup writes
        // into this object.
        userNameCheckInput = new UserNameCheckInput();
        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String username_str = phoneEt.getText().toString();
                    // Only a minimum of 11 characters is enforced, so 10 digits show an error
                    // while longer input is still checked with the server.
                    if (!TextUtils.isEmpty(username_str) && username_str.length() >= 11) {
                        // A number already known to be taken is warned about locally instead of
                        // being checked again.
                        if (!TextUtils.isEmpty(registeredPhone) && registeredPhone.equals(username_str)) {
                            phoneEt.setTextColor(Color.RED);
                            ToastUtils.showToast(getApplicationContext(), R.string.phone_has_been_register);
                        } else {
                            checkPhoneRegistered(username_str, 1);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.phone_number_check_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    phoneEt.setTextColor(getResources().getColor(R.color.yjyx_black));
                }

            }
        });
        ortherRelationView = findViewById(R.id.orther_relation);
        inputRelation = (EditText) findViewById(R.id.input_relation);//输入其他关系
        inputRelation.setFilters(new InputFilter[]{emojiFilter});
        confirmRelationButton = (Button) findViewById(R.id.button_confirm_relation);
        confirmRelationButton.setOnClickListener(this);
        relationList = (InnerGridView) findViewById(R.id.relation_list);//关系列表
        // The relation grid is laid out in five columns.
        relationList.setNumColumns(5);
        // Passing the activity's own list lets loadRelations and the custom-relation button update
        // the grid just by refreshing.
        relationAdapter = new RelationAdapter(getApplicationContext(), relations);
        relationList.setAdapter(relationAdapter);
    }

    @Override
    protected void setHeader() {
        // The back text closes the screen. The confirm and back-image views are made INVISIBLE, so
        // they keep their space in the header layout.
        TextView title_back_tv = (TextView) findViewById(R.id.parent_title_back);
        title_back_tv.setVisibility(View.VISIBLE);
        title_back_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterActivity.this.finish();
            }
        });
        TextView title_tv = (TextView) findViewById(R.id.parent_title_content);
        title_tv.setText(getString(R.string.checkcode_head));
        findViewById(R.id.parent_title_confirm).setVisibility(View.INVISIBLE);
        findViewById(R.id.parent_title_back_img).setVisibility(View.INVISIBLE);
    }
}
