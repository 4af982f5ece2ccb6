/*
 * Shows a full-screen-themed coupon notice that splits one item's text around a separator string
 * and fills two text views from the halves, closing when the acknowledge button is clicked. The
 * constructor only stores the context and the item, and onCreate, which runs when the dialog is
 * first shown, builds the views. show() then caps the window height. An inner adapter and view
 * holder apply the same split to each list row, and every bound row also writes into the dialog's
 * lower text view, so the last row bound decides what that view shows.
 */
package edu.evbetra.parents.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.adapter.BaseRecyclerAdapter2;
import edu.evbetra.main.MainConstants;
import edu.evbetra.parents.model.CouponNoticeInfo;
import edu.evbetra.parents.model.CouponNoticeInfo.CouponNoticeItem;
import edu.evbetra.parents.model.CouponNoticeInfo.CouponNoticeItemContent;

import java.util.ArrayList;
import java.util.Collection;

public class CouponNoticeDialog extends Dialog implements View.OnClickListener{

    /**
     * Used to build the layout manager and to load the separator and format strings.
     */
    private Context context;
    private TextView description;
    private TextView text;
    /**
     * Must be non-null, because onCreate reads its content with no null check; only a null content
     * is skipped.
     */
    private CouponNoticeItem couponNoticeItem;

    private CouponNoticeAdapter adapter;

    public CouponNoticeDialog(Context context,CouponNoticeItem couponNoticeItem){
        super(context, R.style.dialog_full_screen_theme);
        this.context = context;
        this.couponNoticeItem = couponNoticeItem;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_know:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon_notification);


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_coupon_notice);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The list starts empty, so no rows are bound until items are added to the adapter.
        adapter = new CouponNoticeAdapter(new ArrayList<CouponNoticeInfo.CouponNoticeItem>());
        recyclerView.setAdapter(adapter);


        findViewById(R.id.action_know).setOnClickListener(this);

        description = (TextView) findViewById(R.id.description);
        text = (TextView) findViewById(R.id.text);
        CouponNoticeInfo.CouponNoticeItemContent couponNoticeItemContent = couponNoticeItem.getCouponNoticeItemContent();
        if (couponNoticeItemContent != null){
            String text = couponNoticeItemContent.text;
            String describeOften = context.getString(R.string.coupon_notice_text_split);
            // split treats the separator as a regular expression. If the text has no match, the
            // array has one element, so the description gets the whole text and the lower line
            // falls back to coupon_text_split. A text of X, then the separator, then Y puts X
            // above and formats Y into coupon_notice_text.
            String[] texts = text.split(describeOften);
            description.setText(texts != null && texts.length > 0 ? texts[0] : text);
            String textsLater = texts != null && texts.length > 1 ? texts[1] : context.getString(R.string.coupon_text_split);
            this.text.setText(context.getResources().getString(R.string.coupon_notice_text, textsLater));
        }
    }

    @Override
    public void show() {
        super.show();

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // This runs after super.show() so that the window attributes are in place. For example,
        // with screenHeight 1920 a taller window is cut to 1720, and a negative height constant
        // such as MATCH_PARENT is left as it is.
        if (lp.height > (MainConstants.screenHeight - 200)){

            lp.height = MainConstants.screenHeight - 200;
        }

        getWindow().setAttributes(lp);
    }

    class CouponNoticeAdapter extends BaseRecyclerAdapter2<CouponNoticeInfo.CouponNoticeItem,CouponNoticeViewHolder> {

        public CouponNoticeAdapter(Collection<CouponNoticeInfo.CouponNoticeItem> items) {
            super(items);
        }

        @Override
        protected CouponNoticeViewHolder createViewHolder(View view) {

            return new CouponNoticeViewHolder(view);
        }

        /**
         * Repeats the onCreate split for the row at position and sets the row's description and
         * the dialog's lower text view; the holder's text field is not set here.
         */
        public void bindItem(CouponNoticeViewHolder holder, int position) {
            CouponNoticeItemContent couponNoticeItemContent = getItems().get(position).getCouponNoticeItemContent();
            if (couponNoticeItemContent != null){
                String text = couponNoticeItemContent.text;
                String describeOften = context.getString(R.string.coupon_notice_text_split);
                String[] texts = text.split(describeOften);
                holder.description.setText(texts != null && texts.length > 0 ? texts[0] : text);
                String textsLater = texts != null && texts.length > 1 ? texts[1] : context.getString(R.string.coupon_text_split);
                CouponNoticeDialog.this.text.setText(context.getResources().getString(R.string.coupon_notice_text, textsLater));
            }
        }
        @Override
        protected int getLayoutId() {
            return R.layout.item_coupon_notice;
        }

        @Override
        public void onBindViewHolder(CouponNoticeViewHolder holder, int position) {
            bindItem(holder, position);
        }
    }
    class CouponNoticeViewHolder extends RecyclerView.ViewHolder{

        public TextView description;
        public TextView text;
        public CouponNoticeViewHolder(View itemView) {
            super(itemView);
            description = (TextView)itemView.findViewById(R.id.description);
            text = (TextView)itemView.findViewById(R.id.text);
        }
    }
}
