/*
 * Shows a child's wrong-answer questions for one subject in a pull-to-refresh list, and opens a
 * question's explanation or a purchase flow when its watch-video view is tapped. initArgs builds
 * one FetchChildErrorQuestionInput from the current child and the bundle. The filter methods, both
 * pull gestures and refresh all change that shared object and then call loadErrorQuestions. That
 * method fetches on the io scheduler and applies the result on the main thread: page 0 replaces
 * the adapter's rows and later pages append. A tap goes through ItemClickListener to openQuestion,
 * which fetches the question detail and then either starts QuestionResolveActivityV2 or hands off
 * to ParentsUtils purchase handling.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.utils.HtmlUtils2;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.fragment.BaseFragment2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ChildErrorQuestionInfo;
import edu.evbetra.parents.model.FetchChildErrorQuestionInput;
import edu.evbetra.parents.model.FetchQuestionDetailInput;
import edu.evbetra.parents.model.LeakPointDetailInfo;
import edu.evbetra.parents.model.QuestionDetailInfo;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;
import edu.evbetra.parents.view.timefilter.TimeFilterState;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fragment is also the listener for its own list, so both pull directions feed back into the
 * same paging state.
 */
public class ErrorQuestionFragment extends BaseFragment2 implements PullToRefreshBase
        .OnRefreshListener2 {

    private PullToRefreshListView listView;
    private ErrorQuestionAdapter adapter;
    /**
     * Holds the page, filters and status between calls; every load reuses this one object instead
     * of building a new input.
     */
    private FetchChildErrorQuestionInput requestInput;
    /**
     * Null when no current child is stored; openQuestion reads its cuid.
     */
    private ParentsLoginResponse.Children child;
    private TextView countText;
    private long subjectId;
    private int couldTry;
    private int couldView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_for_error_question;
    }

    @Override
    protected void initArgs(Bundle savedInstanceState) {
        // The current child is stored as JSON in preferences; an empty or missing value leaves
        // child null.
        String childJson = PreferencesUtils.getString(getActivity(), PreferencesUtils.CURRENT_CHILD);
        if (!TextUtils.isEmpty(childJson))
            child = new Gson().fromJson(childJson, ParentsLoginResponse.Children.class);
        else
            child = null;
        // Bundle getters return 0 for missing keys, so a bundle without positive selects the
        // uncorrected list.
        subjectId = savedInstanceState.getLong("subject_id");
        adapter = new ErrorQuestionAdapter(getActivity(), new ArrayList<ChildErrorQuestionInfo.ErrorQuestionItem>());
        requestInput = new FetchChildErrorQuestionInput();
        // 设置正确状态未空或0 为没订正，1为订正
        requestInput.correctstatus = savedInstanceState.getInt("positive");
        requestInput.subjectid = subjectId;
        requestInput.studentuid=savedInstanceState.getLong("suId");
        // Starting at page 0 lets the first loadData call fetch.
        requestInput.page = 0;
        // The filter type sets the initial time window; its start time goes to create_before and
        // its end time to create_after, the same mapping filterByTime uses.
        TimeFilterState timeFilterState = new TimeFilterState();
        timeFilterState.setType(3);
        requestInput.create_before = timeFilterState.getStartTime();
        requestInput.create_after = timeFilterState.getEndTime();
    }

    public void filterByTag(QuestionType.Item element) {
        // A tag id of 0 is sent as -1, and other ids pass through unchanged; page resets to 0 so
        // the result replaces the list.
        requestInput.q_tag_id = element.id != 0 ? element.id : -1;
        requestInput.page = 0;
        loadErrorQuestions(requestInput, true);
    }

    public void filterByTime(TimeFilterState filterState){
        requestInput.create_before = filterState.getStartTime();
        requestInput.create_after = filterState.getEndTime();
        requestInput.page = 0;
        loadErrorQuestions(requestInput, true);
    }
    @Override
    protected void initListeners() {

    }

    @Override
    public void initViews() {
        // The header holds the total-count text that each successful load rewrites.
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.head_for_error_question, null);
        countText = (TextView) headView.findViewById(R.id.tv_count);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.stu_error_question_detail);
        // BOTH enables pull-down, which reloads page 0, and pull-up, which fetches the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.getRefreshableView().addHeaderView(headView);
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Skips the reload once pages beyond the first are loaded, so coming back to the fragment
        // keeps the appended rows; at page 0 it reloads and replaces them.
        if (requestInput.page > 0) return;
        loadErrorQuestions(requestInput, true);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Resetting page fetches the first page, and clearPrevious true replaces the list.
        requestInput.page = 0;
        loadErrorQuestions(requestInput, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // page is raised before the request and is lowered again if the request fails, so the next
        // pull-up asks for the same page.
        requestInput.page++;
        loadErrorQuestions(requestInput, false);
    }

    public void refresh() {
        requestInput.page = 0;
        loadErrorQuestions(requestInput, true);
    }

    /**
     * Every caller passes requestInput. clearPrevious tells the adapter to replace rather than
     * append, and it also marks page-0 loads, so on failure only append loads roll page back.
     */
    private void loadErrorQuestions(FetchChildErrorQuestionInput input, final boolean clearPrevious) {

        WebService.get().getChildErrorQuestions(input.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChildErrorQuestionInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        listView.onRefreshComplete();
                        // Example: a pull-up raises page from 2 to 3; if that request fails, page
                        // returns to 2.
                        if (!clearPrevious) requestInput.page--;
                        ParentsUtils.handleNetworkError(getActivity(), e);
                    }

                    @Override
                    public void onNext(ChildErrorQuestionInfo childErrorQuestionInfo) {
                        handleErrorQuestions(childErrorQuestionInfo);
                    }

                    private void handleErrorQuestions(ChildErrorQuestionInfo info) {
                        // A nonzero retcode stops the spinner and shows the server's message; page
                        // is not rolled back on this path.
                        if (info.retcode != 0) {
                            listView.onRefreshComplete();
                            ToastUtils.showToast(getActivity(), info.msg);
                        } else {
                            // The header count follows the status being viewed: uncorrect_num for
                            // status 0, correct_num for any other value.
                            if (requestInput.correctstatus == 0) {
                                // 未订正
                                countText.setText(getString(R.string.to_be_revised_total_count, info.uncorrect_num));
                            } else {
                                // 订正了
                                countText.setText(getString(R.string.revised_total_count, info.correct_num));
                            }
                            couldTry = info.couldtry;
                            couldView = info.couldview;
                            adapter.addItems(info.data, clearPrevious);
                            listView.onRefreshComplete();

                            // Only a visible fragment showing page 0 gets the empty toast; an
                            // empty later page just ends the pull-up.
                            if (isVisible() && requestInput.page == 0 && (info.data == null || info.data.isEmpty())) {
                                ToastUtils.showToast(getActivity(), R.string.error_question_empty);
                            }
                        }
                    }
                });
    }

    private void openQuestion(ChildErrorQuestionInfo.ErrorQuestionItem item) {
        FetchQuestionDetailInput input = new FetchQuestionDetailInput();
        input.qid = item.i;
        // Question type 1 is sent as the string choice, and any other type as its number, so type
        // 3 becomes "3".
        input.qtype = item.t == 1 ? "choice" : String.valueOf(item.t);
        // Requires a current child; child is null when none was stored in preferences.
        input.suid = child.cuid;

        WebService.get().getQuestionDetail(input.toMap())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QuestionDetailInfo>() {
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        ToastUtils.showToast(getActivity(), R.string.fetch_failed);
                    }

                    @Override
                    public void onNext(QuestionDetailInfo questionDetailInfo) {
                        handleDetail(questionDetailInfo);
                    }

                    private void handleDetail(QuestionDetailInfo info) {
                        hideLoading();
                        if (info.retcode != 0) {
                            ToastUtils.showToast(getActivity(), R.string.fetch_failed);
                        } else {
                            // couldview 1 opens the explanation. Otherwise producttype 1 shows the
                            // free-use purchase dialog, and every other product type goes straight
                            // to purchase.
                            if (info.couldview == 1) {
                                Intent intent = new Intent(getActivity(), QuestionResolveActivityV2.class);
                                intent.putExtra("data", buildKnowledgeList(info));
                                intent.putExtra("knowledgename", getString(R.string.title_question_explanation));
                                intent.putExtra("subject_id", subjectId);
                                startActivity(intent);
                            } else {
                                if (info.producttype == 1) {
                                    // 弹出提示框
                                    ParentsUtils.showPurchaseDialog(getActivity(), info.couldtry, subjectId, child, new FreeUseMemberDialog.FreeUseCallback() {
                                        @Override
                                        public void onFreeUseSucceeded() {
                                            // After a successful free use, the list reloads from
                                            // page 0 so the access flags are read again.
                                            refresh();
                                        }
                                    });
                                } else {
                                    // 转向购买
                                    ParentsUtils.handlePurchase(getActivity(), info.product_id, info.producttype, child);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Wraps the single question as a one-element knowledge list. Its explanation becomes the
     * description, and its name and video URL become a one-entry video list, serialized to JSON in
     * videoobjlist. This is the form QuestionResolveActivityV2 receives under the data extra.
     */
    private ArrayList<LeakPointDetailInfo.KnowledgeItem> buildKnowledgeList(QuestionDetailInfo info) {
        ArrayList<LeakPointDetailInfo.KnowledgeItem> knowledgeItems = new ArrayList<>();
        LeakPointDetailInfo.KnowledgeItem item = new LeakPointDetailInfo.KnowledgeItem();
        List<VideoInfo> videoInfos = new ArrayList<>();
        VideoInfo vi = new VideoInfo();
        vi.title = info.name;
        vi.url = info.videourl;
        videoInfos.add(vi);
        Gson gson = new Gson();
        item.knowledgedesc = info.explanation;
        item.videoobjlist = gson.toJson(videoInfos);
        knowledgeItems.add(item);
        return knowledgeItems;
    }

    /**
     * Keeps the list passed in at construction and changes it in place, so the fragment's
     * ArrayList is the backing store.
     */
    private class ErrorQuestionAdapter extends BaseAdapter {

        private Context context;
        private List<ChildErrorQuestionInfo.ErrorQuestionItem> items;

        private ErrorQuestionAdapter(Context context, List<ChildErrorQuestionInfo.ErrorQuestionItem> items) {
            this.context = context;
            this.items = items;
        }

        private void addItems(List<ChildErrorQuestionInfo.ErrorQuestionItem> items, boolean clearPrevious) {
            // Null input is ignored entirely, including the clear, so a page-0 response with no
            // data keeps the old rows.
            if (items != null) {
                if (clearPrevious)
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
            // Out-of-range positions return a fresh empty item instead of throwing; getView reads
            // items directly.
            if (items == null || position < 0 || position >= items.size())
                return new ChildErrorQuestionInfo.ErrorQuestionItem();
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflated row views are reused through the ViewHolder tag, so the findViewById
            // lookups run once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_error_question_detail, null);
                holder.positionView = (TextView) convertView.findViewById(R.id.tv_position);
                holder.contentView = (TextView) convertView.findViewById(R.id.error_question_content);
                holder.watchVideoView = (TextView) convertView.findViewById(R.id.watch_video);
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();

            ChildErrorQuestionInfo.ErrorQuestionItem item = items.get(position);

            if (item != null) {
                // Numbering is 1-based: position 0 shows as 1.
                holder.positionView.setText(getString(R.string.error_question_position, position + 1));
                ParentsUtils.setRichText(holder.contentView,
                        HtmlUtils2.appendQuestionOptions(item.content, item.answer));

                // A new listener is set on every bind because a recycled view may now show a
                // different item.
                holder.watchVideoView.setOnClickListener(new ItemClickListener(item));
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView positionView;
            private TextView contentView;
            private TextView watchVideoView;
        }
    }

    /**
     * Holds the item bound at the time of getView, and opens that question on click.
     */
    private class ItemClickListener implements View.OnClickListener {
        private ChildErrorQuestionInfo.ErrorQuestionItem item;

        private ItemClickListener(ChildErrorQuestionInfo.ErrorQuestionItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            openQuestion(item);
        }
    }

}
