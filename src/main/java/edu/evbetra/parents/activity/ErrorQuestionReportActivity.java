/*
 * Shows a child's error-question report for one subject: a ranked list of students, with the
 * child's own standing in a header above it. initData builds the request input from the intent's
 * subject_id and child extras and creates an empty adapter. initViews attaches the header and
 * footer to the list and fires the first request, so initData must already have run. loadReport
 * fetches on an IO thread and, back on the main thread, swaps the sorted list into the adapter
 * before showReport reads the child's row from it. Picking another subject in the title dialog
 * updates the shared fetchInput and reloads.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ErrorQuestionReportInfo;
import edu.evbetra.parents.model.FetchErrorQuestionReportInput;
import edu.evbetra.subject.State;
import edu.evbetra.subject.SubjectManagerFactory;
import edu.evbetra.subject.ui.SubjectChooseDialogFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ErrorQuestionReportActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Subject currently shown. It starts from the intent extra (0 if absent), is replaced when the
     * user picks a subject, and is passed to each ChildErrorQuestionActivity launch.
     */
    private long subjectId;
    /**
     * Read from the intent. Its cuid identifies the student in every request and its name fills
     * the header row.
     */
    private ParentsLoginResponse.Children child;

    /**
     * The first three header views hold the child's rank and correct/uncorrect counts. The rest
     * mirror a list row, so the child's own entry appears above the list.
     */
    private TextView rankText;
    private TextView correctCountText;
    private TextView uncorrectCountText;
    private TextView rankLabelText;
    private View rankContainer;
    private ImageView rankIcon;
    private TextView nameText;
    private TextView numRankText;
    private ImageView starIcon;

    private ErrorReportAdapter adapter;
    /**
     * Request input shared by every load. Only subject_id is changed after initData, so
     * student_uid set there is kept across reloads.
     */
    private FetchErrorQuestionReportInput fetchInput;

    /**
     * Maps a count to a star colour: below 10 is green, 10 to 19 is yellow, 20 and above is red.
     * For example, 15 gives yellow and 0 gives green.
     */
    private int getRankIconRes(int num) {
        if (num < 10) {
            return R.drawable.icon_error_rank_green;
        } else if (num >= 10 && num < 20) {
            return R.drawable.icon_error_rank_yellow;
        } else {
            return R.drawable.icon_error_rank_red;
        }
    }

    private void initViews() {
        findViewById(R.id.tv_confirm).setOnClickListener(this);

        // Inflated without a parent so each view can be added to the list as header or footer.
        View headView = LayoutInflater.from(this).inflate(R.layout.head_error_question_report, null);
        View footView = LayoutInflater.from(this).inflate(R.layout.foot_view_for_error_report, null);

        rankText = (TextView) headView.findViewById(R.id.child_error_rank);
        correctCountText = (TextView) headView.findViewById(R.id.error_correct_count);
        uncorrectCountText = (TextView) headView.findViewById(R.id.error_uncorrect_count);

        rankLabelText = (TextView) headView.findViewById(R.id.tv_rank);
        rankContainer = headView.findViewById(R.id.iv_name_rank_container);
        rankIcon = (ImageView) headView.findViewById(R.id.iv_name_rank);

        nameText = (TextView) headView.findViewById(R.id.tv_name);
        numRankText = (TextView) headView.findViewById(R.id.tv_num_rank);
        starIcon = (ImageView) headView.findViewById(R.id.iv_rank_star);

        headView.findViewById(R.id.error_correct).setOnClickListener(this);
        headView.findViewById(R.id.error_uncorrect).setOnClickListener(this);

        PullToRefreshListView pullListView = (PullToRefreshListView) findViewById(R.id.pl_rank);
        // Pull gestures are turned off; the widget only hosts the list, and this class reloads
        // data only through loadReport.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);

        ListView listView = pullListView.getRefreshableView();
        // Header and footer are added before setAdapter; some older Android versions throw if
        // addHeaderView comes after it.
        listView.addHeaderView(headView);
        listView.addFooterView(footView);
        pullListView.setAdapter(adapter);

        loadReport(fetchInput);
    }

    private void showReport(ErrorQuestionReportInfo info) {
        // A rank_num of 0 or less leaves the header as it was, so a child with no rank keeps what
        // an earlier load showed.
        if (info.rank_num > 0) {
            rankText.setText(String.valueOf(info.rank_num));
            correctCountText.setText(String.valueOf(info.correct_num));
            uncorrectCountText.setText(String.valueOf(info.uncorrect_num));

            // The child's row is read at position rank_num - 1 of the newly replaced sorted list,
            // so rank_num 5 reads position 4. Out of range, getItem returns a blank item instead
            // of throwing.
            ErrorQuestionReportInfo.ErrorQuestionReportItem item = (ErrorQuestionReportInfo.ErrorQuestionReportItem) adapter.getItem(info.rank_num - 1);

            // Ranks above 3 are shown as text; ranks of 3 or less show a medal icon instead. Any
            // such rank other than 1 and 2, including 0, gets the third icon.
            if (item.rank > 3) {
                rankLabelText.setText(String.valueOf(item.rank));
                rankLabelText.setVisibility(View.VISIBLE);
                rankContainer.setVisibility(View.GONE);
            } else {
                rankLabelText.setVisibility(View.GONE);
                rankContainer.setVisibility(View.VISIBLE);

                if (item.rank == 1) {
                    rankIcon.setImageResource(R.drawable.icon_error_rank_first);
                } else if (item.rank == 2) {
                    rankIcon.setImageResource(R.drawable.icon_error_rank_second);
                } else {
                    rankIcon.setImageResource(R.drawable.icon_error_rank_third);
                }
            }

            numRankText.setText(String.valueOf(item.num));
            // The name comes from the child passed in the intent, not from the list item.
            nameText.setText(child.getName());
            starIcon.setImageResource(getRankIconRes(item.num));
        }
    }

    private void loadReport(FetchErrorQuestionReportInput fetchInput) {
        // Requests the report for the current fetchInput, runs it on an IO thread and delivers the
        // result on the main thread so the callbacks can touch views.
        WebService.get()
                .getErrorQuestionReport(fetchInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ErrorQuestionReportInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    // A failed request leaves the list and header unchanged and says it failed.
                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                    }

                    @Override
                    public void onNext(ErrorQuestionReportInfo info) {
                        // A non-zero retcode is toasted with the server's msg, and the list and
                        // header keep their previous content.
                        if (info.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), info.msg);
                        } else {
                            // The list must be replaced first, because showReport looks up the
                            // child's row in the adapter.
                            adapter.replaceItems(info.uncorrect_num_list_sorted);
                            showReport(info);
                        }
                    }
                });
    }

    private void showSubjectChooser() {
        new SubjectChooseDialogFragment()
                .init(this, getSupportFragmentManager())
                .setMState(State.ERROOR_BOOK)
                .setClickListener(bean -> {
                    // The new id is stored before the reload so later question-list launches use
                    // the chosen subject.
                    subjectId = bean.getId();
                    TextView tvName = (TextView) findViewById(R.id.parent_title_content);
                    tvName.setText(getResources().getString(R.string.error_question_report, bean.getName()));

                    // Only the subject changes; student_uid set in initData stays on the reused
                    // input.
                    fetchInput.subject_id = subjectId;
                    loadReport(fetchInput);
                })
                .show();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_error_question_report;
    }

    @Override
    protected void initData() {
        fetchInput = new FetchErrorQuestionReportInput();

        // Defaults to 0 when the extra is absent.
        subjectId = getIntent().getLongExtra("subject_id", 0);
        child = (ParentsLoginResponse.Children) getIntent().getSerializableExtra("child");
        fetchInput.subject_id = subjectId;
        // The launching intent must carry the child extra, since cuid is read from it directly.
        fetchInput.student_uid = child.cuid;
        // The adapter keeps this list; replaceItems refills it in place rather than swapping the
        // reference.
        adapter = new ErrorReportAdapter(this, new ArrayList<ErrorQuestionReportInfo.ErrorQuestionReportItem>());
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.error_correct:
                intent = new Intent(ErrorQuestionReportActivity.this, ChildErrorQuestionActivity.class);
                intent.putExtra("subject_id", subjectId);
                intent.putExtra("child", child);
                // The two header counts open the same screen with isShowCorrect true or false.
                // tv_confirm sends no such flag, leaving ChildErrorQuestionActivity to its own
                // default.
                intent.putExtra("isShowCorrect", true);
                startActivity(intent);
                break;

            case R.id.error_uncorrect:
                intent = new Intent(ErrorQuestionReportActivity.this, ChildErrorQuestionActivity.class);
                intent.putExtra("subject_id", subjectId);
                intent.putExtra("child", child);
                intent.putExtra("isShowCorrect", false);
                startActivity(intent);
                break;

            case R.id.parent_title_content:
                showSubjectChooser();
                break;

            case R.id.tv_confirm:
                intent = new Intent(ErrorQuestionReportActivity.this, ChildErrorQuestionActivity.class);
                intent.putExtra("subject_id", subjectId);
                intent.putExtra("child", child);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void setContentView() {
        // Binds views and starts the first load; this relies on adapter and fetchInput already
        // created by initData.
        initViews();
    }

    @Override
    protected void setHeader() {
        // title
        TextView tvTitle = (TextView) findViewById(R.id.parent_title_content);
        // The title names the subject looked up by subjectId, so subjectId must already be set
        // from the intent.
        tvTitle.setText(getResources().getString(R.string.error_question_report, SubjectManagerFactory.get().getSubjectName(subjectId)));
        // Tapping the title opens the subject chooser through onClick.
        tvTitle.setOnClickListener(this);

        ImageView ivBack = (ImageView) findViewById(R.id.parent_title_back_img);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(v -> ErrorQuestionReportActivity.this.finish());
    }

    /**
     * Backs the ranked student list and is also the source showReport reads the child's row from.
     */
    private class ErrorReportAdapter extends BaseAdapter {
        private Context context;
        private List<ErrorQuestionReportInfo.ErrorQuestionReportItem> items;

        private ErrorReportAdapter(Context context, List<ErrorQuestionReportInfo.ErrorQuestionReportItem> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * A null list is ignored, so the old rows stay. Otherwise the contents are copied into the
         * existing list and the view is refreshed.
         */
        private void replaceItems(List<ErrorQuestionReportInfo.ErrorQuestionReportItem> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions outside the list return a new default item instead of throwing, which
            // showReport relies on for an out-of-range rank.
            ErrorQuestionReportInfo.ErrorQuestionReportItem item
                    = items != null && position < items.size() && position >= 0 ? items.get(position) : new ErrorQuestionReportInfo.ErrorQuestionReportItem();

            return item;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ErrorReportViewHolder holder;

            // Recycled rows reuse their holder from the tag, so findViewById runs only once per
            // inflated row.
            if (convertView == null) {
                holder = new ErrorReportViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_error_question_report, null);
                holder.rankText = (TextView) convertView.findViewById(R.id.tv_rank);
                holder.rankContainer = convertView.findViewById(R.id.iv_name_rank_container);
                holder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_name_rank);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.numRankText = (TextView) convertView.findViewById(R.id.tv_num_rank);
                holder.starIcon = (ImageView) convertView.findViewById(R.id.iv_rank_star);

                convertView.setTag(holder);
            } else {
                holder = (ErrorReportViewHolder) convertView.getTag();
            }

            ErrorQuestionReportInfo.ErrorQuestionReportItem item = items.get(position);

            // Uses the same rank display rules as the header: text above 3, medal icons for 3 or
            // less.
            if (item != null) {
                if (item.rank > 3) {
                    holder.rankText.setText(String.valueOf(item.rank));
                    holder.rankText.setVisibility(View.VISIBLE);
                    holder.rankContainer.setVisibility(View.GONE);
                } else {
                    holder.rankText.setVisibility(View.GONE);
                    holder.rankContainer.setVisibility(View.VISIBLE);

                    if (item.rank == 1) {
                        holder.rankIcon.setImageResource(R.drawable.icon_error_rank_first);
                    } else if (item.rank == 2) {
                        holder.rankIcon.setImageResource(R.drawable.icon_error_rank_second);
                    } else {
                        holder.rankIcon.setImageResource(R.drawable.icon_error_rank_third);
                    }
                }

                holder.nameText.setText(item.student_name);
                holder.numRankText.setText(String.valueOf(item.num));
                holder.starIcon.setImageResource(getRankIconRes(item.num));
            }

            return convertView;
        }

        private class ErrorReportViewHolder {
            private TextView rankText;
            private View rankContainer;
            private ImageView rankIcon;
            private TextView nameText;
            private TextView numRankText;
            private ImageView starIcon;
        }
    }
}
