/*
 * Lists the questions a student got wrong in one task, grouped by question category, and lets the
 * parent urge the child to revise or open a question's explanation. Each onResume fetches the
 * task's wrong questions. The response's couldview, couldtry, product_id and producttype are kept
 * in fields, and later decide whether a row's video click opens the explanation screen or a
 * purchase flow. buildQuestionMap orders categories with the subject's comparator and orders
 * questions within each category by the response's question list. collectQuestions flattens that
 * into QuestionDetailInfo rows for the RecyclerView adapter. The child handed to the purchase
 * flows is resolved from the suid extra or from saved preferences.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import edu.evbetra.R;
import edu.evbetra.library.model.VideoInfo;
import edu.evbetra.library.utils.PreferencesUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ChoiceResult;
import edu.evbetra.parents.model.ErrorQuestionInOneTaskDetail;
import edu.evbetra.parents.model.FetchErrorQuesInTaskInput;
import edu.evbetra.parents.model.LeakPointDetailInfo;
import edu.evbetra.parents.model.QuestionDetailInfo;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.model.UniversalResult;
import edu.evbetra.parents.model.UrgeRevisedInput;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.utils.ReportIntegralService;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ErrorQuestionBelongTaskActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Child handed to the purchase flows. It stays null when loadChild finds no matching cuid or
     * no saved child.
     */
    private ParentsLoginResponse.Children child;
    private QuestionAdapter questionAdapter;
    private FetchErrorQuesInTaskInput fetchInput;
    private UrgeRevisedInput urgeInput;
    private long subjectId;

    private int productId;
    private int productType;

    /**
     * Both values are set from the last successful load. A couldView of 1 lets a video click open
     * the explanation; any other value routes the click to a purchase flow, where couldTry goes to
     * the purchase dialog.
     */
    private int couldView;
    private int couldTry;
    /**
     * Category id/name pairs from the parent info, used by getItemName to label rows.
     */
    private List<QuestionType.Item> questionTypeItems;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_error_question_belong_task;
    }

    @Override
    protected void initData() {
        List<QuestionType.Item> data = MainConstants.getParentInfo().question_type.data;
        this.questionTypeItems = data;

        // Missing extras give 0, and a suid of 0 makes loadChild fall back to the saved current
        // child.
        long taskId = getIntent().getLongExtra("task_id", 0);
        long suId = getIntent().getLongExtra("suid", 0);
        subjectId = getIntent().getLongExtra("subject_id", 0);

        fetchInput = new FetchErrorQuesInTaskInput();
        // The fetch and urge requests carry the same student and task ids.
        urgeInput = new UrgeRevisedInput();
        urgeInput.suid = suId;
        urgeInput.taskid = taskId;
        fetchInput.suid = suId;
        fetchInput.taskid = taskId;
        loadChild(suId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.urge_child:
                urgeChild(urgeInput);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refetches the list and the access flags each time the screen
        // returns to the foreground.
        loadErrorQuestions(fetchInput);
    }

    @Override
    protected void setContentView() {
        initViews();
    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.parent_title_content)).setText(R.string.error_question_list);
        ImageView backImage = (ImageView) findViewById(R.id.parent_title_back_img);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
    }

    private void initViews() {
        findViewById(R.id.urge_child).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_error_question);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        questionAdapter = new QuestionAdapter(this, new ArrayList<QuestionDetailInfo>());
        recyclerView.setAdapter(questionAdapter);
    }


    /**
     * Choice results carry no type of their own, so the type is fixed to "choice", which
     * onBindViewHolder maps to the choice label.
     */
    private QuestionDetailInfo toDetailInfo(ChoiceResult choiceResult) {
        QuestionDetailInfo detailInfo = new QuestionDetailInfo();
        detailInfo.content = choiceResult.content;
        detailInfo.type = "choice";
        detailInfo.level = choiceResult.level;
        detailInfo.subjectId = choiceResult.subjectid;
        detailInfo.id = choiceResult.id;
        detailInfo.explanation = choiceResult.explanation;
        detailInfo.videourl = choiceResult.videourl;

        return detailInfo;
    }


    private QuestionDetailInfo toDetailInfo(UniversalResult universalResult) {
        QuestionDetailInfo detailInfo = new QuestionDetailInfo();
        detailInfo.content = universalResult.content;
        // The numeric type becomes a string, so getItemName can compare it with the String form of
        // each category id.
        detailInfo.type = universalResult.type + "";
        detailInfo.level = universalResult.level;
        detailInfo.subjectId = universalResult.subjectid;
        detailInfo.id = universalResult.id;
        detailInfo.explanation = universalResult.explanation;
        detailInfo.videourl = universalResult.videourl;

        return detailInfo;
    }

    /**
     * Returns the name of the category whose id, as a string, equals type. The loop does not stop
     * at a match, so the last matching item wins. A null list or no match returns the raw type
     * string; for example, type "3" gives the name of the item with id 3, or "3" if there is none.
     */
    private String getItemName(String type, List<QuestionType.Item> items) {
        String name = type;
        if (items == null) {
            return name;
        }
        for (QuestionType.Item item : items) {
            if (type.equals(String.valueOf(item.id))) {
                name = item.name;
            }
        }

        return name;
    }


    /**
     * The values arrive as untyped Gson maps; each one is written back to JSON and parsed as
     * ChoiceResult to get typed fields. The iteration order of data is kept, and buildQuestionMap
     * makes that the question-list order.
     */
    private ArrayList<QuestionDetailInfo> toChoiceList(Map<String, Object> data) {

        ArrayList<QuestionDetailInfo> questionList = new ArrayList<QuestionDetailInfo>();
        if (data != null) {
            Gson gson = new Gson();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                String jsonText = gson.toJson(entry.getValue());
                ChoiceResult choiceResult = gson.fromJson(jsonText, ChoiceResult.class);
                QuestionDetailInfo detailInfo = toDetailInfo(choiceResult);
                questionList.add(detailInfo);
            }
        }
        return questionList;

    }

    /**
     * Wraps one question as a single knowledge item for the resolve screen. Its explanation
     * becomes the description, and a JSON array holds one VideoInfo with an empty title and the
     * question's video url.
     */
    private List<LeakPointDetailInfo.KnowledgeItem> toKnowledgeItems(QuestionDetailInfo info) {
        List<LeakPointDetailInfo.KnowledgeItem> knowledgeItems = new ArrayList<>();

        List<VideoInfo> videoInfos = new ArrayList<>();
        LeakPointDetailInfo.KnowledgeItem item = new LeakPointDetailInfo.KnowledgeItem();
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.title = "";
        videoInfo.url = info.videourl;
        videoInfos.add(videoInfo);
        Gson gson = new Gson();

        item.knowledgedesc = info.explanation;
        item.videoobjlist = gson.toJson(videoInfos);
        knowledgeItems.add(item);
        return knowledgeItems;
    }


    /**
     * Does the same JSON round trip as toChoiceList, but parses each value as UniversalResult,
     * which supplies its own type.
     */
    private ArrayList<QuestionDetailInfo> toUniversalList(Map<String, Object> data) {
        ArrayList<QuestionDetailInfo> questionList = new ArrayList<QuestionDetailInfo>();
        if (data != null) {
            Gson gson = new Gson();
            for (Object object : data.values()) {
                String jsonText = gson.toJson(object);
                UniversalResult universalResult = gson.fromJson(jsonText, UniversalResult.class);
                QuestionDetailInfo detailInfo = toDetailInfo(universalResult);
                questionList.add(detailInfo);
            }
        }
        return questionList;
    }

    /**
     * Walks the categories in the TreeMap's comparator order. The "choice" category is parsed as
     * choice results and every other category as universal results. The cast holds because
     * buildQuestionMap always builds a TreeMap.
     */
    private List<QuestionDetailInfo> collectQuestions(ErrorQuestionInOneTaskDetail detail) {
        List<QuestionDetailInfo> questionList = new ArrayList<>();
        TreeMap<String, Map<String, Object>> allQuestions = (TreeMap<String, Map<String, Object>>) buildQuestionMap(detail);
        for (Map.Entry<String, Map<String, Object>> questions : allQuestions.entrySet()) {
            if (TextUtils.equals(questions.getKey(), "choice")) {
                ArrayList<QuestionDetailInfo> choiceList = toChoiceList(questions.getValue());
                questionList.addAll(choiceList);
            } else {
                ArrayList<QuestionDetailInfo> universalList = toUniversalList(questions.getValue());
                questionList.addAll(universalList);
            }

        }
        return questionList;
    }

    @NonNull
    public Map<String, ? extends Map> buildQuestionMap(ErrorQuestionInOneTaskDetail detail) {
        QuestionType questionType = MainConstants.getParentInfo().question_type;

        // Categories are ordered by the comparator QuestionType supplies for this subject.
        TreeMap<String, Map<String, Object>> allQuestions = new TreeMap<String, Map<String, Object>>(questionType.getComparator(detail.subject_id));
        List<String> questionIdList = new ArrayList<>();
        if (detail.questions != null) {
            // Every "id":digits pair in the serialized question list is collected in document
            // order, at any nesting depth. This sequence then gives the display order of question
            // ids.
            String jsonText = new Gson().toJson(detail.questionlist);
            Pattern pattern = Pattern.compile("\"id\":(\\d+)");
            Matcher matcher = pattern.matcher(jsonText);
            while (matcher.find()) {
                questionIdList.add(matcher.group(1));
            }

            for (Map.Entry<String, HashMap<String, Object>> questions : detail.questions.entrySet()) {
                String category = questions.getKey();
                HashMap<String, Object> questionsTemp = questions.getValue();

                // Only ids found both in the question list and in this category are kept, in
                // question-list order. For example, list ids 12, 7, 30 and category keys 7 and 30
                // give 7 then 30; category keys absent from the list are dropped, and a repeated
                // id keeps its first position.
                LinkedHashMap<String, Object> questionMap = new LinkedHashMap<>();
                // 让String类型的id排序
                for (String sid : questionIdList) {
                    if (questionsTemp.containsKey(sid)) {
                        questionMap.put(sid, questionsTemp.get(sid));
                    }
                }
                allQuestions.put(category, questionMap);
            }
        }
        return allQuestions;
    }


    /**
     * With a suid, the child is looked up by cuid among the parent's children, and the field is
     * left unchanged when none matches. With 0, the current child saved as JSON in preferences is
     * used, or null when none is saved.
     */
    private void loadChild(long suId) {
        if (suId != 0) {
            List<ParentsLoginResponse.Children> childrenList = MainConstants.getParentInfo().getChildren();
            for (int i = 0; i < childrenList.size(); i++) {
                ParentsLoginResponse.Children child = childrenList.get(i);
                if (child.cuid == suId) {
                    this.child = child;
                    return;
                }
            }
        } else {
            String childrenStr = PreferencesUtils.getString(this, PreferencesUtils.CURRENT_CHILD);
            if (!TextUtils.isEmpty(childrenStr)) {
                this.child = new Gson().fromJson(childrenStr, ParentsLoginResponse.Children.class);
            } else {
                this.child = null;
            }
        }
    }

    private void loadErrorQuestions(FetchErrorQuesInTaskInput input) {
        // The progress dialog is dismissed on both the error path and the response path.
        showProgressDialog(R.string.loading);
        WebService.get().getErrorQuestionsInTask(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ErrorQuestionInOneTaskDetail>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_stu_error_question_failed);
                    }

                    @Override
                    public void onNext(ErrorQuestionInOneTaskDetail detail) {
                        handleDetail(detail);
                    }

                    void handleDetail(ErrorQuestionInOneTaskDetail detail) {
                        dismissProgressDialog();
                        // On a non-zero retcode the previous list and access flags stay as they
                        // were.
                        if (detail.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.fetch_stu_error_question_failed);
                        } else {
                            // These four values steer ResolveClickListener for every row until the
                            // next successful load.
                            couldView = detail.couldview;
                            couldTry = detail.couldtry;
                            productId = detail.product_id;
                            productType = detail.producttype;
                            List<QuestionDetailInfo> allQuestions = collectQuestions(detail);
                            questionAdapter.setQuestions(allQuestions);
                        }
                    }
                });

    }


    /**
     * A network error and a non-zero retcode show the same failure toast. Only a successful urge
     * reports the URGE_CHILD_REVISED integral event.
     */
    private void urgeChild(UrgeRevisedInput input) {
        showProgressDialog(R.string.loading);
        WebService.get().submitChildTaskResult(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StatusCode>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.urge_child_failed);
                    }

                    @Override
                    public void onNext(StatusCode status) {
                        handleStatus(status);
                    }

                    void handleStatus(StatusCode status) {
                        dismissProgressDialog();
                        if (status.getRetcode() != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.urge_child_failed);
                        } else {
                            ToastUtils.showToast(getApplicationContext(), R.string.have_already_urged);
                            ReportIntegralService.get().reportIntegral(ReportIntegralService.URGE_CHILD_REVISED);
                        }
                    }
                });
    }


    /**
     * Binds the flattened wrong-question list to rows. Each row shows its number, category name
     * and rich-text content, plus a video link whose listener carries that question's explanation.
     */
    private class QuestionAdapter extends RecyclerView.Adapter<QuestionViewHolder> {
        private Context context;
        private List<QuestionDetailInfo> questions;

        private QuestionAdapter(Context context, List<QuestionDetailInfo> questions) {
            this.context = context;
            this.questions = questions;
        }

        @Override
        public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_error_question_belong_task, parent, false);
            return new QuestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(QuestionViewHolder holder, int position) {
            QuestionDetailInfo questionDetailInfo = questions.get(position);
            if (questionDetailInfo != null) {
                // Rows are numbered from 1 in display order, continuing across all categories.
                holder.numberView.setText(getString(R.string.question_number, position + 1));
                String typeUnistr = questionDetailInfo.type;
                String type = getItemName(typeUnistr, questionTypeItems);
                // Choice rows take the localized choice label instead of the category lookup
                // result.
                if (questionDetailInfo.type.equals("choice")) {
                    type = context.getString(R.string.choice_question);
                }
                holder.typeView.setText(type);
                ParentsUtils.setRichText(holder.contentView, questionDetailInfo.content);
                // A new listener is built on each bind, carrying this question's explanation and
                // video url.
                holder.videoView.setOnClickListener(new ResolveClickListener(toKnowledgeItems(questionDetailInfo)));
            }
        }

        /**
         * A null list is ignored. Otherwise the list passed to the constructor is refilled in
         * place and the whole view is redrawn.
         */
        private void setQuestions(List<QuestionDetailInfo> questions) {
            if (questions != null) {
                this.questions.clear();
                this.questions.addAll(questions);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return questions == null ? 0 : questions.size();
        }
    }

    /**
     * Decides what a video click does from the flags stored by the last successful load.
     */
    private class ResolveClickListener implements View.OnClickListener {
        private List<LeakPointDetailInfo.KnowledgeItem> knowledgeItems;

        private ResolveClickListener(List<LeakPointDetailInfo.KnowledgeItem> knowledgeItems) {
            this.knowledgeItems = knowledgeItems;
        }


        @Override
        public void onClick(View v) {
            if (couldView == 1) {
                Intent intent = new Intent(ErrorQuestionBelongTaskActivity.this, QuestionResolveActivityV2.class);
                intent.putExtra("data", (Serializable) knowledgeItems);
                intent.putExtra("knowledgename", getString(R.string.title_question_explanation));
                intent.putExtra("subject_id", subjectId);
                startActivity(intent);
            } else if (productType == 1) {
                ParentsUtils.showPurchaseDialog(ErrorQuestionBelongTaskActivity.this, couldTry,
                        subjectId, child, new FreeUseMemberDialog.FreeUseCallback() {
                            @Override
                            public void onFreeUseSucceeded() {
                                loadErrorQuestions(fetchInput);
                            }
                        });
            } else {
                // Any other case hands the stored product id and type to the general purchase
                // handling.
                ParentsUtils.handlePurchase(ErrorQuestionBelongTaskActivity.this, productId, productType, child);
            }
        }
    }

    /**
     * Caches the four TextViews of one row so binding does no repeated lookups.
     */
    private class QuestionViewHolder extends RecyclerView.ViewHolder {
        private TextView numberView;
        private TextView typeView;
        private TextView contentView;
        private TextView videoView;


        private QuestionViewHolder(View itemView) {
            super(itemView);

            numberView = (TextView) itemView.findViewById(R.id.number);
            typeView = (TextView) itemView.findViewById(R.id.type);
            contentView = (TextView) itemView.findViewById(R.id.content);
            videoView = (TextView) itemView.findViewById(R.id.watch_video);

        }
    }
}
