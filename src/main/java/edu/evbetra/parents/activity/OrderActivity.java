/*
 * Lists the user's orders in a pull-to-refresh list that pages by product id. Pulling down reloads
 * from the start and clears the rows. Pulling up sends the last row's product_id as lastid and
 * appends the next page. pageMode records which kind of pull is in progress and is read by
 * getLastProductId and updateOrders. Each response hides the progress dialog and ends the refresh
 * animation, whether it succeeds or fails. Each row parses a JSON avatar field and formats the
 * paid time. BaseActivity2's hooks supply the layout, header and content setup.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.OrderListInfo;
import edu.evbetra.parents.model.QueryOrderInput;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderActivity extends BaseActivity2 implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView orderListView;
    private OrderAdapter orderAdapter;

    /**
     * Holds refreshMode or loadMoreMode for the request in progress. Only loadMoreMode (1) makes
     * getLastProductId return a real id.
     */
    private int pageMode;
    private final int refreshMode = 0;
    private final int loadMoreMode = 1;

    @Override
    protected int getContentLayout() {
        return R.layout.parents_activity_order_list;
    }

    @Override
    protected void initData() {

    }

    /**
     * productId becomes lastid, the paging cursor, and is 0 for the first page; product_type is
     * always 1 here. refresh decides whether the adapter clears its rows before adding the
     * response.
     */
    private void loadOrders(long productId,final boolean refresh) {
        showProgressDialog(R.string.loading);
        QueryOrderInput input = new QueryOrderInput();
        input.lastid = productId;
        input.product_type = 1;
        WebService.get()
                .getOrderList(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OrderListInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The refresh animation is ended on errors too; otherwise the list would
                        // stay in its refreshing state.
                        dismissProgressDialog();
                        ParentsUtils.handleNetworkError(getApplicationContext(),e);
                        orderListView.onRefreshComplete();
                    }

                    @Override
                    public void onNext(OrderListInfo baseInfo) {
                        handleOrders(baseInfo);
                    }

                    private void handleOrders(OrderListInfo baseInfo) {
                        dismissProgressDialog();
                        orderListView.onRefreshComplete();
                        // Any nonzero retcode shows a toast and keeps the current rows.
                        if (baseInfo.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.fetch_order_failed);

                        } else {
                            // A null orders list leaves the rows as they are.
                            if (baseInfo.orders != null) {
                                orderAdapter.updateOrders(baseInfo.orders, pageMode, refresh);
                            }

                        }
                    }
                });
    }

    @Override
    protected void setContentView() {
        orderListView = (PullToRefreshListView) this.findViewById(R.id.order_list_view);
        orderListView.setMode(PullToRefreshBase.Mode.BOTH); // both support pull up and down refresh
        orderListView.setOnRefreshListener(this);
        orderAdapter = new OrderAdapter(getApplicationContext(), new ArrayList<OrderListInfo.Item>());
        orderListView.setAdapter(orderAdapter);
        // pageMode is refreshMode, which is 0, so it also serves as lastid 0 for the first
        // request.
        pageMode = refreshMode;
        loadOrders(pageMode,true);
    }

    @Override
    protected void setHeader() {
        // The text back button and the confirm button of the shared title bar are hidden. The
        // image back button closes the screen instead.
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        TextView titleView = (TextView) findViewById(R.id.parent_title_content);
        titleView.setText(R.string.setting_order_label);

        ImageView backView = (ImageView) findViewById(R.id.parent_title_back_img);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase pullToRefreshBase) {
        // Reloads from the start with lastid 0 and refresh true, so the old rows are cleared when
        // the response arrives.
        pageMode = refreshMode;
        loadOrders(pageMode,true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase pullToRefreshBase) {
        // pageMode must be set before getLastProductId is called, because that method returns 0
        // unless the mode is loadMoreMode. Example: rows with product ids 12, 9 and 7 send lastid
        // 7, and the response is appended.
        pageMode = loadMoreMode;
        loadOrders(orderAdapter.getLastProductId(pageMode),false);
    }

    /**
     * Backs the list with a list it owns and changes in place; rows change only through
     * updateOrders.
     */
    private class OrderAdapter extends BaseAdapter {
        private Context context;
        private List<OrderListInfo.Item> orders;

        private OrderAdapter(Context context, List<OrderListInfo.Item> orders) {
            this.context = context;
            this.orders = orders;
        }

        /**
         * Returns 0 for an empty list or for any mode other than 1, so a pull-up on an empty list
         * fetches the first page.
         */
        private long getLastProductId(int mode) {
            if (orders.size() > 0 && 1 == mode) {
                OrderListInfo.Item lastItem = orders.get(orders.size() - 1);
                return lastItem.product_id;
            }
            return 0L;
        }

        /**
         * A null list is ignored. With refresh true the old rows are removed first; otherwise the
         * new items are appended after them.
         */
        public void updateOrders(List<OrderListInfo.Item> newItems, int mode,boolean refresh) {
            if (newItems != null) {
                // 刷新则清空原有的数据
                if (refresh){
                    orders.clear();
                }
                if (1 == mode) {
                    orders.addAll(newItems);

                } else {
                    orders.addAll(newItems);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position returns an empty Item instead of throwing.
            if (orders != null && position < orders.size()) {
                return orders.get(position);
            }
            return new OrderListInfo.Item();
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Only a new row is inflated and gets its views cached in a ViewHolder tag. Recycled
            // rows reuse the cached lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.parent_item_order_list, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_subject);
                viewHolder.orderNoView = (TextView) convertView.findViewById(R.id.text_order_number);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.order_time);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.total_money);
                viewHolder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.subject_view_icon);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.text_order_status);
                viewHolder.logisticsNumView = (TextView) convertView.findViewById(R.id.parent_logistics_num);
                viewHolder.logisticsContainer = convertView.findViewById(R.id.parent_logistics_container);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            OrderListInfo.Item item = orders.get(position);
            if (item != null) {
                viewHolder.nameView.setText(item.product__name);
                viewHolder.orderNoView.setText(item.tradeno_yijiao);
                if (!TextUtils.isEmpty(item.paiddatetime)) {
                    // The dot index is taken on the original string. Replacing "T" with a space
                    // keeps the length the same, so the index still fits. A value shaped like
                    // "dayTclock.fff" becomes "day clock"; a value with no dot is kept whole.
                    int index = item.paiddatetime.lastIndexOf(".");
                    String timeString = item.paiddatetime.replace("T", " ").substring(0, index < 0 ? item.paiddatetime.length() : index);
                    viewHolder.timeView.setText(timeString);
                } else {
                    viewHolder.timeView.setText("");
                }
                viewHolder.priceView.setText(getString(R.string.order_price, item.total_fee));
                // The icon is cleared first because a recycled row would otherwise keep another
                // order's avatar when this order has none.
                viewHolder.iconView.setImageURI((Uri) null);
                if (!TextUtils.isEmpty(item.avatar)) {
                    try {
                        // avatar holds a JSON object string. Invalid JSON or a missing "yj_member"
                        // key throws JSONException, which is caught and leaves the icon empty.
                        JSONObject jsonObject = new JSONObject(item.avatar);
                        String avatarUrl = jsonObject.getString("yj_member");
                        if (!TextUtils.isEmpty(avatarUrl)) {
                            viewHolder.iconView.setImageURI(Uri.parse(avatarUrl));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Status 0, status 1 and any other value each select a different label.
                if (item.order_status == 0) {
                    viewHolder.statusView.setText(R.string.order_weifai);
                } else if (item.order_status == 1) {
                    viewHolder.statusView.setText(R.string.order_yifai);
                } else {
                    viewHolder.statusView.setText(R.string.order_no_need);
                }

                // The status is hidden for product type 1. The logistics area is shown only when
                // express_code is set, and the number view falls back to the order_wait text.
                viewHolder.statusView.setVisibility(item.product__producttype == 1 ? View.GONE : View.VISIBLE);
                viewHolder.logisticsContainer.setVisibility(!TextUtils.isEmpty(item.express_code) ? View.VISIBLE : View.GONE);
                viewHolder.logisticsNumView.setText(TextUtils.isEmpty(item.express_code) ? getString(R.string.order_wait) : item.express_code);
            }
            return convertView;
        }


        /**
         * Caches a row's child views, so getView looks them up once per inflated row.
         */
        private class ViewHolder {
            private TextView nameView;
            private TextView orderNoView;
            private TextView timeView;
            private TextView priceView;
            private SimpleDraweeView iconView;
            private TextView statusView;
            private TextView logisticsNumView;
            private View logisticsContainer;
        }

    }
}
