/*
 * Lets a parent look up a child by phone number during registration. When the server finds one, it
 * passes the result and the parent's registration details on to BindChildActivity. initData copies
 * user name, password, session id and pid from the launching intent. The find button checks the
 * field is filled and sends the request, and a failure shows an inline prompt rather than a toast.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.AddChildInfo;
import edu.evbetra.parents.model.CheckChildByPhoneInput;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FindChildActivity extends BaseActivity2 implements View.OnClickListener{

	private EditText phoneInput;
	private TextView promptView;
	/**
	 * Reused for every lookup; phonenumber is overwritten before each request.
	 */
	private CheckChildByPhoneInput checkInput;

	private String userName;
	private String password;
	private String sessionId;
	private int pid;

	private void checkPhone() {
        // Only an empty field is rejected; whitespace counts as input.
        if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
            checkInput.phonenumber = phoneInput.getText().toString();
            checkChild(checkInput);
        } else {
            ToastUtils.showToast(getApplicationContext(), R.string.input_user_phone_number);
        }
	}

	private void navigateToBind(AddChildInfo info) {
        Intent intent = new Intent(FindChildActivity.this, BindChildActivity.class);
        intent.putExtra("FORWARD_DATA", info);
        // from marks the registration flow, and the credentials received in initData are forwarded
        // unchanged.
        intent.putExtra("from", "register");
        intent.putExtra("user_name", userName);
        intent.putExtra("psw", password);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("pid", pid);
        // The phone is re-read from the field at this point, so text edited while the request ran
        // is what gets passed on.
        intent.putExtra("phonenumber", phoneInput.getText().toString());

        startActivity(intent);
	}

	/**
	 * 校验手机号有效性
     */
	private void checkChild(CheckChildByPhoneInput checkChildInput) {
		// Sends the lookup on an IO thread and handles the answer on the main thread so the prompt
		// view can be changed.
		WebService.get()
                .addChild(checkChildInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AddChildInfo>() {
					@Override
					public void onCompleted() {
						
					}

					@Override
					public void onError(Throwable e) {
                        // Once shown, the prompt stays visible; nothing in this class hides it
                        // again.
                        promptView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNext(AddChildInfo addChildInfo) {
                        // A non-zero retcode is treated like a network error and shows the same
                        // prompt.
                        if (addChildInfo.retcode != 0) {
                            promptView.setVisibility(View.VISIBLE);
                        } else {
                            navigateToBind(addChildInfo);
                        }
					}
				});
	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_find_child;
	}

	@Override
	protected void initData() {
		userName = getIntent().getStringExtra("user_name");
		password = getIntent().getStringExtra("psw");
        sessionId = getIntent().getStringExtra("sessionId");
		// pid defaults to 0 when the extra is missing.
		pid = getIntent().getIntExtra("pid", 0);

        checkInput = new CheckChildByPhoneInput();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_findChild:
			checkPhone();
			break;
		}
	}

	@Override
	protected void setContentView() {
		phoneInput = (EditText) findViewById(R.id.et_phone);
		promptView = (TextView) findViewById(R.id.tv_prompt);
		
		findViewById(R.id.tv_findChild).setOnClickListener(this);
	}

	@Override
	protected void setHeader() {
		// Only the back image is kept in the title bar; the confirm and text back controls are
		// hidden.
		findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
		findViewById(R.id.parent_title_back).setVisibility(View.GONE);
		
		TextView tv = (TextView) findViewById(R.id.parent_title_content);
		tv.setText(R.string.checkcode_head);
		
		ImageView iv = (ImageView)findViewById(R.id.parent_title_back_img);
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindChildActivity.this.finish();
			}
		});
	}

}
