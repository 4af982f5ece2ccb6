/*
 * Lists a student's weekly reports page by page and opens a tapped report in
 * WeeklyReportDetailActivity. Pulling down reloads page 1 and replaces the list, pulling up asks
 * for the next page and appends it, and every resume also reloads page 1. All three go through
 * loadReport, which reads the shared page counter. The reply's retcode decides between showing the
 * server message and filling the adapter.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchWeeklyReportInput;
import edu.evbetra.parents.model.WeeklyReportInfo;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WeeklyReportActivity extends BaseActivity2 implements PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView listView;
    private ReportAdapter adapter;

    private long userId;
    private int gradeId;
    /**
     * Page of the latest request, starting at 1. handleOutput and onError read it when the reply
     * arrives, not when the request was made.
     */
    private int page = 1;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_weekly_report;
    }

    @Override
    protected void initData() {
        Intent it = getIntent();
        // Missing extras default to 0.
        userId = it.getLongExtra("suId", 0l);
        gradeId = it.getIntExtra("gradeId", 0);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page = 1;
        loadReport();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Moves to the next page before loading; after pages 1 and 2, a pull-up requests page 3
        // and appends its items.
        page++;
        loadReport();
    }

    /**
     * Shows the progress dialog, sends the user, grade and page, and delivers the reply on the
     * main thread, so the adapter and list can be updated directly.
     */
    private void loadReport() {
        showProgressDialog(R.string.loading);
        FetchWeeklyReportInput input = new FetchWeeklyReportInput();
        input.user_id = userId;
        input.grade_id = gradeId;
        input.page = page;
        WebService.get().getWeeklyReport(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WeeklyReportInfo>() {
                    public void handleOutput(WeeklyReportInfo output) {
                        dismissProgressDialog();
                        // The pull gesture is ended on every reply, whatever its retcode, so the
                        // list does not stay in its refreshing state.
                        listView.onRefreshComplete();
                        if (output.retcode != 0) {
                            // On a non-zero retcode the server's msg is shown and the items stay
                            // as they were.
                            ToastUtils.showToast(getApplicationContext(), output.msg);
                        } else {
                            // Page 1 replaces the list, so a pull-down or a resume drops rows from
                            // earlier pages; later pages are added after the current rows.
                            if (page > 1) {
                                adapter.appendItems(output.data);
                            } else {
                                adapter.setItems(output.data);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends the refresh and steps the page back, and the list keeps what it had.
                        dismissProgressDialog();
                        listView.onRefreshComplete();
                        // For example, a failed request for page 3 sets page back to 2, so the
                        // next pull-up asks for page 3 again; page 1 is not lowered.
                        if (page > 1) {
                            page--;
                        }
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                    }

                    @Override
                    public void onNext(WeeklyReportInfo output) {
                        handleOutput(output);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on the first start too, reloading from page 1.
        page = 1;
        loadReport();
    }

    @Override
    protected void setContentView() {
        listView = (PullToRefreshListView) findViewById(R.id.rl_report);
        // BOTH enables pull-down and pull-up, which arrive at the two OnRefreshListener2 methods.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        // The adapter starts with an empty list, so the list can be shown before the first reply.
        adapter = new ReportAdapter(WeeklyReportActivity.this, new ArrayList<WeeklyReportInfo.ReportItem>());
        listView.setAdapter(adapter);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.week_report);
        ImageView backImg = (ImageView) findViewById(R.id.parent_title_back_img);
        backImg.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(v -> finish());
    }

    private class ReportAdapter extends BaseAdapter {

        private List<WeeklyReportInfo.ReportItem> items;
        private Context context;

        private ReportAdapter(Context context, List<WeeklyReportInfo.ReportItem> list) {
            this.context = context;
            this.items = list;
        }

        /**
         * Sets all row content on each bind, including a new click listener, since a recycled view
         * may still hold an earlier row's item. A null item is skipped.
         */
        public void bindItem(int pos, View convertView) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            WeeklyReportInfo.ReportItem item = items.get(pos);
            if (item != null) {
                holder.reportView.setOnClickListener(new ItemClickListener(item));
                if (item.has_read) {
                    //已读
                    holder.dotView.setVisibility(View.GONE);
                } else {
                    //未读
                    holder.dotView.setVisibility(View.VISIBLE);
                }
                // The title fills the weekly_report_title format with the full start date, the
                // month-day end date and the week number.
                String week = getString(R.string.weekly_report_title,
                        ParentsUtils.formatChineseFullDate(item.week_start),
                        ParentsUtils.formatChineseMonthDayDate(item.week_end), item.week_num);
                holder.titleView.setText(week);
            }
        }

        /**
         * Replaces the list with a new one holding a copy of the given items; null gives an empty
         * list.
         */
        public void setItems(Collection<WeeklyReportInfo.ReportItem> set) {
            items = new ArrayList<>();
            if (set != null) {
                items.addAll(set);
            }
            notifyDataSetChanged();
        }

        /**
         * Adds to the current list; null adds nothing but still refreshes.
         */
        public void appendItems(Collection<WeeklyReportInfo.ReportItem> set) {
            if (set != null) {
                items.addAll(set);
            }
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Passing the parent with false uses the parent's layout params without attaching
                // the row, which the ListView does itself.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_weekly_report, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.dotView = (ImageView) convertView.findViewById(R.id.iv_point);
                holder.reportView = convertView.findViewById(R.id.view_report);
                convertView.setTag(holder);
            }
            bindItem(position, convertView);
            return convertView;
        }

        private class ViewHolder {
            private TextView titleView;
            private ImageView dotView;
            private View reportView;
        }

        private class ItemClickListener implements View.OnClickListener {
            private WeeklyReportInfo.ReportItem item;

            public ItemClickListener(WeeklyReportInfo.ReportItem item) {
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WeeklyReportActivity.this, WeeklyReportDetailActivity.class);
                final String urlPrefix = "https://www.reports.example/weekly/parent/r_key=";
                // The detail screen receives, under "url", a URL made of a fixed prefix followed
                // by the report id.
                intent.putExtra("url", urlPrefix + item.id);
                startActivity(intent);
            }
        }
    }

}
