/*
 * Lets a parent pick one occupation from a string-array resource shown as a checkbox list, then
 * sends it to the server and, on success, stores it and returns it to the caller. initData loads
 * the caller's previous choice from the "career" and "position" extras into careers and
 * selectedPosition. The adapter's checkboxes replace that choice on each tap, and the header's
 * confirm button calls submitCareer, which reads the same two fields. The caller gets the chosen
 * adapter index only after the server reports a zero retcode.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.AnswerLabels;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ParentReportCareerInput;
import edu.evbetra.parents.model.common.StatusCode;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

//家长的职务选择
public class ParentSelectJobActivity extends BaseActivity2 implements View.OnClickListener {

    private ListView listView;
    /**
     * Adapter index of the current choice, or -1 when nothing is chosen; it is also the key of the
     * only entry in careers.
     */
    private int selectedPosition = -1;
    /**
     * Holds at most one entry after any checkbox tap, since the tap clears the map first; keying
     * by position lets getView check a row with containsKey.
     */
    private Map<Integer, String> careers;

    @Override
    protected int getContentLayout() {
        return R.layout.parent_activity_select_job;
    }

    @Override
    protected void initData() {
        careers = new HashMap<>();
        String career = getIntent().getStringExtra("career");
        // When the caller passes no position, the map stays empty, so confirming without a tap
        // shows the "not selected" toast.
        selectedPosition = getIntent().getIntExtra("position", -1);
        if (-1 != selectedPosition) {
            careers.put(selectedPosition, career);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.parent_title_confirm:
                // The result is set in onNext once the server accepts the change, because finish()
                // there returns it to the caller.
                submitCareer();
                break;
            default:
                break;
        }
    }

    @Override
    protected void setContentView() {
        listView = (ListView) findViewById(R.id.listview_iob);
        // The header view sits above the rows, but the adapter's position values stay 0-based
        // indices into the array, so selectedPosition matches items.
        listView.addHeaderView(LayoutInflater.from(this).inflate(R.layout.usercenter_head_view, null));
        listView.setAdapter(new JobAdapter(getApplicationContext(), getResources().getStringArray(R.array.parent_occupation_item)));
    }

    private class JobAdapter extends BaseAdapter {

        private Context context;
        private String[] items;

        public JobAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        public void refresh() {
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return null == items ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions or a missing array yield an empty string rather than
            // throwing.
            return null != items && position < items.length && position >= 0 ? items[position] : "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflate the row and look up its views once, then reuse the cached holder when a row
            // is recycled.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_parent_select_job, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.textview_job);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (null != items && !TextUtils.isEmpty(items[position])) {
                holder.title.setText(items[position]);
                // The listener is reassigned on every bind because a recycled row still carries
                // the listener of the row it last showed.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clearing first keeps a single choice: tapping row 3 then row 5 leaves
                        // only {5: items[5]}.
                        careers.clear();
                        selectedPosition = position;
                        careers.put(position, items[position]);
                        // Rebinding the visible rows unchecks the previous row, because a
                        // checkbox's checked state comes only from careers.
                        refresh();
                    }
                });
                // Checked state is set both ways so a recycled row does not keep the state of the
                // row it showed before.
                if (careers.containsKey(position)) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            public TextView title;
            public CheckBox checkBox;
        }

    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        TextView tv = (TextView) findViewById(R.id.parent_title_content);
        tv.setText(R.string.parent_occupation);
        ((TextView) findViewById(R.id.parent_title_confirm)).setOnClickListener(this);
    }

    private void submitCareer() {
        ParentReportCareerInput input = new ParentReportCareerInput();
        // The lookup returns null for -1 or for a position with no entry, and TextUtils.isEmpty
        // treats null as empty.
        input.career = careers.get(selectedPosition);
        if (TextUtils.isEmpty(input.career)) {
            ToastUtils.showToast(getApplicationContext(), R.string.have_not_select_job);
        } else {
            // The request runs on the io scheduler and its callbacks come back on the main thread,
            // so toasts and finish() run on the UI thread.
            WebService.get().updateSettingInfo(input.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<StatusCode>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
                }

                @Override
                public void onNext(StatusCode it) {
                    // A nonzero retcode counts as failure and leaves the shared info, preferences
                    // and result untouched.
                    if (it.getRetcode() != 0) {
                        ToastUtils.showToast(getApplicationContext(), R.string.modify_fail);
                        return;
                    }
                    // The shared parent info is updated and written back through setParentInfo,
                    // and the index is saved to preferences, before the result is set.
                    MainConstants.getParentInfo().career = careers.get(selectedPosition);
                    MainConstants.setParentInfo(MainConstants.getParentInfo());
                    PreferencesUtils.putInt(getApplicationContext(), AnswerLabels.UpdatePreferenceKeys.SELECTED_JOB_POSITION, selectedPosition);
                    // Result code 6 carries the adapter index under the "index" extra, not the
                    // career text.
                    setResult(6, new Intent().putExtra("index", selectedPosition));
                    ToastUtils.showToast(getApplicationContext(), R.string.modify_success);
                    finish();
                }
            });
        }
    }

}
