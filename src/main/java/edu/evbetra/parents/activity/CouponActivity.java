/*
 * Shows one child's coupons in a pull-to-refresh list. setContentView builds the list and starts
 * loadCoupons, which fetches coupons for the child's cuid on an io thread and passes the reply, on
 * the main thread, to handleCouponInfo. handleCouponInfo puts status 1 coupons first and all
 * others after, then hands them to CouponAdapter. CouponAdapter draws each row through a view
 * holder kept in the row's tag. The child comes from the launching intent in initData and must be
 * set before loadCoupons runs. The page field is shared by the refresh callbacks and
 * handleCouponInfo, where it decides whether the rows already shown are kept.
 */
package edu.evbetra.parents.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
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

public class CouponActivity extends BaseActivity2 implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2 {


    private EditText exchangeEdit;
    private PullToRefreshListView couponList;
    private CouponAdapter adapter;

    /**
     * Reset to 1 by a pull-down and raised by a pull-up; handleCouponInfo merges the rows already
     * shown only when it is above 1.
     */
    private int page = 1;
    /**
     * Read from the "child" intent extra in initData; loadCoupons uses its cuid as the user id of
     * every request.
     */
    private ParentsLoginResponse.Children child;


    /**
     * Caches a row's child views so that recycled rows skip the findViewById lookups; getView
     * stores it in the row's tag and bindView reads it back.
     */
    class CouponViewHolder {
        public TextView priceSymbol;
        public TextView value;
        public TextView discount;
        public TextView description;
        public TextView name;
        public TextView expiredTime;
        public View couponItem;
    }

    /**
     * Backs the list with one flat list whose order is set by handleCouponInfo, so a list position
     * maps straight onto an index in items.
     */
    class CouponAdapter extends BaseAdapter {

        private List<CouponInfo.CouponItem> items = new ArrayList<>();

        public CouponAdapter() {

        }

        /**
         * Fills a row from items[position]. Each branch below sets the same properties in both of
         * its cases, because getView passes in recycled rows that still carry the previous
         * coupon's state.
         */
        public void bindView(int position, View view) {
            CouponViewHolder holder = (CouponViewHolder) view.getTag();
            CouponInfo.CouponItem item = items.get(position);
            // coupon_type 1 shows the text from getDiscount and hides the price symbol; any other
            // type shows the raw value with the price symbol.
            if (item.coupon_type == 1) {
                holder.priceSymbol.setVisibility(View.GONE);
                holder.discount.setVisibility(View.VISIBLE);
                holder.value.setText(item.getDiscount());
            } else {
                holder.priceSymbol.setVisibility(View.VISIBLE);
                holder.discount.setVisibility(View.GONE);
                holder.value.setText(String.valueOf(item.value));
            }
            // A positive minimum is formatted into the limit string; zero or a negative value
            // shows the no-limit text.
            if (item.minimum > 0) {
                holder.description.setText(getString(R.string.coupon_limit, item.minimum));
            } else {
                holder.description.setText(R.string.coupon_all);
            }
            if (TextUtils.isEmpty(item.expired_time)) {
                holder.expiredTime.setText(R.string.coupon_no_expired_time);
            } else {
                holder.expiredTime.setText(getString(R.string.coupon_expired_time,
                        ParentsUtils.formatDate(item.expired_time)));
            }

            // Only status 1 gets a coloured background, picked by coupon type, and black name
            // text. Status 2 and every other status share the disabled background and gray text
            // and differ only in the name string.
            if (item.status == 1) {
                if (item.coupon_type == 1) {
                    holder.couponItem.setBackgroundResource(R.drawable.bg_coupon_discount);
                } else {
                    holder.couponItem.setBackgroundResource(R.drawable.bg_coupon_cash);
                }
                holder.name.setTextColor(getResources().getColor(R.color.yjyx_black));
                holder.name.setText(R.string.coupon_default_name);
            } else {

                if (item.status == 2) {
                    holder.name.setText(getString(R.string.coupon_use,
                            getString(R.string.coupon_default_name)));
                } else {
                    holder.name.setText(getString(R.string.coupon_unable,
                            getString(R.string.coupon_default_name)));
                }
                holder.name.setTextColor(getResources().getColor(R.color.yjyx_gray));
                holder.couponItem.setBackgroundResource(R.drawable.bg_coupon_disable);
            }

        }


        /**
         * Copies the given coupons into a new list, so later changes to the caller's collection do
         * not reach the adapter; null leaves the list empty. The copy replaces the old list, so a
         * caller that wants old rows kept must fold them in first, as handleCouponInfo does.
         */
        public void setData(Collection<CouponInfo.CouponItem> items) {
            this.items = new ArrayList<>();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position itself serves as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Only a newly inflated row builds a holder; a recycled row already has one in its
            // tag, which bindView reads.
            if (view == null) {
                view = LayoutInflater.from(CouponActivity.this).inflate(
                        R.layout.item_coupon, null);
                CouponViewHolder holder = new CouponViewHolder();
                holder.priceSymbol = (TextView) view.findViewById(R.id.price_symbol);
                holder.value = (TextView) view.findViewById(R.id.value);
                holder.discount = (TextView) view.findViewById(R.id.discount);
                holder.description = (TextView) view.findViewById(R.id.description);
                holder.name = (TextView) view.findViewById(R.id.name);
                holder.expiredTime = (TextView) view.findViewById(R.id.expired_time);
                holder.couponItem = view.findViewById(R.id.coupon_item);
                view.setTag(holder);
            }
            bindView(i, view);
            return view;
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_coupon;
    }

    @Override
    protected void initData() {
        // loadCoupons reads child.cuid, so the intent must carry a serializable "child" extra.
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
        findViewById(R.id.action_exchange).setOnClickListener(this);

        exchangeEdit = (EditText) findViewById(R.id.exchange_edit);

        couponList = (PullToRefreshListView) findViewById(R.id.coupon_list_view);
        adapter = new CouponAdapter();
        couponList.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        couponList.setOnRefreshListener(this);
        couponList.setAdapter(adapter);
        // The first load starts once the list and adapter are in place, with page still 1, so its
        // result replaces the rows rather than merging.
        loadCoupons();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.parent_title_back_img:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        // Going back to page 1 makes handleCouponInfo replace the rows instead of merging them.
        page = 1;
        loadCoupons();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        // A page above 1 makes handleCouponInfo keep the rows already shown next to the new
        // response.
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

                    // A failed request closes the progress dialog and shows the no-coupon toast;
                    // the list keeps its current rows.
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
     * Closes the dialog and ends the refresh state first, so both are cleared even when a non-zero
     * retcode then closes the activity.
     */
    public void handleCouponInfo(CouponInfo couponInfo) {
        dismissProgressDialog();
        couponList.onRefreshComplete();
        if (couponInfo.retcode != 0) {
            Toast.makeText(getApplicationContext(), R.string.have_no_coupon, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        List<CouponInfo.CouponItem> coupons = new ArrayList<>();
        List<CouponInfo.CouponItem> disables = new ArrayList<>();
        // Splits the response into status 1 coupons and all others, keeping the server order
        // inside each group.
        if (couponInfo.data != null && couponInfo.data.size() > 0) {
            for (CouponInfo.CouponItem item : couponInfo.data) {
                if (item.status != 1) {
                    disables.add(item);
                } else {
                    coupons.add(item);
                }
            }
        }
        // On later pages the old rows go after the new ones within each group. For example, new
        // [A(1), B(2)] and old [C(1), D(3)] give coupons [A, C] and disables [B, D].
        if (page > 1) {
            for (CouponInfo.CouponItem item : adapter.items) {
                if (item.status != 1) {
                    disables.add(item);
                } else {
                    coupons.add(item);
                }
            }
        }
        // Status 1 coupons come first, then the rest, which is the order bindView draws from top
        // to bottom.
        List<CouponInfo.CouponItem> items = new ArrayList<>();
        items.addAll(coupons);
        items.addAll(disables);
        adapter.setData(items);
    }
}
