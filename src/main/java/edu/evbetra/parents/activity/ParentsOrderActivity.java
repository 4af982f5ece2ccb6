/*
 * Lets a parent buy a membership product with Alipay. initData parses the product from a JSON
 * extra and defaults the selection to the first child and the first price package. setContentView
 * fills the views and two grids whose taps update childId and priceIndex, and the confirm button
 * calls requestPay. requestPay asks the server for order parameters, pulls the order id out of
 * them, and runs the Alipay pay call on a worker thread. The result string comes back through
 * payHandler on the main thread, which opens PayResultActivity on status 9000 and shows a toast
 * otherwise.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import edu.evbetra.R;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.QueryPayInfoInput;
import edu.evbetra.parents.model.membership.AliPayInfo;
import edu.evbetra.parents.model.membership.PayResult;
import edu.evbetra.parents.model.membership.PricePacakge;
import edu.evbetra.parents.model.membership.ProductItem;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentsOrderActivity extends BaseActivity2 implements View.OnClickListener {

    private TextView subjectNameView;
    private TextView subjectDescView;
    private TextView subjectView;
    private TextView priceView;
    private TextView payTypeView;

    private GridView childrenGrid;
    private GridView productGrid;

    private Button confirmButton;

    private View payTypeButton; // button to check payment type

    /**
     * Reassigned each time the pay-type popup is built, so it points into that popup's layout, not
     * the activity's own.
     */
    private ImageView payTypeArrow;

    private ChildAdapter childAdapter;
    private PriceAdapter priceAdapter;

    /**
     * Child the order is for; starts as the first child in MainConstants parent info, and stays 0
     * when the parent has no children.
     */
    private long childId;
    /**
     * Index into product.price_pacakge that is sent as ppi; kept equal to priceAdapter's
     * highlighted row, and both start at 0.
     */
    private int priceIndex;

    /**
     * Set from the server params in handlePayInfo before the pay thread starts, so payHandler can
     * pass it on to PayResultActivity.
     */
    private String orderId;

    /**
     * Parsed from the subject_data extra; setContentView and requestPay dereference it, so the
     * launching screen must supply that extra.
     */
    private ProductItem product;

    /**
     * Created on the main thread with no looper argument, so it binds to the main looper and
     * handles the Alipay result on the UI thread; message what 1 carries the raw result string
     * from PayTask.pay.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Only the status code picks the branch: 9000 opens the result screen, 8000
                    // shows a toast saying the result is still being confirmed, and any other code
                    // shows a payment-failed toast.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent(ParentsOrderActivity.this, PayResultActivity.class);
                        // result 1 makes PayResultActivity title itself as a success; member_days
                        // is not passed, so that screen shows its default of 0 days.
                        intent.putExtra("result", 1);
                        intent.putExtra("order_id", orderId);
                        intent.putExtra("subject_name", product.subject_name);
                        startActivity(intent);
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(getApplicationContext(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Returns the value of the out_trade_no pair in an '&'-joined string. Example:
     * 'a=1&out_trade_no=T42&b=2' splits into three args, the second one matches, and splitting it
     * on '=' gives 'T42'. The params must carry that pair with a non-empty value.
     */
    private String parseOrderId(String params) {
        String[] args = params.split("&");
        String out_trade_no = "";
        for (String arg : args) {
            // The first matching pair wins and any later ones are ignored.
            if (!TextUtils.isEmpty(arg) && arg.contains("out_trade_no=")) {
                out_trade_no = arg;
                break;
            }
        }

        String[] tmp = out_trade_no.split("=");
        return tmp[1];
    }

    /**
     * request for aliPay info
     */
    private void requestPay() {

        // The order query carries the chosen child, the product and the price-package index picked
        // in the grids.
        QueryPayInfoInput input = new QueryPayInfoInput();

        input.cid = childId;
        input.productid = product.id;
        input.ppi = priceIndex;

        // The network call runs on the io scheduler and its callbacks come back on the main
        // thread, so the toasts and handlePayInfo can touch views and fields directly.
        WebService.get().createAliPayOrder(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error in the call shows the same toast as a non-zero retcode.
                        Toast.makeText(getApplicationContext(), R.string.generate_order_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw Subscriber hands over an Object, and this cast assumes the
                        // stream emits AliPayInfo.
                        handlePayInfo((AliPayInfo) o);
                    }

                    public void handlePayInfo(AliPayInfo info) {

                        // retcode 0 means the order was created; any other value stops before
                        // Alipay is opened.
                        if (info.getRetcode() != 0) {
                            Toast.makeText(getApplicationContext(), R.string.generate_order_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            final String params = info.getParams();

                            // orderId is stored before the payment starts so it is ready when
                            // payHandler reports success.
                            orderId = parseOrderId(params);

                            // PayTask.pay blocks until the user finishes in the Alipay UI, so it
                            // runs on a new thread and posts its result to payHandler instead of
                            // touching views.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask alipay = new PayTask(ParentsOrderActivity.this);
                                    String result = alipay.pay(params, true);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = result;
                                    payHandler.sendMessage(msg);
                                }
                            };

                            new Thread(payRunnable).start();
                        }
                    }
                });
    }

    public void showPayTypePopup() {

        // Inflated fresh on every call, so each popup gets its own list and arrow view.
        View popView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.parents_popwindow_list, null);
        payTypeArrow = (ImageView) popView.findViewById(R.id.imageView_select_arrow);

        payTypeArrow.setVisibility(View.GONE);

        // Spans the full screen width and is only as tall as its rows.
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A background drawable lets the focusable popup close on back or an outside touch; the
        // translucent dark color shows behind the list.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // Dims the activity window to 70% while the popup is up; the dismiss listener restores
        // full opacity, so every way of closing undims it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });

        ((TextView)popView.findViewById(R.id.pop_window_title)).setText(getResources().getString(R.string.select_way_topay));

        ListView listView = (ListView) popView.findViewById(R.id.pop_window_list);

        listView.setAdapter(new PayTypeAdapter(getApplicationContext()));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Row 0 is the only pay type, Alipay; picking it only updates the label text.
                if (position == 0) payTypeView.setText(getResources().getString(R.string.alipay));
            }
        });

        // Anchored at the bottom edge of the root view with id main.
        popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
    }


    @Override
    protected int getContentLayout() {
        return R.layout.parents_activity_order;
    }

    @Override
    protected void initData() {
        // subject_data holds a ProductItem as JSON; a missing or empty extra leaves product null.
        String json = getIntent().getStringExtra("subject_data");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            product = gson.fromJson(json, ProductItem.class);
        }

        // With no children, childId keeps its default of 0.
        if (MainConstants.getParentInfo().getChildren().size() > 0) {
            childId = MainConstants.getParentInfo().getChildren().get(0).getCid();
        }

        // Matches priceAdapter's initial selectedIndex of 0 and the first package price shown in
        // priceView.
        priceIndex = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_member_check_pay_type:
                showPayTypePopup();
                break;
            case R.id.order_member_confirm_pay:
                requestPay();
                break;
            default:
                break;
        }
    }

    @Override
    protected void setContentView() {

        subjectNameView = (TextView) findViewById(R.id.order_member_subject_name);
        // Reads product fields, so product must already be set by initData.
        subjectNameView.setText(product.subject_name + getResources().getText(R.string.member_rights));

        subjectDescView = (TextView) findViewById(R.id.order_member_subejct_desc);
        // description may hold HTML; an empty one clears the text rather than being parsed.
        if (TextUtils.isEmpty(product.description)) {
            subjectDescView.setText("");
        } else {
            subjectDescView.setText(Html.fromHtml(product.description));
        }

        subjectView = (TextView)findViewById(R.id.order_member_subject);
        subjectView.setText(product.subject_name);

        priceView = (TextView) findViewById(R.id.order_member_price);
        // Shows the first package's price to match priceIndex 0; a null or empty package list
        // leaves the price blank.
        if (product.price_pacakge != null && product.price_pacakge.size() > 0) {
            priceView.setText(String.valueOf(product.price_pacakge.get(0).getPrice()));
        } else {
            priceView.setText("");
        }

        payTypeButton = findViewById(R.id.order_member_check_pay_type);
        payTypeButton.setOnClickListener(this);

        confirmButton = (Button) findViewById(R.id.order_member_confirm_pay);
        confirmButton.setOnClickListener(this);

        payTypeView = (TextView)findViewById(R.id.order_member_pay_type);

        childrenGrid = (GridView) findViewById(R.id.order_member_children_list);
        productGrid = (GridView) findViewById(R.id.order_member_product_list);

        // Uses the same children list as initData, so a grid position is the list index that
        // getChildId reads.
        childAdapter = new ChildAdapter(getApplicationContext(), MainConstants.getParentInfo().getChildren());

        childrenGrid.setAdapter(childAdapter);
        childrenGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // childId and the highlighted cell both follow the tapped position.
                childId = childAdapter.getChildId(position);
                childAdapter.setSelectedIndex(position);
            }
        });

        // price_pacakge may be null; the adapter then reports 0 rows.
        priceAdapter = new PriceAdapter(getApplicationContext(), product.price_pacakge);
        productGrid.setAdapter(priceAdapter);
        productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                priceAdapter.setSelectedIndex(position);
                // priceIndex is the package position sent as ppi, and the shown price is read from
                // the same package. Example: tapping row 1 whose price is 30.0 sets priceIndex to
                // 1 and shows '30.0'.
                priceIndex = position;

                float price = priceAdapter.getPrice3(position);
                priceView.setText(String.valueOf(price));
            }
        });
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParentsOrderActivity.this.finish();
            }
        });

        // The title bar's confirm button has no use on this screen, so it is removed from the
        // layout.
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.parent_title_content)).setText(getResources().getString(R.string.payment_order));
    }

    /**
     * Grid of child names with one highlighted cell; selectedIndex starts at 0, matching childId's
     * default of the first child.
     */
    private class ChildAdapter extends BaseAdapter {

        private Context context;
        private List<ParentsLoginResponse.Children> children;

        private int selectedIndex = 0;

        public ChildAdapter(Context context, List<ParentsLoginResponse.Children> children) {
            this.context = context;
            this.children = children;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            // Invalidating makes every visible cell rebind, so the old highlight border is
            // cleared.
            notifyDataSetInvalidated();
        }

        public long getChildId(int position) {
            return children.get(position).getCid();
        }

        @Override
        public int getCount() {
            // A null list shows no rows instead of failing.
            return children == null ? 0 : children.size();
        }

        @Override
        public Object getItem(int position) {
            return children.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView textView;

            // Recycling: the TextView is kept in the tag so a reused cell skips findViewById.
            if (null == convertView) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.parents_item_textview, null);
                textView = (TextView) convertView.findViewById(R.id.textview_conten);

                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }

            // Both branches set a background, so a recycled cell never keeps the previous row's
            // border.
            if (selectedIndex == position) {
                textView.setBackgroundResource(R.drawable.boder_child_money);
            } else {
                textView.setBackgroundResource(R.drawable.boder_child_money_unchecked);
            }

            ParentsLoginResponse.Children c = children.get(position);
            // A null entry keeps whatever text the recycled cell already had.
            if (null != c) {
                textView.setText(children.get(position).getName());
            }

            return convertView;
        }
    }

    /**
     * Grid of price packages with the same single-selection scheme as ChildAdapter; selectedIndex
     * mirrors priceIndex.
     */
    private class PriceAdapter extends BaseAdapter {

        private Context context;
        private List<PricePacakge> prices;

        private int selectedIndex = 0;

        public PriceAdapter(Context context, List<PricePacakge> childs) {
            this.context = context;
            this.prices = childs;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            notifyDataSetChanged();
        }

        /**
         * Price of the package at index, which must be within prices.
         */
        public float getPrice3(int index) {
            return prices.get(index).getPrice();
        }

        @Override
        public int getCount() {
            return prices == null ? 0 : prices.size();
        }

        @Override
        public Object getItem(int position) {
            return prices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView textView;

            if (null == convertView) {

                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.parents_item_textview, null);

                textView = (TextView) convertView.findViewById(R.id.textview_conten);

                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }

            if (selectedIndex == position) {
                textView.setBackgroundResource(R.drawable.boder_child_money);
            } else {
                textView.setBackgroundResource(R.drawable.boder_child_money_unchecked);
            }

            PricePacakge pac = prices.get(position);
            if (null != pac) {
                // Example: price 99.5 and 30 days render as '99.50元/30天'; %d needs getDays to
                // return an integer type.
                textView.setText(String.format("%.2f元/%d天", pac.getPrice(), pac.getDays()));
            }

            return convertView;

        }
    }

    /**
     * Single-row list for the pay-type popup; items holds pay-type codes, and code 0, the only
     * one, is drawn as Alipay.
     */
    private class PayTypeAdapter extends BaseAdapter {

        private Context context;
        private int items[] = new int[]{0};

        public PayTypeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View view = convertView;
            if (null == view) {
                holder = new ViewHolder();

                // Reuses a row layout with an icon, a name and a delete icon, and caches the three
                // views in a ViewHolder.
                view = LayoutInflater.from(context).inflate(R.layout.parents_item_img_text_button, null);
                holder.icon = (SimpleDraweeView) view.findViewById(R.id.item_child_icon);
                holder.name = (TextView) view.findViewById(R.id.item_child_name);
                holder.deleteIcon = (ImageView) view.findViewById(R.id.item_child_delete);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (items[position] == 0) {
                holder.icon.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2131231401"));
                holder.name.setText(getResources().getString(R.string.alipay));
            }

            // The delete icon is not used for pay types; INVISIBLE hides it but keeps its space.
            holder.deleteIcon.setVisibility(View.INVISIBLE);

            return view;
        }

        private class ViewHolder {
            public SimpleDraweeView icon;
            public TextView name;
            public ImageView deleteIcon;
        }
    }
}
