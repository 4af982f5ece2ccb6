/*
 * Shows a payment result message for three seconds and then, only if the payment succeeded, opens
 * PayResultActivity with the order details before dismissing itself. The timer starts when the
 * window attaches and its message is removed on detach, so a dialog closed early never fires it.
 */
package edu.evbetra.parents.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.main.MainConstants;
import edu.evbetra.parents.activity.PayResultActivity;

public class PayResultDialog extends Dialog {

    private Context context;
    /**
     * Decides whether the delayed step opens PayResultActivity; after a failed payment the step
     * only closes the dialog.
     */
    private boolean paySuccess;
    private String message;
    private TextView messageView;
    private String orderId;
    private String subjectName;
    private int memberDays;

    public PayResultDialog(Context context, boolean paySuccess, String message, String orderId, String subjectName, int memberDays) {
        super(context, R.style.dialog_style);
        this.context = context;
        this.paySuccess = paySuccess;
        this.message = message;
        this.orderId = orderId;
        this.subjectName = subjectName;
        this.memberDays = memberDays;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result_dialog);
        messageView = (TextView) findViewById(R.id.message);
        messageView.setText(message);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For example, a screenWidth of 1080 gives a dialog 880 px wide.
        lp.width = MainConstants.screenWidth - 200;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The value 3000 is used twice here: once as the message what, which handleMessage checks,
        // and once as 3 * 1000 ms of delay. The message is removed when the window goes away.
        resultHandler.sendEmptyMessageDelayed(3000, 3 * 1000);
    }

    @Override
    public void onDetachedFromWindow() {
        resultHandler.removeMessages(3000);
        super.onDetachedFromWindow();
    }

    /**
     * Created along with the dialog, so its messages run on the looper of the thread that
     * constructs the dialog.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3000) {
                if (paySuccess) {
                    Intent intent = new Intent(context, PayResultActivity.class);
                    intent.putExtra("result", 1);
                    intent.putExtra("order_id", orderId);
                    intent.putExtra("subject_name", subjectName);
                    intent.putExtra("member_days", memberDays);
                    context.startActivity(intent);
                }
                // Runs for both outcomes, so an attached dialog never stays open past the
                // three-second delay.
                dismiss();
            }
        }
    };
}
