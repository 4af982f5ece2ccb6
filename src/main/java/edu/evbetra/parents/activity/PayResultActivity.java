/*
 * Shows the outcome of a membership payment from intent extras. initData reads the result flag,
 * order id, subject name and member days. setContentView fills in the order number, the product
 * type, the membership text and a timestamp. setHeader titles the screen as a success or a failure
 * depending on the result flag.
 */
package edu.evbetra.parents.activity;

import android.view.View;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.main.activity.BaseActivity2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PayResultActivity extends BaseActivity2 {

    private int result;
    private int memberDays;
    private TextView memberInfoView;
    private String orderId;
    private String subjectName;

    private TextView orderNumberView;

    private TextView typeView;
    private TextView timeView;
    private TextView memberTimeView;

    @Override
    protected int getContentLayout() {
        return R.layout.parents_activity_pay_result;
    }

    @Override
    protected void initData() {
        // Missing int extras default to 0, so an absent result gives the failure title and an
        // absent member_days shows 0 days.
        result = getIntent().getIntExtra("result", 0);
        orderId = getIntent().getStringExtra("order_id");
        subjectName = getIntent().getStringExtra("subject_name");
        memberDays = getIntent().getIntExtra("member_days", 0);
    }

    @Override
    protected void setContentView() {

        orderNumberView = (TextView) findViewById(R.id.pay_result_order_number);
        orderNumberView.setText(orderId);

        typeView = (TextView) findViewById(R.id.pay_result_type);
        typeView.setText(subjectName);

        memberInfoView = (TextView) findViewById(R.id.member_info);
        // subjectName fills the format argument of the success message string.
        memberInfoView.setText(getString(R.string.parent_buy_member_success, subjectName));

        timeView = (TextView) findViewById(R.id.pay_result_time);
        memberTimeView = (TextView) findViewById(R.id.member_time);

        memberTimeView.setText(getString(R.string.parent_member_days, memberDays));

        // The time shown is the device clock when this screen is built, formatted in the default
        // time zone, not a time taken from the order.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curTime = new Date(System.currentTimeMillis());
        timeView.setText(formatter.format(curTime));
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayResultActivity.this.finish();
            }
        });

        // Only 1 counts as success; any other value, including the default 0, shows the failure
        // title.
        String title = (result == 1) ? getString(R.string.pay_success) : getString(R.string.pay_failed);

        ((TextView) findViewById(R.id.parent_title_content)).setText(title);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
    }
}
