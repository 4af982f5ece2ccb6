/*
 * Lets a parent enter an invitation code for a child, checks it with the parent service, and on
 * success opens AddChildForSetRelationActivity for the relation step. The confirm button's
 * listener, set in setContentView, calls checkCode only for non-empty input. The check runs on the
 * IO scheduler and its result is handled on the main thread. When the relation screen returns
 * result code 2, this screen reports result 1 to its own caller and closes, so both screens leave
 * the stack together.
 */
package edu.evbetra.parents.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.CheckAddChildCodeInput;
import edu.evbetra.parents.model.parents.ChildCodeCheckInfo;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddChildActivity extends BaseActivity2 {
    /**
     * Request code for the relation screen; onActivityResult matches it through the literal case
     * 1, so the two values must stay equal.
     */
    private final int requestCode = 1;
    private EditText codeInput;

    /**
     * Sends the code together with the logged-in parent's pid. A network error and a nonzero
     * retcode both show the same invitation-code error toast; only retcode 0 moves on.
     */
    private void checkCode(String code) {
        final CheckAddChildCodeInput input = new CheckAddChildCodeInput();
        input.code = code;
        input.pid = String.valueOf(MainConstants.getParentInfo().getPid());
        WebService.ParentService webService = WebService.get();
        webService.checkChildCode(input.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ChildCodeCheckInfo>() {

            @Override
            public void onCompleted() {
            }
            @Override
            public void onError(Throwable e) {
                ToastUtils.showToast(getApplicationContext(), R.string.parent_invitation_code_error);
            }

            @Override
            public void onNext(ChildCodeCheckInfo checkInfo) {
                handleCheckResult(checkInfo);
            }

            private void handleCheckResult(ChildCodeCheckInfo info) {
                if (info.getRetcode() != 0) {
                    ToastUtils.showToast(getApplicationContext(), R.string.parent_invitation_code_error);
                } else {
                    // The child's cid and name from the check response go out as the "cid" and
                    // "name" extras, which the relation screen reads in its initData.
                    Intent intent = new Intent(AddChildActivity.this, AddChildForSetRelationActivity.class);
                    intent.putExtra("cid", info.getCid());
                    intent.putExtra("name", info.getChildname());
                    startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    /**
     * Passes straight through to the base implementation without changing any argument.
     */
    @Override
    public PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
        return super.createPendingResult(requestCode, data, flags);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.parents_activity_add_child;
    }

    @Override
    protected void initData() {

    }

    /**
     * Only result code 2 under request 1 closes this screen. Any other result under request 1,
     * such as the relation screen's back button, leaves this screen open so another code can be
     * entered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (2 == resultCode) {
                    setResult(1);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void setContentView() {
        codeInput = (EditText) findViewById(R.id.add_child_edit);
        Button confirmButton = (Button) findViewById(R.id.add_child_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = codeInput.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    checkCode(code);
                }else{
                    ToastUtils.showToast(getApplicationContext(),R.string.invitation_code);
                }

            }
        });
    }

    @Override
    protected void setHeader() {
        int leftImageViewId = R.id.parent_title_back_img;
        findViewById(leftImageViewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.parent_title_content);
        titleView.setText(getString(R.string.parent_add_child));

        int rightImageViewId = R.id.parent_title_confirm;
        findViewById(rightImageViewId).setVisibility(View.INVISIBLE);
    }

}
