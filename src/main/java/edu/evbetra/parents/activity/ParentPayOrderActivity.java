/*
 * Shows an order screen for one product's membership price packages, lets the user pick a package
 * and a payment channel, then asks the server for payment data and hands it to the Alipay or
 * WeChat SDK. The product comes from JSON in the intent or, when that extra is empty, from a
 * network lookup; either way it feeds the field product, the price adapter and the total-price
 * text. Alipay results return from a worker thread through payHandler, WeChat results through a
 * broadcast receiver registered on first use and unregistered in onDestroy. Success on either path
 * opens PayResultActivity with orderId, subject name and memberDays.
 */
package edu.evbetra.parents.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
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
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.QueryPayInfoInput;
import edu.evbetra.parents.model.QuerySingleProductInput;
import edu.evbetra.parents.model.membership.AliPayInfo;
import edu.evbetra.parents.model.membership.PayResult;
import edu.evbetra.parents.model.membership.PricePacakge;
import edu.evbetra.parents.model.membership.ProductItem;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 下单页面，包括支付方式选择
 */
public class ParentPayOrderActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * The text of payTypeTv doubles as the payment-type selection: submitOrder compares it with
     * the alipay string to choose the channel.
     */
    private TextView payTypeTv, promptInfoTv;
    private Button confirmButton;    //确认支付
    private GridView timeGridView;
    private PriceAdapter priceAdapter;
    private TextView memberTypeTv;
    private TextView priceTv;   //总价
    private TextView childNameTv;
    private View payMethodView;   //支付方式
    /**
     * Stays null until set from the intent JSON or by a successful loadProduct; submitOrder
     * refuses to go on while it is null.
     */
    private ProductItem product;
    /**
     * Position of the chosen package in the adapter list, sent as ppi; it starts at 0 to match the
     * adapter's default highlight.
     */
    private int priceIndex;
    /**
     * Days of the chosen package, set from the first package and then on each grid click, and
     * forwarded to PayResultActivity.
     */
    private int memberDays;
    private long subjectId;
    private int cid;
    private String childName;
    /**
     * Filled only on the Alipay path from out_trade_no; the WeChat path reuses whatever value it
     * already holds.
     */
    private String orderId;
    /**
     * Read from the "flag" extra; picks the confirm-button label and whether the prompt text is
     * shown.
     */
    private boolean buyNow = true;  //立即购买
    /**
     * Null until the first WeChat payment; once set, it stops a second registration.
     */
    private BroadcastReceiver weiXinReceiver;  //微信支付结果，页面关闭时注销


    //构造从子线程到UI线程的Handler
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled, which payWithAlipay's worker thread posts with the raw
            // SDK result string as obj. The Handler is created with the activity on the main
            // thread, so this runs on the UI thread where toasts and startActivity are allowed.
            switch (msg.what) {
                case 1:
                    // PayResult parses the raw result string; its status picks one of three
                    // outcomes below.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The WeChat broadcast receiver builds the same four extras, so the result
                        // screen sees one format from both channels.
                        Intent intent = new Intent(ParentPayOrderActivity.this, PayResultActivity.class);
                        intent.putExtra("result", 1);
                        intent.putExtra("order_id", orderId);
                        intent.putExtra("subject_name", product.subject_name);
                        intent.putExtra("member_days", memberDays);
                        startActivity(intent);
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(getApplicationContext(), "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败
                            Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Splits the order string on '&', takes the first non-empty item containing "out_trade_no=",
     * and returns the text after its first '='. Example: "app_id=7&out_trade_no=A12&sign=x" gives
     * the items "app_id=7", "out_trade_no=A12", "sign=x"; the second matches, splitting it on '='
     * gives "out_trade_no" and "A12", so "A12" is returned.
     */
    private String extractOutTradeNo(String params) {
        String[] itemArr = params.split("&");
        String errItem = "";
        for (String item : itemArr) {
            if (!TextUtils.isEmpty(item) && item.contains("out_trade_no=")) {
                errItem = item;
                break;
            }
        }
        return errItem.split("=")[1];
    }

    /**
     * 根据课程id获取课程信息
     *
     * @param subjectId 课程Id
     */
    private void loadProduct(long subjectId) {
        // The request is sent on the io scheduler and its callbacks run on the main thread, so
        // they may touch views and the adapter.
        QuerySingleProductInput input = new QuerySingleProductInput();
        input.subjectid = subjectId;
        WebService.get().getProductItem(input.toMap()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductItem>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.have_no_product,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ProductItem productItem) {
                        dismissProgressDialog();
                        // A nonzero retcode is treated like no product: product stays null and
                        // submitOrder will refuse later.
                        if (productItem.retcode != 0) {
                            Toast.makeText(getApplicationContext(), R.string.have_no_product,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // product must be set before showProductInfo, which reads it;
                            // setPrices refreshes the grid with the fetched packages.
                            product = productItem;
                            priceAdapter.setPrices(productItem.price_pacakge);
                            showProductInfo();
                        }
                    }
                });
    }

    /**
     * 调起微信支付
     *
     * @param wechatInfo 微信支付所需要的数据
     */
    private void payWithWechat(final AliPayInfo.WeiXinInfo wechatInfo) {
        // The app is registered with the WeChat client before its supported API level is checked
        // and the request is sent.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        // Below this fixed level only a toast appears and no request is sent.
        boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;
        if (isPaySupported) {
            // Every field is copied as-is from the server's wechat_params; nothing here is
            // computed locally.
            PayReq req = new PayReq();

            req.appId = wechatInfo.getAppid();
            req.partnerId = wechatInfo.getPartnerid();   //商户号
            req.prepayId = wechatInfo.getPrepayid();   //预支付订单号
            req.nonceStr = wechatInfo.getNoncestr();
            req.timeStamp = wechatInfo.getTimestamp();
            req.packageValue = wechatInfo.getPackageValue();
            req.sign = wechatInfo.getSign();

            msgApi.sendReq(req);
            // The outcome arrives later as a broadcast, so the receiver is registered right after
            // sending; repeated calls reuse the existing receiver.
            registerWeiXinReceiver();
        } else {
            ToastUtils.showToast(this, R.string.wx_app_version_low);
        }
    }

    /**
     * 调起支付宝支付相关接口
     *
     * @param aliPayInfo 支付宝支付所需要的数据
     */
    private void payWithAlipay(final AliPayInfo aliPayInfo) {
        // orderId is taken from the order string before paying, so it is ready when payHandler
        // opens the result screen.
        final String params = aliPayInfo.getParams();
        orderId = extractOutTradeNo(params);
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and the result
        // is handed back through payHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ParentPayOrderActivity.this);
                // 调用支付接口
                String result = alipay.pay(params, true);
                // what = 1 is the only code payHandler handles.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 提交订单数据获取支付信息
     */
    private void submitOrder() {
        // Without a product there is no product id to send, so the order is not created.
        if (product == null) {
            Toast.makeText(getApplicationContext(), R.string.have_no_product,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // input is final so the callback below reads the same paytype that was sent, even if the
        // label changes meanwhile.
        final QueryPayInfoInput input = new QueryPayInfoInput();
        input.cid = cid;
        input.productid = product.id;
        input.ppi = priceIndex;
        // paytype is 1 when payTypeTv shows the Alipay label and 2 for any other text, so anything
        // not Alipay goes to WeChat.
        input.paytype = TextUtils.equals(payTypeTv.getText(), getString(R.string.alipay))?1:2;
        // One request and one reply type serve both channels; onNext reads the reply according to
        // paytype.
        WebService.get().createAliPayOrder(input.toMap()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AliPayInfo>() {

                    public void onCompleted() {
                    }

                    public void onError(Throwable e) {
                        Toast.makeText(getApplicationContext(), R.string.generate_order_failed,
                                Toast.LENGTH_SHORT).show();
                    }

                    public void onNext(AliPayInfo aliPayInfo) {
                        if (aliPayInfo.getRetcode() != 0) {
                            Toast.makeText(getApplicationContext(), R.string.generate_order_failed,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // paytype 1 uses the reply's params string; otherwise its
                            // wechat_params object is used.
                            if (input.paytype == 1) {
//                            支付宝支付
                                payWithAlipay(aliPayInfo);
                            } else {
//                            微信支付
                                payWithWechat(aliPayInfo.getWechat_params());
                            }
                        }
                    }
                });
    }

    /**
     * Runs after loadProduct succeeds and repeats the first-package logic of setContentView; with
     * a null or empty package list the total is blanked and memberDays keeps its old value.
     */
    private void showProductInfo() {
        memberTypeTv.setText(getString(R.string.parent_member_type, product.subject_name));
//首项
        if (product.price_pacakge != null && product.price_pacakge.size() > 0) {
            priceTv.setText(String.valueOf(product.price_pacakge.get(0).getPrice()));
            memberDays = product.price_pacakge.get(0).getDays();
        } else {
            priceTv.setText("");
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.parent_activity_pay_order;
    }

    @Override
    protected void initData() {
        // -1 is used only when no subject_data JSON arrives, since only then is loadProduct
        // called.
        subjectId = getIntent().getLongExtra("subject_id", -1);
        childName = getIntent().getStringExtra("child_name");
        cid = getIntent().getIntExtra("cid", 0);
        String productStr = getIntent().getStringExtra("subject_data");
        buyNow = getIntent().getBooleanExtra("flag", true);
        // setContentView reads product, childName and buyNow, so it depends on this method setting
        // them first.
        if(!TextUtils.isEmpty(productStr)) {
            product = new Gson().fromJson(productStr, ProductItem.class);
        } else {
            loadProduct(subjectId);
        }
        // Matches the adapter's default selectedIndex of 0, so the first package is both
        // highlighted and ordered.
        priceIndex = 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay_method:  //支付方式
                showPayTypePopup();
                break;
            case R.id.button_confirm://确认支付
                submitOrder();
                break;
        }
    }

    @Override
    protected void setContentView() {
        // Wires every view; the grid adapter and total price are built from product if it is
        // already present.
        payTypeTv = (TextView) findViewById(R.id.pay_type);
        promptInfoTv = (TextView) findViewById(R.id.prompt_info);
        confirmButton = (Button) findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(this);
        payMethodView = findViewById(R.id.pay_method);
        payMethodView.setOnClickListener(this);
//孩子姓名
        childNameTv = (TextView) findViewById(R.id.child_name_tv);
        childNameTv.setText(getString(R.string.show_child_name, childName));

//标题
        memberTypeTv = (TextView) findViewById(R.id.member_type);
        if (product != null)
            memberTypeTv.setText(getString(R.string.parent_member_type, product.subject_name));

//        价目表
        timeGridView = (GridView) findViewById(R.id.select_time_gridview);
        timeGridView.setNumColumns(1);

        // Before the product loads, the adapter gets an empty ArrayList that setPrices later
        // clears and replaces.
        if (product != null)
            priceAdapter = new PriceAdapter(getApplicationContext(), product.price_pacakge);
        else
            priceAdapter = new PriceAdapter(getApplicationContext(), new ArrayList<PricePacakge>());
        timeGridView.setAdapter(priceAdapter);
        // Keeps the adapter highlight, priceIndex, memberDays and the total text in step for one
        // clicked position. priceTv is assigned below, but this listener reads it only on a click.
        timeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                priceAdapter.setSelectedIndex(position);
                priceIndex = position;
                // The total uses String.valueOf(float), so 30f shows as "30.0", unlike the grid's
                // two-decimal format.
                float price = priceAdapter.getPrice2(position);
                memberDays = priceAdapter.getDays2(position);
                priceTv.setText(String.valueOf(price));
            }
        });

//        总价，默认值为第一项的价钱
        priceTv = (TextView) findViewById(R.id.member_order_price);
//首项
        if (product!=null && product.price_pacakge != null && product.price_pacakge.size() > 0) {
            priceTv.setText(String.valueOf(product.price_pacakge.get(0).getPrice()));
            memberDays = product.price_pacakge.get(0).getDays();
        } else {
            priceTv.setText("");
        }

        if(buyNow) {
            confirmButton.setText(getString(R.string.parent_buy_member));
            promptInfoTv.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setText(getString(R.string.parent_buy_member_delay));
            promptInfoTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setHeader() {
        // Back finishes the activity; INVISIBLE hides the title confirm button but keeps its space
        // in the layout.
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParentPayOrderActivity.this.finish();
            }
        });
        findViewById(R.id.parent_title_confirm).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.parent_title_content)).setText(R.string.payment_order);
    }


    /**
     * 价目表格适配
     */
    private class PriceAdapter extends BaseAdapter {
        private Context context;
        private List<PricePacakge> prices;
        /**
         * Controls only the highlight; the activity keeps priceIndex in step with it.
         */
        private int selectedIndex = 0;   //默认选中第一项

        public PriceAdapter(Context context, List<PricePacakge> prices) {
            this.context = context;
            this.prices = prices;
        }

        /**
         * notifyDataSetChanged redraws the rows so the highlight moves to the new position.
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        /**
         * A null list is ignored, so the grid keeps showing the old packages.
         */
        public void setPrices(List<PricePacakge> prices) {
            if (prices != null) {
                this.prices.clear();
                this.prices = prices;
                notifyDataSetChanged();
            }
        }

        /**
         * Reads the package at the grid position directly; the position comes from a visible row,
         * so it is within getCount.
         */
        public float getPrice2(int index) {
            return prices.get(index).getPrice();
        }

        public int getDays2(int index) {
            return prices.get(index).getDays();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, since the constructor may receive product.price_pacakge
            // as null.
            return prices == null ? 0 : prices.size();
        }

        @Override
        public Object getItem(int i) {
            return prices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView textView;
            if (view == null) {
                // A row is inflated only when none is recycled; its TextView is kept as the tag so
                // reused rows skip findViewById.
                view = LayoutInflater.from(context).inflate(R.layout.parents_item_textview, null);
                textView = (TextView) view.findViewById(R.id.textview_conten);
                view.setTag(textView);
            } else {
                textView = (TextView) view.getTag();
            }

            // Only the selected row gets the checked background and white text; every other row is
            // reset, because recycled rows keep their old style.
            if (selectedIndex == i) {
                textView.setBackgroundResource(R.drawable.boder_child_money);
                textView.setTextColor(getResources().getColor(R.color.white));
            } else {
                textView.setBackgroundResource(R.drawable.boder_child_money_unchecked);
                textView.setTextColor(getResources().getColor(R.color.black));
            }
            PricePacakge pricePacakge = prices.get(i);
            if (pricePacakge != null)
                textView.setText(String.format("%.2f元/%d天", pricePacakge.getPrice(), pricePacakge.getDays()));
            return view;
        }
    }

    /**
     * 微信支付
     */
    private void registerWeiXinReceiver() {
        // Returns early so one receiver is never registered twice.
        if (weiXinReceiver != null) {
            return;
        }
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("action.WeiXinPay");
        weiXinReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("action.WeiXinPay".equals(intent.getAction())) {
                    int result = intent.getIntExtra("result", -1);
                    // Only result 1 opens the result screen; any other value, including -1 for a
                    // missing extra, does nothing.
                    if (result == 1) {
                        Intent newIntent = new Intent(ParentPayOrderActivity.this, PayResultActivity.class);
                        newIntent.putExtra("result", 1);
                        newIntent.putExtra("order_id", orderId);
                        newIntent.putExtra("subject_name", product.subject_name);
                        newIntent.putExtra("member_days", memberDays);
                        startActivity(newIntent);
                    }
                }
            }
        };
        registerReceiver(weiXinReceiver, intentfilter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if a WeChat payment registered the receiver, because unregisterReceiver
        // throws for a receiver that was never registered.
        if (weiXinReceiver != null) {
            unregisterReceiver(weiXinReceiver);
        }
        super.onDestroy();
    }

    //    ======== 下面为 选择支付方式的下拉列表 ============
    public void showPayTypePopup() {
        // Builds a new popup on each call; the selection is kept only in payTypeTv's text.
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View popwindow = inflater.inflate(R.layout.parent_select_pay_popwindow, null);
        final PopupWindow popupWindow = new PopupWindow(popwindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//width
        popupWindow.setFocusable(true);
        //点击外部popueWindow消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000)); //背景设置为半透明黑色
        // The activity window is dimmed to alpha 0.7 while the popup is open; onDismiss sets it
        // back to 1.0 whether the popup closes by a row click or an outside touch.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        //添加关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        TextView tv = (TextView) popwindow.findViewById(R.id.pop_window_title);
        tv.setText(getResources().getString(R.string.select_way_topay));
        ListView lvOrderType = (ListView) popwindow.findViewById(R.id.pop_window_list);
        lvOrderType.setAdapter(new PayTypeAdapter(getApplicationContext()));
        lvOrderType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Row 0 is Alipay and row 1 is WeChat, the same order as PayTypeAdapter's types;
                // submitOrder later reads this label back.
                if (position == 0) {
                    payTypeTv.setText(getResources().getString(R.string.alipay));
                } else {
                    payTypeTv.setText(getResources().getString(R.string.wechat_pay));
                }
            }
        });
        //设置显示位置
        popupWindow.showAtLocation((View) findViewById(R.id.view_main), Gravity.BOTTOM, 0, 0);
    }

    private class PayTypeAdapter extends BaseAdapter {
        /**
         * Row codes 0 and 1 choose Alipay or WeChat display; they are not the paytype values 1 and
         * 2 sent to the server.
         */
        private int[] types = {0, 1};
        private Context context;

        public PayTypeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return types == null ? 0 : types.length;
        }

        @Override
        public Object getItem(int i) {
            return types[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // View-holder pattern: child views are looked up once per inflated row and reused
            // through the tag.
            PayTypeViewHolder holder = null;
            if (view == null) {
                holder = new PayTypeViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.parents_item_img_text_button, null);
                holder.icon = (SimpleDraweeView) view.findViewById(R.id.item_child_icon);
                holder.nameTv = (TextView) view.findViewById(R.id.item_child_name);
                holder.deleteIcon = (ImageView) view.findViewById(R.id.item_child_delete);
                view.setTag(holder);
            } else {
                holder = (PayTypeViewHolder) view.getTag();
            }

            if (types[position] == 0) {
                holder.icon.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2131231401"));
                holder.nameTv.setText(getResources().getString(R.string.alipay));
            } else {
                holder.icon.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2131231412"));
                holder.nameTv.setText(getResources().getString(R.string.wechat_pay));
            }
            // The row layout's delete icon is hidden with INVISIBLE, so it still takes its space.
            holder.deleteIcon.setVisibility(View.INVISIBLE);
            return view;
        }

        private class PayTypeViewHolder {
            public SimpleDraweeView icon;
            public TextView nameTv;
            public ImageView deleteIcon;
        }
    }
}
