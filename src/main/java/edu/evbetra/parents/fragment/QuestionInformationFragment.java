/*
 * Loads the detail of one homework task by id and lists its questions grouped by question type.
 * initViews builds the request from the task_id argument and starts an RxJava call on the io
 * scheduler, with the result delivered on the main thread. showHomework then wraps the response in
 * HomeworkGroups and hands it to TypeAdapter. Each type section holds a nested RecyclerView:
 * choice questions become a five-column grid of circles, a type with one question becomes a grid
 * of sub-items parsed from its answer JSON, and a type with several questions becomes a list of
 * rows, each with its own sub-item grid. Every tap ends in openQuestionDetail, which needs the
 * child read in initArgs, and onDestroyView cancels any pending request.
 */
package edu.evbetra.parents.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.activity.OneQuestionDetailActivity;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.OneQuestionItem;
import edu.evbetra.parents.model.ParentPreviewHomeWorkInput;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.model.common.Homework;
import edu.evbetra.parents.utils.HomeworkGroups;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestionInformationFragment extends BaseFragment2 {
    private RecyclerView recyclerView;
    private TypeAdapter typeAdapter;
    private ParentPreviewHomeWorkInput homeWorkInput;
    private HomeworkGroups questionGroups;
    /**
     * Task id from the arguments, copied into the request in initViews.
     */
    private int taskId;
    /**
     * Table of question type ids and names that translateType uses for section titles; the chain
     * in initArgs reads it with no null checks, so the parent info must already hold question type
     * data.
     */
    private List<QuestionType.Item> questionTypes;
    private boolean isMember;
    /**
     * Child whose cid, cuid and name go to the detail screen; openQuestionDetail dereferences it
     * without a null check.
     */
    private ParentsLoginResponse.Children child;
    /**
     * Kept so that onDestroyView can cancel a request that is still in flight.
     */
    private Subscription homeworkSubscription;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lesson_question_information;
    }

    @Override
    protected void initArgs(Bundle bundle) {
        isMember = bundle.getBoolean("is_member");
        taskId = bundle.getInt("task_id");
        child = (ParentsLoginResponse.Children) bundle.getSerializable("child");
        questionTypes = MainConstants.getParentInfo().question_type.data;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void initViews() {
        homeWorkInput = new ParentPreviewHomeWorkInput();
        homeWorkInput.taskid = taskId;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_all);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        loadHomework(homeWorkInput);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops a late response from reaching showHomework after the views are gone.
        if (homeworkSubscription != null) {
            homeworkSubscription.unsubscribe();
            homeworkSubscription = null;
        }
        super.onDestroyView();
    }

    private void loadHomework(ParentPreviewHomeWorkInput homeWorkInput) {
        // The dialog is closed only in onError and at the start of showHomework, because
        // onCompleted does nothing.
        showDialog();
        Subscriber<Homework> homeworkSubscriber = new Subscriber<Homework>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                hideLoading();
                ToastUtils.showToast(getActivity(), "ERROR");
            }

            @Override
            public void onNext(Homework homework) {
                showHomework(homework);
            }
        };
        // The network call runs on the io scheduler, and observeOn moves onNext and onError to the
        // main thread, which both need because they touch views.
        homeworkSubscription = WebService.get().getHomeworkDetail(homeWorkInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(homeworkSubscriber);
    }

    private void showHomework(Homework homework) {
        hideLoading();
        // A non-zero retcode counts as failure: a toast is shown and no adapter is set, so the
        // list stays empty.
        if (homework.getRetcode() != 0) {
            ToastUtils.showToast(getActivity(), "retCode---->error");
            return;
        }
        questionGroups = new HomeworkGroups(homework);
        typeAdapter = new TypeAdapter(getActivity(), questionGroups);
        recyclerView.setAdapter(typeAdapter);
    }

    /**
     * Outer adapter with one row per question type, using the count and order that HomeworkGroups
     * reports.
     */
    public class TypeAdapter extends RecyclerView.Adapter {
        private Context context;
        private HomeworkGroups groups;

        public TypeAdapter(Context context, HomeworkGroups questionGroups) {
            this.context = context;
            this.groups = questionGroups;
        }

        private int adapterPosition(RecyclerView.ViewHolder holder) {
            return holder.getLayoutPosition();
        }

        public TypeHolder createTypeHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_type, parent, false);
            return new TypeHolder(view);
        }

        public void bindTypeHolder(TypeHolder holder, int position) {
            // Replaces the incoming position with the holder's layout position before the type is
            // looked up.
            position = adapterPosition(holder);
            String typeName = groups.getTypeName(position);

            // "choice" is the only type key matched literally; every other key is passed through
            // translateType for its title.
            if (typeName.equals("choice")) {
                holder.title.setText(R.string.choice_question);
                holder.icon.setImageResource(R.drawable.ic_choice);
                // Choice questions appear as one circle per question, five per row.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
                holder.list.setLayoutManager(gridLayoutManager);
                List<Homework.QuestionList> choiceQuestions = groups.getQuestions("choice");
                CircleAdapter adapter = new CircleAdapter(context, choiceQuestions);
                holder.list.setAdapter(adapter);
            } else {
                String showName = translateType(typeName, questionTypes);
                holder.title.setText(showName);
                holder.icon.setImageResource(R.drawable.ic_subject_other);
                List<Homework.QuestionList> typeList = groups.getQuestions(typeName);
                // A type with exactly one question shows that question's sub-items in place of a
                // question list. Any other size, an empty group included, uses TypeQuestionAdapter
                // rows.
                if (typeList.size() == 1) {
                    List<OneQuestionItem> items = new ArrayList<>();
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
                    holder.list.setLayoutManager(gridLayoutManager);
                    // answer holds a JSON array of objects with integer "qtype" and "num", and
                    // each object becomes one circle. Example:
                    // [{"qtype":1,"num":2},{"qtype":1,"num":3}] yields two items. If parsing fails
                    // partway, the items already added are kept and the rest are dropped.
                    if (!TextUtils.isEmpty(typeList.get(0).answer)) {
                        try {
                            JSONArray array = new JSONArray(typeList.get(0).answer);
                            for (int i = 0; i < array.length(); i++) {
                                OneQuestionItem item = new OneQuestionItem();
                                JSONObject object = array.getJSONObject(i);

                                item.qtype = object.getInt("qtype");
                                item.num = object.getInt("num");
                                items.add(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Every circle in this grid opens the same question id, and displayMode 1
                    // labels them 1, 2, 3.
                    OneQuestionAdapter adapter = new OneQuestionAdapter(context, items, typeName, typeList.get(0).id, 1);
                    holder.list.setAdapter(adapter);
                } else {
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    holder.list.setLayoutManager(linearLayoutManager);

                    TypeQuestionAdapter adapter = new TypeQuestionAdapter(context, typeList, typeName);
                    holder.list.setAdapter(adapter);
                }
            }
        }

        @Override
        public int getItemCount() {
            return groups.getTypeCount();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTypeHolder((TypeHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTypeHolder(parent, viewType);
        }
    }

    /**
     * Returns the name of the item whose id, as a string, equals typeName, or typeName itself when
     * nothing matches or the table is null. The loop does not stop at a match, so if ids repeat,
     * the last match wins. Example: typeName "3" with an item of id 3 named X returns X.
     */
    private String translateType(String typeName, List<QuestionType.Item> questionTypes) {
        String showType = typeName;
        if (questionTypes != null) {
            for (QuestionType.Item item : questionTypes) {
                if (typeName.equals(String.valueOf(item.id))) {
                    showType = item.name;
                }
            }
        }
        return showType;
    }


    /**
     * One type section: a title, an icon and the nested list that the chosen child adapter fills.
     */
    public class TypeHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RecyclerView list;
        public ImageView icon;

        public TypeHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.tv_type_title);
            list = (RecyclerView) itemView.findViewById(R.id.rv_type);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon_question);
        }
    }

    /**
     * Shared by CircleAdapter and OneQuestionAdapter; its itemView field is given the same view
     * the superclass holds, so both names refer to the one row view.
     */
    public class CircleHolder extends RecyclerView.ViewHolder {

        public TextView index;
        public TextView correctRate;
        public View itemView;

        public CircleHolder(View view) {
            super(view);
            index = (TextView) view.findViewById(R.id.tv_index);
            correctRate = (TextView) view.findViewById(R.id.tv_correct_rate);
            itemView = view;
        }
    }

    public class CircleAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<Homework.QuestionList> questions;

        public CircleAdapter(Context context, List<Homework.QuestionList> questions) {
            this.context = context;
            this.questions = questions;
        }

        public CircleHolder createCircleHolder(ViewGroup parent, int viewType) {
            return new CircleHolder(LayoutInflater.from(context).inflate(R.layout.item_subquestion_preview_circle, parent, false));
        }

        public void bindCircleHolder(CircleHolder holder, int position) {
            final Homework.QuestionList question = questions.get(position);
            // A lone circle hides its number; otherwise the number shown is the 1-based position.
            if (getItemCount() <= 1) {
                holder.index.setVisibility(View.GONE);
            } else {
                holder.index.setVisibility(View.VISIBLE);
                holder.index.setText(position + 1 + "");
            }
            // Only the correct-rate view takes taps here, and it always opens the detail with type
            // "choice" and this question's id.
            holder.correctRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openQuestionDetail("choice", question.id);
                }
            });
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCircleHolder((CircleHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCircleHolder(parent, viewType);
        }
    }

    /**
     * Opens the detail screen for one question, passing the membership flag and the child's cid,
     * cuid and name along with the question id and type.
     */
    public void openQuestionDetail(String qtype, long qid) {
        Intent intent = new Intent(getActivity(), OneQuestionDetailActivity.class);
        intent.putExtra("qid", qid);
        intent.putExtra("qtype", qtype);
        intent.putExtra("is_member", isMember);
        intent.putExtra("cid", child.getCid());
        intent.putExtra("user_id", child.cuid);
        intent.putExtra("child_name", child.getName());
        startActivity(intent);
    }

    /**
     * Grid of one question's sub-items; every cell shares questionType and questionId, so a cell's
     * position only changes its label.
     */
    public class OneQuestionAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<OneQuestionItem> items;
        private String questionType;
        private long questionId;
        private int displayMode;

        public OneQuestionAdapter(Context context, List<OneQuestionItem> items, String questionType, long questionId, int displayMode) {
            this.context = context;
            this.items = items;
            this.questionType = questionType;
            this.questionId = questionId;
            this.displayMode = displayMode;
        }

        public CircleHolder createOneQuestionHolder(ViewGroup parent, int viewType) {
            return new CircleHolder(LayoutInflater.from(context).inflate(R.layout.item_subquestion_preview_circle, parent, false));
        }

        public void bindOneQuestionHolder(CircleHolder holder, int position) {
            if (getItemCount() <= 1) {
                holder.index.setVisibility(View.GONE);
            } else {
                holder.index.setVisibility(View.VISIBLE);
                // displayMode 1 labels cells "1", "2" and so on; displayMode 2 labels them "(1)",
                // "(2)", as used inside TypeQuestionAdapter rows.
                if (displayMode == 1) {
                    holder.index.setText(position + 1 + "");
                } else if (displayMode == 2) {
                    holder.index.setText("(" + (position + 1) + ")");
                }

            }
            // Unlike CircleAdapter, the whole cell takes taps.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openQuestionDetail(questionType, questionId);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindOneQuestionHolder((CircleHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createOneQuestionHolder(parent, viewType);
        }
    }

    /**
     * One row per question of a non-choice type that has several questions; each row parses that
     * question's answer JSON into sub-items, the same way as the single-question branch.
     */
    private class TypeQuestionAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<Homework.QuestionList> questions;
        private String type;

        public TypeQuestionAdapter(Context context, List<Homework.QuestionList> typeList, String type) {
            this.context = context;
            this.questions = typeList;
            this.type = type;
        }

        public TypeQuestionHolder createTypeQuestionHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type_question, parent, false);
            return new TypeQuestionHolder(view);
        }

        public void bindTypeQuestionHolder(TypeQuestionHolder holder, int position) {
            Homework.QuestionList questionList = questions.get(position);
            List<OneQuestionItem> items = new ArrayList<>();
            if (!TextUtils.isEmpty(questionList.answer)) {
                try {
                    JSONArray array = new JSONArray(questionList.answer);
                    for (int i = 0; i < array.length(); i++) {
                        OneQuestionItem item = new OneQuestionItem();
                        JSONObject object = array.getJSONObject(i);

                        item.qtype = object.getInt("qtype");
                        item.num = object.getInt("num");
                        items.add(item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Row title is a fixed prefix followed by the 1-based question number.
            holder.title.setText("题" + (position + 1));
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
            holder.list.setLayoutManager(gridLayoutManager);
            // Mode 2 gives the sub-items bracketed numbers, which keeps them apart from the number
            // in the row title.
            OneQuestionAdapter adapter = new OneQuestionAdapter(context, items, type, questions.get(position).id, 2);
            holder.list.setAdapter(adapter);
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTypeQuestionHolder((TypeQuestionHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTypeQuestionHolder(parent, viewType);
        }
    }

    private class TypeQuestionHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RecyclerView list;

        public TypeQuestionHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_question_title);
            list = (RecyclerView) itemView.findViewById(R.id.rv_type_question);
        }
    }
}
