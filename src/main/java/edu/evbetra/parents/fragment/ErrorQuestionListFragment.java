/*
 * Shows the detailed wrong questions for one subject and student, loaded in pages of at most 20.
 * The question references come as a JSON array in the fragment arguments. initArgs parses that
 * array and reverses it, and initViews requests the first page. Each pull-up requests the next
 * page. loadedCount is the cursor into questions: loadNextPage advances it by pageSize before
 * sending the request, and fetchQuestions subtracts pageSize again when the request fails, so the
 * same page is asked for on the next pull. Only pulling from the end is enabled.
 */
package edu.evbetra.parents.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.HtmlUtils2;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.OneItem;
import edu.evbetra.parents.model.OneSubErrorQuestionInfo;
import edu.evbetra.parents.model.OneSubErrorQuestionInput;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ErrorQuestionListFragment extends BaseFragment2 implements PullToRefreshBase.OnRefreshListener2 {
    private int positive;
    private long subjectId;

    private int studentUid;

    /**
     * The reference list, in reversed argument order. Each page request sends a slice of it.
     */
    private List<OneItem> questions;

    /**
     * The number of references already sent in requests. It counts up to questions.size().
     */
    private int loadedCount;
    /**
     * The size of the most recent page. The failure paths subtract it from loadedCount.
     */
    private int pageSize;

    private ErrorQuestionAdapter questionAdapter;
    private OneSubErrorQuestionInput questionInput;
    private PullToRefreshListView questionListView;

    private void loadNextPage(OneSubErrorQuestionInput questionInput) {
        int totalCount = questions.size();
        // When every reference has already been requested, no request is sent. The pull is ended
        // and a "finished" toast shown after 500 ms.
        if (totalCount == loadedCount) {
            questionListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    questionListView.onRefreshComplete();
                    Toast.makeText(getActivity(), R.string.load_finished, Toast.LENGTH_SHORT).show();
                }
            }, 500);
        } else {
            // Request the next page of at most 20 questions
            pageSize = totalCount - loadedCount;
            if (pageSize > 20) {
                pageSize = 20;
            }
            // For example, with 45 references and loadedCount 40, pageSize is 5 and maxIndex is
            // 45. With loadedCount 0, pageSize is capped at 20 and maxIndex is 20.
            int maxIndex = loadedCount + pageSize;
            JSONArray arry = new JSONArray();
            JSONObject jj;
            // Each reference becomes one object {"t": ..., "i": ...}. The loop moves loadedCount
            // to maxIndex before any response arrives. If a put throws, the object is still added
            // with whatever keys it got.
            while (loadedCount < maxIndex) {
                jj = new JSONObject();
                try {
                    jj.put("t", questions.get(loadedCount).t);
                    jj.put("i", questions.get(loadedCount).i);
                } catch (Exception e) {

                }
                arry.put(jj);
                loadedCount++;
            }
            String targetList = arry.toString();
            // The page is sent as the string form of the JSON array.
            questionInput.targetlist = targetList;
            fetchQuestions(questionInput);
        }
    }

    private void fetchQuestions(OneSubErrorQuestionInput questionInput) {
        showLoading(true);
        WebService.get().getChildSubjectErrors(questionInput.toMap()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<OneSubErrorQuestionInfo>() {
            @Override
            public void onCompleted() {
                // Only onCompleted hides the loading indicator after a successful response. onNext
                // leaves it to onCompleted.
                hideLoading();
            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                // Roll back so the failed page is requested again
                loadedCount -= pageSize;
                ToastUtils.showToast(getActivity(), R.string.fetch_error_question_failed);
                questionListView.onRefreshComplete();
            }

            @Override
            public void onNext(OneSubErrorQuestionInfo oneSubErrorQuestionInfo) {
                if (oneSubErrorQuestionInfo.retcode != 0) {
                    ToastUtils.showToast(getActivity(), R.string.fetch_error_question_failed);
                    // As in onError, a failure reply moves the cursor back. For example,
                    // loadedCount 40 with pageSize 20 becomes 20, and the next pull re-requests
                    // references 20 to 39.
                    loadedCount -= pageSize;
                    questionListView.onRefreshComplete();
                } else {
                    // An empty data list shows a toast and ends the pull. loadedCount stays advanced, so those
                    // references are not requested again.
                    if (oneSubErrorQuestionInfo.data == null || oneSubErrorQuestionInfo.data.size() == 0) {
                        ToastUtils.showToast(getActivity(), R.string.load_finished);
                        questionListView.onRefreshComplete();
                    } else {
                        // The returned details are appended after the rows already shown.
                        questionAdapter.addQuestions(oneSubErrorQuestionInfo.data);
                        questionListView.onRefreshComplete();
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_for_error_question;
    }

    @Override
    protected void initArgs(Bundle intent) {
        // Reads subject_id, student_uid, targetlist and positive from the arguments. subjectId and
        // studentUid are copied into questionInput in initViews.
        subjectId = intent.getLong("subject_id");
        studentUid = intent.getInt("student_uid");
        String datas = intent.getString("targetlist");
        positive = intent.getInt("positive");
        // Gson needs the anonymous TypeToken to keep the element type, so that the result is a
        // List of OneItem and not of generic maps.
        questions = new Gson().fromJson(datas, new TypeToken<List<OneItem>>() {
        }.getType());
        // Reversing the list means paging starts from the end of the list as passed in.
        Collections.reverse(questions);

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void initViews() {
        questionListView = (PullToRefreshListView) rootView.findViewById(R.id.stu_error_question_detail);
        // PULL_FROM_END allows only pull-up, so onPullDownToRefresh is never reached from the
        // list.
        questionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        questionListView.setOnRefreshListener(this);

        questionAdapter = new ErrorQuestionAdapter(getActivity(), new ArrayList<OneSubErrorQuestionInfo.ErrorQuestionDetail>());
        questionListView.setAdapter(questionAdapter);

        questionInput = new OneSubErrorQuestionInput();
        questionInput.subjectid = subjectId;
        questionInput.studentuid = studentUid;
        // The cursor is reset before the first request, so the first page starts at the first
        // reversed reference.
        loadedCount = 0;
        pageSize = 0;
        loadNextPage(questionInput);
        // Responses are delivered on the main thread, so this clear runs before the first page can
        // be added. It only empties the list that is still empty.
        questionAdapter.clear();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadNextPage(questionInput);
    }

    private class ErrorQuestionAdapter extends BaseAdapter {
        private Context context;
        private List<OneSubErrorQuestionInfo.ErrorQuestionDetail> questionDetails;

        public ErrorQuestionAdapter(Context context, List<OneSubErrorQuestionInfo.ErrorQuestionDetail> datas) {
            this.context = context;
            this.questionDetails = datas;
        }

        public void clear() {
            this.questionDetails.clear();
            notifyDataSetChanged();
        }

        /**
         * A null list is ignored. Otherwise the details are appended in the order received.
         */
        public void addQuestions(List<OneSubErrorQuestionInfo.ErrorQuestionDetail> datas) {
            if (datas != null) {
                this.questionDetails.addAll(datas);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return questionDetails == null ? 0 : questionDetails.size();
        }

        @Override
        public Object getItem(int position) {
            // An out-of-range position yields an empty ErrorQuestionDetail instead of throwing or
            // returning null.
            return questionDetails == null || position < 0 || position >= questionDetails.size() ?
                    new OneSubErrorQuestionInfo.ErrorQuestionDetail() : questionDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_error_question_detail, null);
                holder.contentView = (TextView) convertView.findViewById(R.id.error_question_content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            OneSubErrorQuestionInfo.ErrorQuestionDetail q = questionDetails.get(position);
            if (q != null) {
                // The question text and its answer are combined by HtmlUtils2 into one rich-text
                // string before it is set on the row.
                String content = HtmlUtils2.appendQuestionOptions(q.content, q.answer);
                ParentsUtils.setRichText(holder.contentView, content);
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView contentView;
        }
    }
}
