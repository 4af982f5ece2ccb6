/*
 * Screen where a parent enters a registration code. A tap on the confirm button runs submitCode,
 * which rejects an empty field or a missing network and otherwise calls checkChildCode. That
 * method sends the code to the server on an IO thread and handles the reply on the main thread. A
 * reply with retcode 0 is passed on as JSON, with the entered code attached, to RegisterActivity,
 * and this screen closes; any other reply or an error shows the same error toast.
 */
package edu.evbetra.main.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import edu.evbetra.R;
import edu.evbetra.library.utils.ExtendUtils;
import edu.evbetra.parents.activity.RegisterActivity;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.parents.ChildCodeCheckInfo;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 输入验证码界面
 */
public class CheckCodeActivity extends BaseActivity2 implements View.OnClickListener {
    private TextView hintView;
    private EditText codeInput;
    private Button confirmButton;

    private void checkChildCode(final String code) {
        WebService.get().checkRegisterCode(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChildCodeCheckInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport and parse errors show the same message as a rejected code, so
                        // the user cannot tell them apart.
                        Toast.makeText(getApplicationContext(), R.string.checkcode_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ChildCodeCheckInfo childCodeCheckInfo) {
                        // A null result and any non-zero retcode are both treated as an invalid
                        // code.
                        if (childCodeCheckInfo == null || childCodeCheckInfo.getRetcode() != 0) {
                            Toast.makeText(getApplicationContext(), R.string.checkcode_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The entered code is stored on the result before serialising, so
                        // RegisterActivity receives it inside the "childinfo" JSON extra.
                        childCodeCheckInfo.setCode(code);
                        Intent intent = new Intent(CheckCodeActivity.this, RegisterActivity.class);
                        intent.putExtra("childinfo", new Gson().toJson(childCodeCheckInfo));
                        startActivity(intent);
                        // Finishing removes this screen, so going back from registration skips
                        // code entry.
                        finish();
                    }
                });
    }

    public void submitCode() {
        // validate code
        String code = codeInput.getText().toString();
        // Only an empty string is rejected; a code made of spaces is sent as typed.
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, R.string.checkcode_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // check network
        if (!ExtendUtils.hasNetWork(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
            return;
        }

        checkChildCode(code);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_checkcode;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                this.submitCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void setContentView() {
        hintView = (TextView) findViewById(R.id.text);
        codeInput = (EditText) findViewById(R.id.checkcode);
        codeInput.requestFocus();
        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);

        // The field starts empty each time the views are set up.
        codeInput.setText("");

        hintView.setText(R.string.input_parents_register_code);
    }

    @Override
    protected void setHeader() {
        // The header shows only the back text, which closes the screen; the confirm button and
        // back image are hidden.
        TextView back = ((TextView) findViewById(R.id.parent_title_back));
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckCodeActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.parent_title_content)).setText(getString(R.string.login_inside_register));
        findViewById(R.id.parent_title_confirm).setVisibility(View.INVISIBLE);
        findViewById(R.id.parent_title_back_img).setVisibility(View.INVISIBLE);
    }
}
