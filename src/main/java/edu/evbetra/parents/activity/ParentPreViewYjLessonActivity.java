/*
 * Shows a preview of up to five questions from a lesson, plus a knowledge-card popup. initData
 * reads several values from the launching intent: the lesson's question list as JSON, the
 * knowledge text, the subject id and the student uid. It reduces the question list to a bracketed
 * id list stored in the request object. setContentView then binds an empty adapter to the list
 * view and fetches full choice questions for those ids, appending them when the reply arrives. The
 * request built in initData is the state shared with the fetch, so initData has to run before
 * setContentView.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchYjLessonQuestionInput;
import edu.evbetra.parents.model.QuestionDetailInfo;
import edu.evbetra.parents.model.YjLessonQuestion;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentPreViewYjLessonActivity extends BaseActivity2 {

    /**
     * Built in initData and sent once by loadQuestions; carries the id list, the question type
     * "choice", the subject id and the student uid.
     */
    private FetchYjLessonQuestionInput requestInput;

    /**
     * Question summaries parsed from the intent's JSON; only their ids are read, to build
     * questionIds.
     */
    private List<QuestionDetailInfo> questions = new ArrayList<>();

    /**
     * Id list in the form "[a,b,c]", produced by buildQuestionIds.
     */
    private String questionIds;

    private String knowledge;

    /**
     * Created on the first showKnowledgeCard call and reused afterwards, so the knowledge text is
     * put into it only once.
     */
    private PopupWindow knowledgeCardPopup;

    private QuestionAdapter adapter;

    /**
     * Adapter over the fetched full questions, each rendered as rich text in a one-line item
     * layout; it starts empty and grows only through appendQuestions.
     */
    private class QuestionAdapter extends BaseAdapter {

        private Context context;

        private List<YjLessonQuestion.Question> questions;

        private QuestionAdapter(Context context, List<YjLessonQuestion.Question> questions) {
            this.context = context;
            this.questions = questions;
        }

        /**
         * Caches the content TextView on a recycled row, so findViewById runs only when a row is
         * first inflated.
         */
        private class ViewHolder {
            private TextView questionContent;
        }

        /**
         * Adds to the current list instead of replacing it, so every successful fetch appends; a
         * null list is ignored and triggers no refresh.
         */
        public void appendQuestions(List<YjLessonQuestion.Question> questions) {
            if (questions != null) {
                this.questions.addAll(questions);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return questions == null ? 0 : questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions != null && position < questions.size() && position >= 0 ? questions.get(position) : new QuestionDetailInfo();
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
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_preview_lesson, null);
                holder.questionContent = (TextView) convertView.findViewById(R.id.lesson_question_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            YjLessonQuestion.Question question = questions.get(position);
            // A null entry leaves the recycled row's previous text in place.
            if (question != null) {
                ParentsUtils.setRichText(holder.questionContent, question.content);
            }
            return convertView;
        }
    }

    private void setupListView() {
        adapter = new QuestionAdapter(this, new ArrayList<YjLessonQuestion.Question>());
        ListView listView = (ListView) findViewById(R.id.listview_homework);
        listView.setAdapter(adapter);
    }

    /**
     * Shows the loading dialog, runs the request on the IO scheduler and handles the reply on the
     * main thread. Both outcomes close the dialog. A transport error or a nonzero retcode shows
     * the same failure toast, while retcode 0 appends questionlist to the adapter.
     */
    private void loadQuestions(FetchYjLessonQuestionInput input) {
        showProgressDialog(R.string.loading);
        WebService.get()
                .getLessonQuestion(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<YjLessonQuestion>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure closes the progress dialog and shows a toast. The list stays as
                        // it was.
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_lesson_question_failed);
                    }

                    @Override
                    public void onNext(YjLessonQuestion o) {
                        handleQuestionResult(o);
                    }

                    private void handleQuestionResult(YjLessonQuestion result) {
                        dismissProgressDialog();
                        if (result.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.fetch_lesson_question_failed);
                        } else {
                            adapter.appendQuestions(result.questionlist);
                        }
                    }
                });
    }

    /**
     * Returns count distinct values drawn at random from lower_bound..upper_bound inclusive, or
     * null when the bounds are inverted or the range holds fewer than count values. Each pick
     * takes a slot among the first tail live entries, then moves the last live entry into that
     * slot, so a picked value cannot come up again. Example with 0..6 and count 5: range is 7; if
     * the first index is 3, value 3 is taken, slot 3 now holds 6, and tail drops to 6.
     */
    private static int[] pickRandomIndices(int lower_bound, int upper_bound, int count) {
        int range = upper_bound - lower_bound + 1;
        if (upper_bound < lower_bound || count > range) {
            //illegal argument
            return null;
        }
        int[] identity = new int[range];
        for (int counter = lower_bound; counter < lower_bound + range; counter++) {
            identity[counter - lower_bound] = counter;
        }

        int[] random = new int[count];
        Random rand = new Random();
        int tail = range;
        for (int index = 0; index < random.length; index++) {
            int rand_int = rand.nextInt();
            // nextInt can be negative, so the remainder lies in -(tail-1)..tail-1, and Math.abs
            // turns it into a valid index below tail.
            int absIndex = Math.abs(rand_int % tail);
            random[index] = identity[absIndex];
            identity[absIndex] = identity[tail - 1];
            tail--;
        }
        return random;
    }

    /**
     * Drops the popup below the title bar over a mostly transparent black backdrop. Lifting a
     * finger below the bottom edge of the knowledge_card view dismisses it. The card view consumes
     * every touch, so taps on the text itself do nothing.
     */
    private void showKnowledgeCard() {
        if (knowledgeCardPopup != null) {
            knowledgeCardPopup
                    .showAsDropDown(findViewById(R.id.parents_title_layout), 0, 0);
        } else {
            final View cardView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.lessonwork_pop_knowledge_card, null);
            knowledgeCardPopup = new PopupWindow(cardView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            knowledgeCardPopup.setFocusable(true);
            knowledgeCardPopup.setOutsideTouchable(true);
            // 初始化弹窗
            ColorDrawable background = new ColorDrawable(0x0b000000);

            knowledgeCardPopup.setBackgroundDrawable(background);
            knowledgeCardPopup.setAnimationStyle(R.style.teacher_popwindow_animation);

            cardView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View cardContentView = cardView.findViewById(R.id.knowledge_card);
                    int contentHeight = cardContentView.getBottom();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y > contentHeight) {
                            knowledgeCardPopup.dismiss();
                        }
                    }
                    return true;
                }
            });
            TextView knowledgeCard = (TextView) cardView.findViewById(R.id.knowledge_card);
            ParentsUtils.setRichText(knowledgeCard, knowledge);
            knowledgeCardPopup
                    .showAsDropDown(findViewById(R.id.parents_title_layout), 0, 0);
        }
    }

    /**
     * Builds questionIds from all ids in order when there are five or fewer, otherwise from five
     * picked at random. Ids are joined with commas and the trailing one is removed: ids 11 and 12
     * give "[11,12," and then "[11,12]". An empty list gives "[]", because the builder then holds
     * only "[" and the length check skips the deletion.
     */
    private void buildQuestionIds() {
        StringBuilder requestQuestionIdsBuilder = new StringBuilder();
        requestQuestionIdsBuilder.append("[");
        if (questions.size() <= 5) {
            for (int i = 0; i < questions.size(); i++) {
                requestQuestionIdsBuilder.append(questions.get(i).id).append(",");
            }
        } else {
            // The bounds cover every list index, and with more than five entries the range is at
            // least 6, so this call cannot return null here.
            int[] indexs = pickRandomIndices(0, questions.size() - 1, 5);
            if (indexs != null) {
                for (int i = 0; i < indexs.length; i++) {
                    requestQuestionIdsBuilder.append(questions.get(indexs[i]).id).append(",");
                }
            }
        }
        if (requestQuestionIdsBuilder.toString().length() > 1) {
            requestQuestionIdsBuilder
                    .deleteCharAt(requestQuestionIdsBuilder.lastIndexOf(","));
        }
        requestQuestionIdsBuilder.append("]");
        questionIds = requestQuestionIdsBuilder.toString();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_preview_yj_lesson;
    }

    @Override
    protected void initData() {
        requestInput = new FetchYjLessonQuestionInput();
        knowledge = getIntent().getStringExtra("knowledge");
        // The TypeToken tells Gson the element type, so the list holds QuestionDetailInfo objects
        // rather than generic maps.
        questions = new Gson().fromJson(getIntent().getStringExtra("str_list"), new TypeToken<List<QuestionDetailInfo>>() {
        }.getType());
        buildQuestionIds();
        requestInput.qidlist = questionIds;
        requestInput.question_type = "choice";
        requestInput.subjectid = getIntent().getLongExtra("subject_id", 0L);
        requestInput.student_uid = getIntent().getStringExtra("stu_uid");
    }

    @Override
    protected void setContentView() {
        setupListView();
        // Sends the requestInput filled in by initData.
        loadQuestions(requestInput);
    }

    @Override
    protected void setHeader() {
        // Hides the text back button in favour of the image one, and turns the confirm slot into
        // the knowledge-card button.
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.parent_title_content);
        title.setText(R.string.parent_yj_lesson);
        ImageView back = (ImageView) findViewById(R.id.parent_title_back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView knowledge = (TextView) findViewById(R.id.parent_title_confirm);
        knowledge.setVisibility(View.VISIBLE);
        knowledge.setText(R.string.parent_knowledge_card);
        knowledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKnowledgeCard();
            }
        });
    }
}
