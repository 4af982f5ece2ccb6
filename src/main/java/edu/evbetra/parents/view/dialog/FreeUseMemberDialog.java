/*
 * Offers a membership prompt whose left button either claims a free trial (type 1) or simply
 * closes, and whose right button opens a membership screen. For a claim, queryProduct fetches the
 * product for the subject and child on an IO thread, handleProduct keeps it in product and calls
 * applyFreeUse, and handleFreeUse shows a success dialog, dismisses this one and notifies the
 * FreeUseCallback. Both requests deliver results on the main thread, and an error or a nonzero
 * retcode ends with a toast and leaves the dialog open. Screens are started for result with
 * request code 3300 when the context is an Activity.
 */
package edu.evbetra.parents.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.activity.ParentMemberActivity;
import edu.evbetra.parents.activity.ParentMemberDetailActivity;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FreeUseMemberInfo;
import edu.evbetra.parents.model.FreeUseMemberInput;
import edu.evbetra.parents.model.QuerySingleProductInput;
import edu.evbetra.parents.model.membership.ProductItem;
import edu.evbetra.parents.utils.ParentsUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FreeUseMemberDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView messageView;
    private TextView subMessageView;
    private TextView leftButton;
    private TextView rightButton;
    private long subjectId;
    /**
     * A value of 1 enables the free-trial path; any other value turns the left button into a close
     * button.
     */
    private int type;
    /**
     * When null, the claim path and the right button open ParentMemberActivity instead, so
     * queryProduct, which reads child.cuid, runs only when there is a child.
     */
    private ParentsLoginResponse.Children child;
    /**
     * Set only by a successful product lookup and read later by showFreeUseSuccess for the subject
     * name.
     */
    private ProductItem product;

    private FreeUseCallback listener;

    public FreeUseMemberDialog(Context context, int type, long subjectId, ParentsLoginResponse.Children child) {
        super(context, R.style.dialog_style);
        this.context = context;
        this.subjectId = subjectId;
        this.type = type;
        this.child = child;
    }

    /**
     * onError and a nonzero retcode in handleProduct both lead to the same have_no_product toast.
     */
    private void queryProduct() {
        QuerySingleProductInput input = new QuerySingleProductInput();
        input.subjectid = subjectId;
        input.student_uid = child.cuid;
        WebService.get().getProductItem(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductItem>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(context, R.string.have_no_product);
                    }

                    @Override
                    public void onNext(ProductItem response) {
                        handleProduct(response);
                    }
                });
    }

    private void handleProduct(ProductItem response) {
        if (response.retcode != 0) {
            ToastUtils.showToast(context, R.string.have_no_product);
        } else {
            product = response;
            // Repeats onClick's type check, so a product lookup claims the trial only on the
            // free-use path.
            if (1 == type) {
                applyFreeUse(response);
            }
        }
    }

    private void applyFreeUse(ProductItem product) {
        FreeUseMemberInput input = new FreeUseMemberInput();
        input.cid = child.getCid();
        input.productid = product.id;
        WebService.get().claimFreeMembership(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FreeUseMemberInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(context, R.string.free_use_member_failed);
                    }

                    @Override
                    public void onNext(FreeUseMemberInfo response) {
                        handleFreeUse(response);
                    }
                });
    }

    /**
     * The success dialog is shown and this dialog dismissed before the listener runs.
     */
    private void handleFreeUse(FreeUseMemberInfo response) {
        if (response.retcode != 0) {
            ToastUtils.showToast(context, R.string.free_use_member_failed);
        } else {
            showFreeUseSuccess(response);
            if (listener != null) {
                listener.onFreeUseSucceeded();
            }
        }
    }

    private void showFreeUseSuccess(FreeUseMemberInfo response) {
        CommonDialog.Builder2 builder = new CommonDialog.Builder2(context);
        builder.setLayout(R.layout.free_use_success_dialog);
        // A missing data block still counts as success. The shorter message1 uses only the subject
        // name, while the full message adds the trial days and the formatted end date.
        if (null == response || null == response.data) {
            builder.setMessage(context.getString(R.string.free_use_success_message1, product.subject_name));
        } else {
            builder.setMessage(context.getString(R.string.free_use_success_message, product.subject_name, response.data.trialdays, ParentsUtils.formatDate(response.data.effectiveenddate)));
        }
        builder.create().show();
        dismiss();
    }

    public void setListener(FreeUseCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                if (type == 1) {
                    if (null == child) {
                        Intent intent = new Intent(context, ParentMemberActivity.class);
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(intent, 3300);
                        } else {
                            context.startActivity(intent);
                        }
                    } else {
                        // The dialog stays open while the lookup and the claim run; on this path
                        // it closes only from showFreeUseSuccess.
                        queryProduct();
                    }
                } else {
                    dismiss();
                }
                break;
            case R.id.right_btn:
                Intent intent;
                if (null == child) {
                    intent = new Intent(context, ParentMemberActivity.class);
                } else {
                    intent = new Intent(context, ParentMemberDetailActivity.class);
                    //传给会员购买页面的参数
                    intent.putExtra("subject_id", subjectId);
                    intent.putExtra("child", child);
                    // type is sent under coulde_try, so the receiver gets 1 when the trial path
                    // was offered.
                    intent.putExtra("coulde_try", type);
                }
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 3300);
                } else {
                    context.startActivity(intent);
                }
                // Unlike the left button, the right button always dismisses after starting a
                // screen.
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bug_member_dialog);
        messageView = (TextView) findViewById(R.id.message);
        subMessageView = (TextView) findViewById(R.id.sub_message);
        leftButton = (TextView) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        rightButton = (TextView) findViewById(R.id.right_btn);
        rightButton.setOnClickListener(this);
        // The left button's label follows type, matching the branch that onClick takes for it.
        if (type == 1) {
            leftButton.setText(R.string.free_use);
        } else {
            leftButton.setText(R.string.think_again);
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For example, a screenWidth of 1080 gives a dialog 880 px wide.
        lp.width = MainConstants.screenWidth - 200;
        getWindow().setAttributes(lp);
    }

    /**
     * Called only after a claim returns retcode 0, once the success dialog has been shown.
     */
    public interface FreeUseCallback {
        public void onFreeUseSucceeded();
    }
}
