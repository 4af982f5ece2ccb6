/*
 * Lets the user pick one coupon for a payment of payPrice and returns it to the caller through the
 * activity result. setContentView builds the list and starts loadCoupons, whose reply reaches
 * handleCouponInfo on the main thread. handleCouponInfo keeps only status 1 coupons and splits
 * them by whether their minimum exceeds payPrice. PickerCouponAdapter shows the usable group
 * first, then the rest, with a label on the first row of the second group. Each row's coupon sits
 * in its clickable view's tag so onClick can return it. Choosing no coupon returns RESULT_OK with
 * no data, and the back image returns result code 0.
 */
package edu.evbetra.parents.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.CouponInfo;
import edu.evbetra.parents.model.CouponInput;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CouponPickerActivity extends BaseActivity2 implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Set to the checked image when the no-coupon option is chosen, just before the activity
     * finishes.
     */
    private ImageView checkIcon;

    private PullToRefreshListView couponList;
    private PickerCouponAdapter adapter;

    private int page = 1;
    /**
     * Amount to be paid, from the "payPrice" extra. A coupon whose minimum is above it is grouped
     * as unusable, drawn disabled and refused on click when its type is 0.
     */
    private float payPrice;
    private ParentsLoginResponse.Children child;

    /**
     * Same cached row views as the plain coupon list, plus the label that opens the unusable
     * group.
     */
    class PickerCouponViewHolder {
        public TextView priceSymbol;
        public TextView value;
        public TextView discount;
        public TextView description;
        public TextView name;
        public TextView expiredTime;
        public View couponItem;
        public TextView disableLabel;
    }

    /**
     * Presents two lists as one. Positions below usableItems.size() read usableItems, and the rest
     * read unusableItems shifted by that size. For example, with 3 usable and 2 unusable coupons,
     * getCount is 5 and position 4 reads unusableItems[1].
     */
    class PickerCouponAdapter extends BaseAdapter {

        private List<CouponInfo.CouponItem> usableItems = new ArrayList<>();
        private List<CouponInfo.CouponItem> unusableItems = new ArrayList<>();

        public PickerCouponAdapter() {

        }

        public void bindView(int position, View view) {
            PickerCouponViewHolder holder = (PickerCouponViewHolder) view.getTag();
            CouponInfo.CouponItem item;
            if (usableItems.size() > position) {
                item = usableItems.get(position);
            } else {
                item = unusableItems.get(position - usableItems.size());
            }
            // Only the first unusable row shows the label. If unusableItems is empty, no position
            // reaches usableItems.size() and no label appears.
            if (position == usableItems.size()) {
                holder.disableLabel.setVisibility(View.VISIBLE);
            } else {
                holder.disableLabel.setVisibility(View.GONE);
            }

            if (item.coupon_type == 1) {
                holder.priceSymbol.setVisibility(View.GONE);
                holder.discount.setVisibility(View.VISIBLE);
                holder.value.setText(item.getDiscount());
            } else {
                holder.priceSymbol.setVisibility(View.VISIBLE);
                holder.discount.setVisibility(View.GONE);
                holder.value.setText(String.valueOf(item.value));
            }
            if (item.minimum > 0) {
                holder.description.setText(getString(R.string.coupon_limit, item.minimum));
            } else {
                holder.description.setText(R.string.coupon_all);
            }
            // Status 2 and status 3 get their formatted name strings; any other status gets the
            // plain name.
            if (item.status == 2) {
                holder.name.setText(getString(R.string.coupon_use,
                        getString(R.string.coupon_default_name)));
            } else if (item.status == 3) {
                holder.name.setText(getString(R.string.coupon_unable,
                        getString(R.string.coupon_default_name)));
            } else {
                holder.name.setText(R.string.coupon_default_name);
            }
            if (TextUtils.isEmpty(item.expired_time)) {
                holder.expiredTime.setText(R.string.coupon_no_expired_time);
            } else {
                holder.expiredTime.setText(getString(R.string.coupon_expired_time,
                        ParentsUtils.formatDate(item.expired_time)));
            }
            // Checked in order: a status other than 1, then a minimum above payPrice, both give
            // the disabled look; only after that does coupon_type pick discount or cash. With
            // payPrice 30, a status 1 cash coupon with minimum 50 is drawn disabled.
            if (item.status != 1) {
                holder.couponItem.setBackgroundResource(R.drawable.bg_coupon_disable);
            } else if (item.minimum > payPrice) {
                holder.couponItem.setBackgroundResource(R.drawable.bg_coupon_disable);
            } else if (item.coupon_type == 1) {
                holder.couponItem.setBackgroundResource(R.drawable.bg_coupon_discount);
            } else {
                holder.couponItem.setBackgroundResource(R.drawable.bg_coupon_cash);
            }
            // The activity itself handles the click, and its coupon_item branch reads the coupon
            // from this tag, so the tag is reset on every bind of a recycled row.
            holder.couponItem.setTag(item);
            holder.couponItem.setOnClickListener(CouponPickerActivity.this);
        }


        /**
         * Copies both groups into fresh lists; a null argument leaves that group empty. The old
         * lists are replaced, so callers that keep rows must merge them in first.
         */
        public void setData(Collection<CouponInfo.CouponItem> usableItems, Collection<CouponInfo.CouponItem> unusableItems) {
            this.usableItems = new ArrayList<>();
            this.unusableItems = new ArrayList<>();
            if (usableItems != null) {
                this.usableItems.addAll(usableItems);
            }
            if (unusableItems != null) {
                this.unusableItems.addAll(unusableItems);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return usableItems.size() + unusableItems.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = LayoutInflater.from(CouponPickerActivity.this).inflate(
                        R.layout.item_coupon, null);
                PickerCouponViewHolder holder = new PickerCouponViewHolder();
                holder.priceSymbol = (TextView) view.findViewById(R.id.price_symbol);
                holder.value = (TextView) view.findViewById(R.id.value);
                holder.discount = (TextView) view.findViewById(R.id.discount);
                holder.description = (TextView) view.findViewById(R.id.description);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.expiredTime = (TextView) view.findViewById(R.id.expired_time);
                holder.couponItem = view.findViewById(R.id.coupon_item);
                // Extra view this holder has beyond the plain coupon list's holder: the label
                // shown on the first unusable row.
                holder.disableLabel = (TextView) view.findViewById(R.id.recycler_coupon_disable_label);
                view.setTag(holder);
            }
            bindView(i, view);
            return view;
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_coupon_picker;
    }

    @Override
    protected void initData() {
        // Falls back to 0 when the caller passes no price, which puts every coupon with a positive
        // minimum in the unusable group.
        payPrice = getIntent().getFloatExtra("payPrice", 0);
        // loadCoupons reads child.cuid, so the "child" extra is required.
        child = (ParentsLoginResponse.Children) getIntent().getSerializableExtra("child");
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.parent_title_content))
                .setText(R.string.coupon_picker_title);

        ImageView backImg = (ImageView) findViewById(R.id.parent_title_back_img);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(this);
    }

    @Override
    protected void setContentView() {
        checkIcon = (ImageView) findViewById(R.id.coupon_unuse_check);
        findViewById(R.id.coupon_unuse).setOnClickListener(this);

        couponList = (PullToRefreshListView) findViewById(R.id.coupon_list_view);
        adapter = new PickerCouponAdapter();
        couponList.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        couponList.setOnRefreshListener(this);
        couponList.setAdapter(adapter);
        loadCoupons();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.parent_title_back_img:
                // 0 is RESULT_CANCELED, which lets the caller tell backing out apart from a
                // choice.
                setResult(0);
                finish();
                break;
            // Returns RESULT_OK with no intent, so no "couponItem" extra is present; that absence
            // is what separates this choice from picking a coupon.
            case R.id.coupon_unuse:
                checkIcon.setImageResource(R.drawable.icon_coupon_checked);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.coupon_item:
                CouponInfo.CouponItem item = (CouponInfo.CouponItem) view.getTag();
                // Accepted only for status 1, and then only when coupon_type is not 0 or the
                // minimum fits within payPrice. With payPrice 50 and minimum 100, a type 0 coupon
                // is refused with a toast, while a type 1 coupon is still returned.
                if (item.status == 1
                        && (item.coupon_type != 0 || item.minimum <= payPrice)) {
                    Intent intent = new Intent();
                    // The chosen coupon goes back under the "couponItem" key.
                    intent.putExtra("couponItem", item);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils
                            .showToast(this, R.string.coupon_unuse_message);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        // Going back to page 1 makes handleCouponInfo replace both groups.
        page = 1;
        loadCoupons();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        // A page above 1 makes handleCouponInfo keep the groups already shown.
        page = page + 1;
        loadCoupons();
    }

    private void loadCoupons() {
        showProgressDialog(R.string.loading);
        CouponInput input = new CouponInput();
        input.user_id = child.cuid;
        // The request sends page -1 whatever the page field holds; page only changes how
        // handleCouponInfo combines results.
        input.page = -1;
        WebService.get()
                .getCoupons(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CouponInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgressDialog();
                        Toast.makeText(getApplicationContext(), R.string.have_no_coupon, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(CouponInfo couponInfo) {
                        handleCouponInfo(couponInfo);
                    }
                });
    }


    /**
     * A non-zero retcode shows the no-coupon toast and closes the picker without setting a result
     * here.
     */
    public void handleCouponInfo(CouponInfo couponInfo) {
        dismissProgressDialog();
        if (couponInfo.retcode != 0) {
            Toast.makeText(getApplicationContext(), R.string.have_no_coupon, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        List<CouponInfo.CouponItem> coupons = new ArrayList<>();
        List<CouponInfo.CouponItem> disables = new ArrayList<>();
        if (couponInfo.data != null && couponInfo.data.size() > 0) {
            for (CouponInfo.CouponItem item : couponInfo.data) {
                // Only status 1 coupons enter either group; coupons with any other status never
                // appear in the picker. A minimum above payPrice moves a coupon to the unusable
                // group, while a minimum equal to the price keeps it usable.
                if (item.status == 1) {
                    if (item.minimum > payPrice) {
                        disables.add(item);
                    } else {
                        coupons.add(item);
                    }
                }
            }
        }
        // On later pages the rows already shown are added after the new ones, and each group stays
        // separate.
        if (page > 1) {
            for (CouponInfo.CouponItem item : adapter.usableItems) {
                coupons.add(item);
            }
            for (CouponInfo.CouponItem item : adapter.unusableItems) {
                disables.add(item);
            }
        }
        adapter.setData(coupons, disables);
        // The refresh state ends only after the new data is set; the non-zero retcode path returns
        // before it is reached.
        couponList.onRefreshComplete();
    }
}
