/*
 * Shows one student's collection of wrongly answered questions, grouped by subject, and opens a
 * per-subject screen when a row is tapped. initData puts the "student_uid" extra into a
 * FetchErrorQuestionInput. setContentView then builds the list and its adapter and calls
 * loadErrorQuestions, so initData must run before it. The query runs on an io thread and delivers
 * on the main thread. There each subject's counts are derived by parsing its uncorrected and
 * corrected JSON array strings, and the whole response is handed to the adapter, which renders one
 * row per subject.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.api.ParentApi;
import edu.evbetra.parents.model.ErrorQuestionInfo;
import edu.evbetra.parents.model.FetchErrorQuestionInput;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ErrorQuestionCollectionActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;

    private ErrorQuestionAdapter adapter;

    private FetchErrorQuestionInput input;

    private int studentUid;

    /**
     * Shows a progress dialog that only onError or handleInfo closes, since onCompleted does
     * nothing.
     */
    private void loadErrorQuestions(FetchErrorQuestionInput input) {
        showProgressDialog(R.string.loading);
        ParentApi.getInstance().queryErrorQuestions(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_stu_error_question_failed);
                    }

                    @Override
                    public void onNext(Object o) {
                        // The Subscriber is raw, so each emission is cast to ErrorQuestionInfo
                        // here.
                        handleInfo((ErrorQuestionInfo) o);
                    }

                    private void handleInfo(ErrorQuestionInfo info) {
                        dismissProgressDialog();
                        // On a nonzero retcode the adapter is left holding whatever it showed
                        // before.
                        if (info.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.fetch_stu_error_question_failed);
                        } else {
                            for (ErrorQuestionInfo.StudentErrorQuestion item : info.data) {
                                ErrorQuestionInfo.FailedQuestion failedquestions = item.failedquestions;
                                try {
                                    // Both strings are parsed before any count is written, so if
                                    // either is not a JSON array the exception is swallowed and
                                    // all three counts of that subject stay as they were. Example:
                                    // uncorrect "[5,8,9]" and corrected "[2]" give uncorrect_num
                                    // 3, correct_num 1, total_num 4.
                                    JSONArray uncorrect = new JSONArray(failedquestions.uncorrect);
                                    JSONArray correct = new JSONArray(failedquestions.corrected);
                                    failedquestions.uncorrect_num = uncorrect.length();
                                    failedquestions.correct_num = correct.length();
                                    failedquestions.total_num = failedquestions.uncorrect_num + failedquestions.correct_num;
                                } catch (Exception e) {
                                }
                            }
                            // Counts are filled in before the adapter is notified, so getView
                            // reads finished totals.
                            adapter.setInfo(info);
                        }
                    }
                });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_collection_error_question;
    }

    @Override
    protected void initData() {
        // The long extra is narrowed to int; a missing extra yields 0.
        studentUid = (int) getIntent().getLongExtra("student_uid", 0L);
        input = new FetchErrorQuestionInput();
        input.studentuid = studentUid;
    }

    @Override
    protected void setContentView() {
        listView = (PullToRefreshListView) findViewById(R.id.error_question_list);
        // Pull-to-refresh is disabled, so the call below is the only load this screen makes.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(this);
        // Starts with an empty ErrorQuestionInfo so the list can be attached before the response
        // arrives; getCount reports 0 while its data is null.
        adapter = new ErrorQuestionAdapter(this, new ErrorQuestionInfo());
        listView.setAdapter(adapter);
        loadErrorQuestions(input);
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView middleContent = (TextView) findViewById(R.id.parent_title_content);
        middleContent.setText(R.string.error_question_collection);
        middleContent.setTextColor(ContextCompat.getColor(this, R.color.yjyx_black));
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parents_title_layout).setBackgroundColor(ContextCompat.getColor(this, R.color.lesson_comment_back_ground));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Forwards the subject's raw JSON array strings, not the counts derived in handleInfo.
        ErrorQuestionInfo.StudentErrorQuestion item = (ErrorQuestionInfo.StudentErrorQuestion) parent.getAdapter().getItem(position);
        if (item != null) {
            Intent intent = new Intent(this, OneSubErrorQuestionActivity.class);
            intent.putExtra("subject_id", item.subjectid);
            intent.putExtra("targetlist", item.failedquestions.uncorrect);
            intent.putExtra("subject_name", item.subjectname);
            intent.putExtra("correct_list", item.failedquestions.corrected);
            intent.putExtra("student_uid", studentUid);
            startActivity(intent);
        }
    }

    private class ErrorQuestionAdapter extends BaseAdapter {

        private Context context;

        private ErrorQuestionInfo info;

        public ErrorQuestionAdapter(Context context, ErrorQuestionInfo info) {
            this.context = context;
            this.info = info;
        }

        /**
         * A null argument is ignored and the current rows stay.
         */
        public void setInfo(ErrorQuestionInfo info) {
            if (info != null) {
                this.info = info;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return info != null && info.data != null ? info.data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions outside the data return the data field of a fresh ErrorQuestionInfo
            // instead of a subject item.
            return (info != null && position >= 0 && position < info.data.size()) ? info.data.get(position) : new ErrorQuestionInfo().data;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ErrorQuestionViewHolder holder;
            // Rows are recycled: a new view stores its looked-up children in a holder tag, and a
            // reused view takes them back from the tag.
            if (convertView == null) {
                holder = new ErrorQuestionViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_stu_error_question_list, null);
                holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.subject_icon);
                holder.subjectName = (TextView) convertView.findViewById(R.id.subject_name);
                holder.notRevisedView = (TextView) convertView.findViewById(R.id.not_revised);
                holder.totalErrorView = (TextView) convertView.findViewById(R.id.total_error_num);
                convertView.setTag(holder);
            } else {
                holder = (ErrorQuestionViewHolder) convertView.getTag();
            }
            // Reads info.data directly; the position is within getCount, so data is non-null here.
            ErrorQuestionInfo.StudentErrorQuestion item = info.data.get(position);
            if (item != null) {
                holder.subjectName.setText(item.subjectname);
                // total_num and uncorrect_num come from handleInfo's parsing; they keep their
                // prior values when that parsing failed.
                holder.totalErrorView.setText(getString(R.string.parent_total_error_num, item.failedquestions.total_num));
                holder.notRevisedView.setText(String.valueOf(item.failedquestions.uncorrect_num));
                if (!TextUtils.isEmpty(item.avatar)) {
                    try {
                        // The avatar is a JSON object string whose "icon" field is the image
                        // address; an empty field or a parse failure leaves whatever image the
                        // recycled view already held.
                        JSONObject object = new JSONObject(item.avatar);
                        String iconUrl = object.optString("icon");
                        if (!TextUtils.isEmpty(iconUrl)) {
                            holder.icon.setImageURI(Uri.parse(iconUrl));
                        }
                    } catch (Exception e) {
                    }
                }
            }

            return convertView;
        }

        private class ErrorQuestionViewHolder {

            public SimpleDraweeView icon;

            public TextView subjectName;

            public TextView notRevisedView;

            public TextView totalErrorView;
        }
    }
}
