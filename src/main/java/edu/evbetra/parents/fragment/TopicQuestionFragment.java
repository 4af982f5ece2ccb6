/*
 * Fetches questions for one topic and child from the web service and lists them, with playback of
 * a question's listening clip. initViews builds the list and then starts the request. The request
 * runs on the io scheduler and delivers on the main thread. A reply with retcode 0 is turned into
 * Question objects, reduced to one per question type and shown. The audio player and the request
 * subscription are both released in onDestroy.
 */
package edu.evbetra.parents.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.AudioPlayer;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.parents.adapter.QuestionAdapter;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ListenInfo;
import edu.evbetra.parents.model.Question;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.model.SearchTopicQuestionInput;
import edu.evbetra.parents.model.SearchTopicQuestionOutput;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopicQuestionFragment extends BaseFragment2 implements QuestionAdapter.OnListenClickListener{

    private long subjectId;
    private QuestionAdapter questionAdapter;
    private String rawData;
    private long childUid;
    private TextView emptyView;
    private long questionId;
    private RecyclerView recyclerView;
    /**
     * One player is shared by every listen button, so at most one clip plays at a time.
     */
    private AudioPlayer audioPlayer = new AudioPlayer();
    private Subscription subscription;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topic_question;
    }

    @Override
    protected void initArgs(Bundle args) {
        Bundle data = getArguments();
        subjectId = data.getLong("subject_id", 0);
        questionId = data.getLong("id");
        rawData = data.getString("data");
        childUid = data.getLong("cuid");
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void initViews() {
        bindViews();
        loadQuestions();
    }

    private void bindViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_question);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no items; showQuestions supplies them once the reply arrives.
        questionAdapter = new QuestionAdapter(getActivity(), null);
        questionAdapter.setOnListenClickListener(this);
        recyclerView.setAdapter(questionAdapter);
        emptyView = (TextView) rootView.findViewById(R.id.empty);
    }

    private void showQuestions(SearchTopicQuestionOutput output) {
        QuestionType type = MainConstants.getParentInfo().question_type;
        // The TreeMap orders question types with the subject's comparator and holds one entry per
        // type.
        Map<String, Question> questionTypeMap = new TreeMap<>(type.getComparator(subjectId));
        ArrayList<Question> questions = new ArrayList<Question>();
        // Each row is a positional list: index 0 id, 2 content, 3 level, 6 a map with "type", and
        // 8 a map with answer, listenurl, videourl and explanation.
        for (List<Object> retQuestion : output.retlist) {
            Question question = new Question();
            // Numbers are parsed through Double and truncated, so a value printed as "12.0" gives
            // 12.
            question.id = Double.valueOf(retQuestion.get(0).toString()).intValue();
            question.content = retQuestion.get(2).toString();
            question.level = Double.valueOf(retQuestion.get(3).toString()).intValue();
            question.type = ((Map) retQuestion.get(6)).get("type").toString();
            Map props = (Map) retQuestion.get(8);
            question.answer = props.get("answer").toString();
            question.listenurl = props.get("listenurl").toString();
            question.subjectId = subjectId;
            question.videourl = props.get("videourl").toString();
            question.explanation = props.get("explanation").toString();
            // A later row of the same type replaces the earlier one, so only the last question of
            // each type is kept.
            questionTypeMap.put(question.type, question);
        }
        for (Question question : questionTypeMap.values()) {
            questions.add(question);
        }
        // An empty result shows the empty view instead of the list.
        emptyView.setVisibility(questions.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(questions.isEmpty() ? View.GONE : View.VISIBLE);
        questionAdapter.setItems(questions);
    }

    @Override
    protected void loadData() {

    }

    private void loadQuestions() {
        SearchTopicQuestionInput input = new SearchTopicQuestionInput(questionId, subjectId, childUid);
        // The subscription is kept so onDestroy can cancel a request still in flight.
        subscription = WebService.get()
                .searchTopicQuestions(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SearchTopicQuestionOutput>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        ToastUtils.showToast(getActivity(), R.string.fetch_failed);
                    }

                    @Override
                    public void onNext(SearchTopicQuestionOutput output) {
                        hideLoading();
                        // A nonzero retcode hides the loading indicator but leaves the list
                        // unchanged.
                        if (output.retcode == 0){
                            showQuestions(output);
                        }
                    }
                });
    }

    /**
     * Plays the question's listening clip, animating the icon in the tapped listen layout. A tap
     * while a clip plays stops it first.
     */
    @Override
    public void onListenClick(View playStatusView, String listenurl) {
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }
        audioPlayer.setDataSource(getActivity(), Uri.parse(new ListenInfo(listenurl).url));
        // The tapped view must be a ViewGroup whose first child is the ImageView to animate.
        audioPlayer.setAnimationView((ImageView) ((ViewGroup) playStatusView).getChildAt(0));
        audioPlayer.play();
    }

    @Override
    public void onDestroy() {
        // Releasing the player and unsubscribing before super.onDestroy stops audio and keeps late
        // replies from reaching views.
        audioPlayer.release();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
