/*
 * Lets a parent buy or trial a membership for one child: it lists eligible products, then each
 * product's price packages, an optional coupon and a payment method, and places the order through
 * Alipay or WeChat. loadProducts and loadCoupons start when the views are built. Choosing a
 * product resets the package to index 0, and every package or coupon change goes through
 * refreshCouponPrice and then refreshPrice, which asks the server for the real price. Payment
 * results come back on paymentHandler for Alipay or on a broadcast receiver for WeChat, and both
 * end in showPayResult. That method reports points and reloads coupons. The fields
 * selectedProduct, selectedPackageIndex, selectedCoupon and outTradeNo are shared by all of these
 * steps and must be set before any price or payment step reads them.
 */
package edu.evbetra.parents.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import edu.evbetra.R;
import edu.evbetra.library.adapter.BaseRecyclerAdapter2;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.CouponInfo;
import edu.evbetra.parents.model.CouponInfo.CouponItem;
import edu.evbetra.parents.model.CouponInput;
import edu.evbetra.parents.model.FreeUseMemberInfo;
import edu.evbetra.parents.model.FreeUseMemberInput;
import edu.evbetra.parents.model.QueryMemberProductInput;
import edu.evbetra.parents.model.QueryPayInfoInput;
import edu.evbetra.parents.model.membership.AliPayInfo;
import edu.evbetra.parents.model.membership.MemberProduct;
import edu.evbetra.parents.model.membership.PayResult;
import edu.evbetra.parents.model.membership.PricePacakge;
import edu.evbetra.parents.model.membership.ProductItem;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.utils.ReportIntegralService;
import edu.evbetra.parents.view.dialog.CommonDialog;
import edu.evbetra.parents.view.dialog.GrayscalePostprocessor;
import edu.evbetra.parents.view.dialog.PayResultDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 开通会员页面
 */
public class ParentMemberDetailActivity extends BaseActivity2 implements View.OnClickListener{
    /** 点击开通会员后，返回的订单号 **/
    private String outTradeNo;

    /**
     * Holds the cover image and subject name views for one product cell; the image view is also
     * the click target that carries the product as its tag.
     */
    class ProductHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView image;
        private TextView name;

        public ProductHolder(View item) {
            super(item);
            image = (SimpleDraweeView) item.findViewById(R.id.image);
            name = (TextView) item.findViewById(R.id.name);
        }
    }

    /**
     * 开通会员选择产品
     */
    class ProductAdapter2 extends BaseRecyclerAdapter2 {
        /** 产品封面图片的后期处理 **/
        private final GrayscalePostprocessor imageProcessor = new  GrayscalePostprocessor();

        /**
         * Items must be ProductItem instances, because bindProduct casts each entry without
         * checking.
         */
        public ProductAdapter2(Collection<ProductItem> items) {
            super(items);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(View view) {
            return createProductHolder(view);
        }

        /**
         * Draws one product cell. The selected product gets its image without the postprocessor
         * and the tab text color, while every other product goes through imageProcessor and gray
         * text. Comparison is by reference, so the selected object must be the same instance as
         * the one held in the list.
         */
        public void bindProduct(ProductHolder holder, int position) {
            ProductItem product = (ProductItem) getItems().get(position);

            // 选中的产品不做后期处理，未选中的产品做后期处理
            holder.image.setImageURI(product.img);
            // 加载图片
            if (!TextUtils.isEmpty(product.img)) {
                // 设置后期处理
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(product.img))
                        .setPostprocessor(product == selectedProduct ? null : imageProcessor)
                        .build();
                com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .build();

                holder.image.setController(controller);
            }
            holder.name.setText(product.subject_name);
            // The color is chosen on each bind, so a change of selection shows only after
            // notifyDataSetChanged, which selectProduct calls.
            holder.name.setTextColor(getResources().getColor(product == selectedProduct ? R.color.tab_text_color : R.color.yjyx_gray));
            // Clicks go to the activity's onClick, which reads the product back from the tag set
            // on the next line.
            holder.image.setOnClickListener(ParentMemberDetailActivity.this);
            holder.image.setTag(product);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_member_product;
        }

        protected ProductHolder createProductHolder(View root) {
            return new ProductHolder(root);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindProduct((ProductHolder) holder, position);
        }

    }

    /**
     * Caches the views of one price package row; container is the clickable frame whose border
     * marks the selection.
     */
    class ProductPackageHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView discount;
        TextView price;
        TextView description;
        TextView oldPrice;
        View container;
        TextView topDiscount;

        public ProductPackageHolder(View item) {
            super(item);
            name = (TextView) item.findViewById(R.id.name);
            discount = (TextView) item.findViewById(R.id.discount);
            price = (TextView) item.findViewById(R.id.price);
            description = (TextView) item.findViewById(R.id.description);
            oldPrice = (TextView) item.findViewById(R.id.old_price);
            container = item.findViewById(R.id.item_product_package);
            topDiscount = (TextView) item.findViewById(R.id.top_discount);
        }
    }

    /**
     * 开通会员产品包列表
     */
    class ProductPackageAdapter extends BaseRecyclerAdapter2 {

        /**
         * Items must be PricePacakge instances, because bindPackage casts each entry.
         */
        public ProductPackageAdapter( Collection<PricePacakge> items) {
            super(items);
        }

        @Override
        protected RecyclerView.ViewHolder createViewHolder(View view) {
            return createPackageHolder(view);
        }

        /**
         * Fills one package row with name, current price, crossed-out original price, duration and
         * discount badge, then marks it selected when its position equals selectedPackageIndex.
         */
        public void bindPackage(ProductPackageHolder holder, int position) {
            PricePacakge product = (PricePacakge) getItems().get(position);
            holder.name.setText(product.getName());
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            // The current price is always shown with two decimals (29.9 becomes "29.90"), while
            // the old price on the next line is printed with String.valueOf and no fixed format.
            holder.price.setText(getString(R.string.product_price, df.format(product.getCurrent_price())));
            holder.oldPrice.setText(getString(R.string.product_old_price, String.valueOf(product.getPrice())));
            holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            
            //月数、天数
            int month = product.getDays()/30;
            // Durations are shown in whole 30-day months when there is at least one, and the
            // remainder is dropped: 365 days shows as 12 months, and 15 days shows as 15 days.
            int day = product.getDays()%30;
            if(month > 0){
                holder.description.setText(getString(R.string.member_product_package_description, month));//xx个月
            }else{
                holder.description.setText(getString(R.string.member_product_package_description2, day));//xx天
            }
            
            //折扣
            if(product.getDiscount()>=10f||product.getDiscount()==0f){
                // INVISIBLE keeps the badge's space in the layout, while GONE on the inline
                // discount removes it.
                holder.topDiscount.setVisibility(View.INVISIBLE);
                holder.oldPrice.setVisibility(View.INVISIBLE);
                holder.discount.setVisibility(View.GONE);
                holder.discount.setText(getString(R.string.discount, String.valueOf(product.getDiscount())));
            }else{
                if(position==0&&product.getDiscount()!=0.0f){
                    holder.topDiscount.setVisibility(View.VISIBLE);
                    holder.oldPrice.setVisibility(View.VISIBLE);
                    holder.discount.setVisibility(View.GONE);
                    holder.topDiscount.setText(getString(R.string.top_discount, String.valueOf(product.getDiscount())));
                }else{
                    holder.topDiscount.setVisibility(View.INVISIBLE);
                    holder.oldPrice.setVisibility(View.VISIBLE);
                    holder.discount.setVisibility(View.VISIBLE);
                    holder.discount.setText(getString(R.string.discount, String.valueOf(product.getDiscount())));
                }
            }

            // 选中
            if (selectedPackageIndex == position)
                holder.container.setBackgroundResource(R.drawable.boder_pink_corner);
            else
                holder.container.setBackgroundResource(R.drawable.boder_gray_corner);

            // The position is stored as a tag so that the shared click listener knows which row
            // was tapped without keeping the holder.
            holder.container.setTag(position);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through selectPackage so that the highlight, the coupon check and the
                    // server price all update together.
                    selectPackage((Integer) v.getTag());
                }
            });
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_member_product_package;
        }

        /**
         * Builds the package holder; it is called from createViewHolder.
         */
        protected ProductPackageHolder createPackageHolder(View root) {
            return new ProductPackageHolder(root);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPackage((ProductPackageHolder) holder, position);
        }

    }

    /**
     * View references set once in setContentView and read by the selection and price methods.
     */
    private SimpleDraweeView childPhoto;
    private TextView childName;
    private ProductAdapter2 productAdapter;
    private TextView productName;
    private ProductPackageAdapter packageAdapter;
    private TextView couponPrice;
    private ImageView alipayCheck;
    private ImageView weixinCheck;
    private TextView price;

    /** 孩子信息 **/
    private ParentsLoginResponse.Children child;

    /** 所有产品列表 **/
    private List<ProductItem> products;

    /** 当前选中的产品 **/
    private ProductItem selectedProduct;

    /** 当前可用的优惠券列表 **/
    private List<CouponItem> coupons;

    /** 当前选中的优惠券 **/
    private CouponItem selectedCoupon;

    /** 当前选中的套餐位置 **/
    private int selectedPackageIndex;

    /** 为1时自动申请免费试用 **/
    private int canTryFree;

    /**
     * Read by requestPayInfo and refreshPrice to choose paytype 1 (Alipay) or 2 (WeChat);
     * setPayType keeps it in step with the check icons.
     */
    private boolean payByAlipay = true; // 默认是支付宝支付

    /** 微信支付结果的接收者，页面关闭时注销 **/
    private BroadcastReceiver weixinReceiver;

    @Override
    protected int getContentLayout() {
        // Layout inflated by the base activity before setContentView looks up the views.
        return R.layout.activity_parent_member_detail;
    }

    /**
     * Runs before setContentView, which reads child right away for the avatar and name, so the
     * caller must pass a "child" extra.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        child = (ParentsLoginResponse.Children) intent.getSerializableExtra("child");
        // Missing extra defaults to 0, which means no free trial is requested.
        canTryFree = intent.getIntExtra("coulde_try", 0);
    }

    /**
     * 计算可用优惠券数量
     */
    private int countUsableCoupons(float price) {
        // Counts coupons whose minimum spend is met by the price; for price 30 and minimums 0, 20
        // and 50, the result is 2. A null list, meaning coupons are not loaded yet, gives 0.
        int count = 0;
        if (coupons != null) {
            for (CouponInfo.CouponItem item : coupons) {
                if (price >= item.minimum)
                    count++;
            }
        }
        return count;
    }


    /**
     * 从kv字符串里面获取商户订单号
     */
    private String extractOutTradeNo(String kv) {
        // Splits an "&"-joined key=value string and keeps the first part containing out_trade_no=.
        // The string must contain that pair with a value after "=", because element 1 of the split
        // is returned.
        String[] parts = kv.split("&");
        String match = "";
        for (String part : parts) {
            if (!TextUtils.isEmpty(part) && part.contains("out_trade_no=")) {
                match = part;
                break;
            }
        }
        // Everything after the first "=" and before any second "=" is returned, so
        // "out_trade_no=A1" gives "A1".
        return match.split("=")[1];
    }

    /**
     * 开通会员产品列表
     */
    private void loadProducts() {
        // The progress dialog is dismissed in both onNext and onError, so it never stays up after
        // the request ends.
        showProgressDialog(R.string.loading);
        QueryMemberProductInput input = new QueryMemberProductInput();
        // Products are queried by the child's cuid, while orders and trials below use getCid().
        input.suid = child.cuid;
        // 加载开通会员产品
        WebService.get().getMemberProduct(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberProduct>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.have_no_product, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(MemberProduct memberProduct) {
                        dismissProgressDialog();
                        if (memberProduct.getRetcode() == 0) {//success
                            // 可以开通的产品列表
                            products = new ArrayList<>();
                            // Only items with status 1 and producttype 1 are offered; a non-zero
                            // retcode closes the page after a toast.
                            for (ProductItem item : memberProduct.getProducts()) {
                                if (1 == item.status && 1 == item.producttype)
                                    products.add(item);
                            }

                            productAdapter.setItems(products);
                            // The default product is chosen and selected before any trial request,
                            // so showFreeUseSuccess can read selectedProduct's subject name.
                            ProductItem defaultSelected = findDefaultProduct();
                            selectProduct(defaultSelected);
                            // 是否要免费试用
                            if (canTryFree == 1)
                                requestFreeUse(defaultSelected);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.have_no_product, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }

    /**
     * 选择套餐
     */
    private void selectPackage(int index) {
        // Setting the index first matters because refreshCouponPrice and refreshPrice both read
        // selectedPackageIndex.
        selectedPackageIndex = index;
        packageAdapter.notifyDataSetChanged();
        refreshCouponPrice();
    }

    /**
     * 显示免费试用成功信息
     */
    private void showFreeUseSuccess(FreeUseMemberInfo freeUseMemberInfo) {
        // Builds the success message from the selected product's name, the trial length in days
        // and the formatted end date taken from the response.
        CommonDialog.Builder2 builder = new CommonDialog.Builder2(this);
        builder.setLayout(R.layout.free_use_success_dialog);
        builder.setMessage(getString(R.string.free_use_success_message, 
                selectedProduct.subject_name, freeUseMemberInfo.data.trialdays, ParentsUtils.formatDate(freeUseMemberInfo.data.effectiveenddate)));
        builder.create().show();
    }

    /**
     * start weixin pay
     */
    private void startWeixinPay(AliPayInfo.WeiXinInfo wechatInfo) {
        // A new API object is created and registered for each payment. The installed WeChat must
        // report an API level at least the fixed threshold, or only a toast is shown and no
        // receiver is registered.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        
        boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
        if(isPaySupported){  // 判断当前微信版本是否支持微信支付的API
            // Each PayReq field is copied from the server's WeChat parameters without change, so
            // the signature computed by the server still matches.
            PayReq req = new PayReq();
            req.appId = wechatInfo.getAppid(); // AppId
            req.partnerId = wechatInfo.getPartnerid(); // MCH ID
            req.prepayId = wechatInfo.getPrepayid(); // 订单号
            req.nonceStr = wechatInfo.getNoncestr();
            req.timeStamp = wechatInfo.getTimestamp();
            req.packageValue = wechatInfo.getPackageValue();
            req.sign = wechatInfo.getSign();
            api.sendReq(req);
            // The receiver is registered only after the request is sent; its callback delivers the
            // result to showPayResult.
            registerWeixinReceiver();
        }else{
            ToastUtils.showToast(this, R.string.wx_app_version_low);
        }
    }

    /**
     * start alipay pay
     */
    private void startAlipayPay(AliPayInfo result) {
        // The order number is taken from the signed parameter string before the thread starts, so
        // it is already set when showPayResult builds the dialog.
        final String info = result.getParams();
        outTradeNo = extractOutTradeNo(info);
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread.
                // The raw result string is posted to paymentHandler with what 1 to reach the main
                // thread.
                PayTask alipay = new PayTask(ParentMemberDetailActivity.this);
                String result = alipay.pay(info, true);
                Message msg = new Message();
                msg.what = 1; //SDK_PAY_FLAG;
                msg.obj = result;
                paymentHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 免费使用会员
     */
    private void requestFreeUse(ProductItem product) {
        // Asks the server to start a trial of the given product for the child's cid. A non-zero
        // retcode and a network error both end in the same failure toast.
        showProgressDialog(R.string.loading);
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
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.free_use_member_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(FreeUseMemberInfo result) {
                        dismissProgressDialog();
                        if (result.retcode != 0)
                            ToastUtils.showToast(getApplicationContext(), R.string.free_use_member_failed);
                        else
                            showFreeUseSuccess(result);
                    }
                });
    }

    /**
     * Records the method and swaps the two check icons so that exactly one shows as checked. The
     * server price is not queried again here.
     */
    private void setPayType(boolean paybyalipay) {
        payByAlipay = paybyalipay;
        alipayCheck.setImageResource(paybyalipay ? R.drawable.icon_member_checked
                : R.drawable.icon_member_check);
        weixinCheck.setImageResource(paybyalipay ? R.drawable.icon_member_check
                : R.drawable.icon_member_checked);
    }

    /**
     * 显示支付结果，成功后上报积分并刷新优惠券
     */
    private void showPayResult(boolean paySuccess, String resultTips) {
        // Reads the package at the current selectedPackageIndex, so the dialog describes whatever
        // is selected when the result arrives.
        PricePacakge pp = selectedProduct.price_pacakge.get(selectedPackageIndex);
        new PayResultDialog(this, paySuccess, resultTips, outTradeNo, selectedProduct.subject_name, pp.getDays()).show();

        if (paySuccess) {
            PricePacakge pricePacakge = selectedProduct.price_pacakge.get(selectedPackageIndex);
            // Points are reported by the largest bracket the duration reaches: 365 days reports
            // the year award, 120 days the quarter award, and anything under 30 days reports
            // nothing.
            if (pricePacakge.getDays() >= 360) {
                ReportIntegralService.get().reportIntegral(ReportIntegralService.BUY_MEMBER_YEAR);
            } else if (pricePacakge.getDays() >= 180) {
                ReportIntegralService.get().reportIntegral(ReportIntegralService.BUY_MEMBER_HALF);
            } else if (pricePacakge.getDays() >= 90) {
                ReportIntegralService.get().reportIntegral(ReportIntegralService.BUY_MEMBER_QUARTER);
            } else if (pricePacakge.getDays() >= 30) {
                ReportIntegralService.get().reportIntegral(ReportIntegralService.BUY_MEMBER_MONTH);
            }
            // 刷新优惠券列表
            selectedCoupon = null;//支付成功，将优惠券置为null
            loadCoupons();
        }
    }

    // 找到默认要显示的产品
    private ProductItem findDefaultProduct() {
        // Looks for the product whose subject_id matches the "subject_id" extra when it is above
        // 0, otherwise it takes the first product, so products must not be empty.
        Intent intent = getIntent();
        long defaultSubjectId = intent.getLongExtra("subject_id", 0);
        if (defaultSubjectId > 0) {
            for (ProductItem item : products) {
                if (item.subject_id == defaultSubjectId)
                    return item;
            }
        }
        return products.get(0);
    }

    /**
     * 选中产品
     */
    private void selectProduct(ProductItem product) {
        // A product with no packages is refused and the previous selection stays, because the
        // package index could not be set to 0.
        if (product.price_pacakge == null || product.price_pacakge.size() <= 0) {
            ToastUtils.showToast(this, R.string.member_product_buy_disable);
            return;
        }
        selectedProduct = product;
        // Refreshes the product row so that the old and new selections redraw with their images
        // and colors swapped.
        productAdapter.notifyDataSetChanged();
        productName.setText(getString(R.string.member_product_package_name, product.subject_name));
        packageAdapter.setItems(product.price_pacakge);

        // Each new product starts on its first package, which also checks the coupon against that
        // package's price and queries the server price.
        selectPackage(0);
    }

    /**
     * 获取付款信息
     */
    private void requestPayInfo() {
        // The order is built from the current selection: product id, package index as ppi, paytype
        // 1 for Alipay or 2 for WeChat, and the coupon id only when a coupon is chosen.
        final QueryPayInfoInput input = new QueryPayInfoInput();
        input.cid = child.getCid();
        input.productid = selectedProduct.id;
        input.ppi = selectedPackageIndex;
        input.paytype = payByAlipay ? 1 : 2;
        if (selectedCoupon != null)
            input.coupon_id = selectedCoupon.id;
        WebService.get().createAliPayOrder(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AliPayInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getApplicationContext(), R.string.generate_order_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(AliPayInfo result) {
                        if (result.getRetcode() != 0) {
                            Toast.makeText(getApplicationContext(), R.string.generate_order_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            // The branch follows the paytype that was sent and not the current
                            // field, so switching methods while the request runs cannot mix the
                            // two flows.
                            if (input.paytype == 1)
                                startAlipayPay(result);
                            else {
                                // For WeChat, the order number comes directly from the response,
                                // whereas Alipay extracts it from the signed parameter string.
                                outTradeNo = result.getTradeno_yijiao();
                                startWeixinPay(result.getWechat_params());
                            }
                        }
                    }
                });
    }

    /**
     * Runs on the main thread and turns the Alipay result string into a dialog: status 9000 is
     * success, 8000 is still being confirmed, and any other status is failure.
     */
    private Handler paymentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // get the details of the payment
                    PayResult result = new PayResult((String) msg.obj);
                    String resultInfo = result.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        // 支付成功
                        showPayResult(true, getString(R.string.pay_success1));
                    } else if (TextUtils.equals(resultInfo, "8000")) {
                        // 支付结果确认中
                        showPayResult(false, getString(R.string.pay_waiting));
                    } else {
                        // 支付失败
                        showPayResult(false, getString(R.string.pay_failed));
                    }
                    break;
                }
            }
        }
    };

    /**
     * register the receiver for weixin pay result
     */
    private void registerWeixinReceiver() {
        // Registration happens at most once, so repeated WeChat payments share one receiver, which
        // onDestroy removes.
        if (weixinReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.WeiXinPay");
        weixinReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, android.content.Intent intent) {
                if ("action.WeiXinPay".equals(intent.getAction())) {
                    // A missing result extra defaults to -1, and any value other than 1 is shown
                    // as a failed payment.
                    if(intent.getIntExtra("result", -1) == 1){
                        showPayResult(true, getString(R.string.pay_success1));
                    }else{
                        showPayResult(false, getString(R.string.pay_failed));
                    }
                }
            }
        };
        registerReceiver(weixinReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only if a WeChat payment was started, so it is unregistered only
        // when it was set.
        if (weixinReceiver != null) {
            unregisterReceiver(weixinReceiver);
        }
        super.onDestroy();
    }

    /**
     * Checks the chosen coupon against the current package price and updates the coupon label. It
     * needs selectedProduct to be set. For a 49.9 package and a coupon with minimum 50, the coupon
     * is cleared and the label shows how many coupons are usable, or that none are.
     */
    private void refreshCouponPrice() {
        float currentPrice = selectedProduct.price_pacakge.get(selectedPackageIndex).getCurrent_price();
        if (selectedCoupon != null) {
            if (currentPrice < selectedCoupon.minimum)
                selectedCoupon = null;
        }
        if (selectedCoupon != null) {
            // coupon_type 1 shows the discount rate; every other type shows its face value.
            if (selectedCoupon.coupon_type == 1) { // 折扣券
                couponPrice.setText(getString(R.string.discount, selectedCoupon.getDiscount()));
            } else { // 抵用券
                couponPrice.setText(getString(R.string.coupon_price, selectedCoupon.value));
            }
        } else { // 未选择优惠券
            int coupons = countUsableCoupons(currentPrice);
            if (coupons > 0)
                couponPrice.setText(getString(R.string.coupon_can_use, coupons));
            else
                couponPrice.setText(R.string.coupon_un_use);
        }

        // 重新查询实际价格
        refreshPrice();
    }

    /**
     * 刷新价格
     */

    private void refreshPrice() {
        // Sends the same request as requestPayInfo but with check_price set to 1, and only the
        // returned price is shown. Errors and non-zero retcodes leave the previous price text as
        // it was.
        QueryPayInfoInput input = new QueryPayInfoInput();
        input.cid = child.getCid();
        input.productid = selectedProduct.id;
        input.ppi = selectedPackageIndex;
        input.paytype = payByAlipay ? 1 : 2;
        input.check_price = 1;
        if (selectedCoupon != null)
            input.coupon_id = selectedCoupon.id;

        WebService.get().createAliPayOrder(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AliPayInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(AliPayInfo result) {
                        if (result.getRetcode() == 0)
                            price.setText(getString(R.string.product_price, result.getPrice()));
                    }
                });
    }

    /**
     * 加载可用优惠券
     */
    private void loadCoupons() {
        // Reloads the child's coupons; only entries with status 1 are kept. A non-zero retcode or
        // a network error leaves the previous list in place.
        showProgressDialog(R.string.loading);
        CouponInput input = new CouponInput();
        input.user_id = child.cuid;
        // The page value is passed to the server unchanged.
        input.page = -1;
        WebService.get().getCoupons(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CouponInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onNext(CouponInfo couponInfo) {
                        dismissProgressDialog();
                        if (couponInfo.retcode == 0) {
                            // 所有可用优惠券
                            coupons = new ArrayList<>();
                            if (couponInfo.data != null && couponInfo.data.size() > 0) {
                                for (CouponItem item : couponInfo.data) {
                                    if (item.status == 1)
                                        coupons.add(item);
                                }
                            }
                            // The label and price are recomputed after the list is replaced, so
                            // the usable count uses the new coupons.
                            refreshCouponPrice();
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the coupon picker started from onClick. A cancelled picker
        // leaves the current coupon, while OK without an item clears it.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null) {
                CouponItem item = (CouponItem) data.getSerializableExtra("couponItem");
                if (item != null)
                    selectedCoupon = item;
                else
                    selectedCoupon = null;
            } else {
                selectedCoupon = null;
            }

            refreshCouponPrice();
        }
    }

    @Override
    public void onClick(View v) {
        // A single listener serves the back button, the product images, the coupon row, the help
        // link, both payment methods and the pay button, which are told apart by view id.
        switch (v.getId()) {
            case R.id.parent_title_back_img:
                finish();
                break;
            case R.id.image: // 选择了产品
                // The product comes from the tag set in bindProduct; a view without a tag is
                // ignored.
                ProductItem product = (ProductItem) v.getTag();
                if (product != null)
                    selectProduct(product);
                break;
            case R.id.action_coupon:
                // The picker receives the package's pay price so it can filter coupons by minimum
                // spend; the result returns through onActivityResult.
                if (selectedPackageIndex >= 0) {
                    PricePacakge packageInfo = selectedProduct.price_pacakge.get(selectedPackageIndex);
                    float currentPrice = packageInfo.getPayPrice();
                    Intent intent = new Intent(this, CouponPickerActivity.class);
                    intent.putExtra("child", child);
                    intent.putExtra("payPrice", currentPrice);
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.action_common_question:
                startActivity(new Intent(this, ParentsQuestionActivity.class));
                break;
            case R.id.action_alipay:
                setPayType(true);
                break;
            case R.id.action_weixin:
                setPayType(false);
                break;
            case R.id.action_pay:
                // Pay uses whatever product, package, coupon and method are selected when the tap
                // happens.
                requestPayInfo();
                break;
        }
    }

    @Override
    protected void setContentView() {
        // Looks up all views and wires the click targets, then shows the child's details and
        // starts loading products and coupons. The two requests run at the same time.
        childPhoto = (SimpleDraweeView) findViewById(R.id.child_photo);
        childName = (TextView) findViewById(R.id.child_name);
        RecyclerView productList = (RecyclerView) findViewById(R.id.recycler_product);
        // Products scroll horizontally with 10dp on each side of every cell; packages use a
        // vertical list below.
        productList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        productList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = getResources().getDimensionPixelSize(R.dimen.dimen_dp_10);
                outRect.right = getResources().getDimensionPixelSize(R.dimen.dimen_dp_10);
            }
        });
        productAdapter = new ProductAdapter2(new ArrayList<ProductItem>());
        productList.setAdapter(productAdapter);
        productName = (TextView) findViewById(R.id.product_name);

        RecyclerView packageList = (RecyclerView) findViewById(R.id.recycler_product_package);
        packageList.setLayoutManager(new LinearLayoutManager(this));
        packageAdapter = new ProductPackageAdapter(new ArrayList<PricePacakge>());
        packageList.setAdapter(packageAdapter);

        findViewById(R.id.action_coupon).setOnClickListener(this);

        couponPrice = (TextView) findViewById(R.id.coupon_price);
        findViewById(R.id.action_common_question).setOnClickListener(this);
        findViewById(R.id.action_alipay).setOnClickListener(this);
        alipayCheck = (ImageView) findViewById(R.id.icon_alipay_check);
        findViewById(R.id.action_weixin).setOnClickListener(this);
        weixinCheck = (ImageView) findViewById(R.id.icon_weixin_check);
        price = (TextView) findViewById(R.id.price);
        findViewById(R.id.action_pay).setOnClickListener(this);


        childPhoto.setImageURI(child.getChildavatar());
        // The child's name is followed by the masked phone number in full-width parentheses.
        childName.setText(child.getName() + "（"
                + ParentsUtils.maskPhone(child.phonenumber) + "）");
        productAdapter.setItems(products);
        // Alipay is the initial method, which also sets both check icons.
        setPayType(true);
        loadProducts();
        loadCoupons();
    }

    @Override
    protected void setHeader() {
        // The title's back arrow is routed to onClick, which closes the page.
        findViewById(R.id.parent_title_back_img).setOnClickListener(this);
    }
}
