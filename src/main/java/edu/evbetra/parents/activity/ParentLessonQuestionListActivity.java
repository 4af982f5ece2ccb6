/*
 * Shows the questions of one shared lesson in a list and opens a question's detail screen when its
 * row is tapped. The lesson id and member flag come from the launching intent in initData, and
 * setContentView then starts a single fetch that reads the fetchInput built there, so initData has
 * to have run first. The response is flattened into one list (the "choice" group first, then
 * groups keyed by the parent's question-type ids), with each item tagged with its group key in
 * type. The adapter renders rows from that list, and one AudioPlayer shared by all rows plays a
 * row's listening clip; it is paused in onPause and released in onDestroy.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.AudioPlayer;
import edu.evbetra.library.utils.HtmlUtils2;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchShareLessonDetailInput;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.model.ShareLessonDetailInfo;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentLessonQuestionListActivity extends BaseActivity2 implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read from the "is_member" extra with a default of false, and only forwarded to the detail
     * screen.
     */
    private boolean isMember;

    private ImageView backButton;//后退按钮

    /**
     * One player for all rows; it is created in setContentView, and onPause, onDestroy and every
     * row listener use it without a null check.
     */
    private AudioPlayer audioPlayer;//音频播放器

    /**
     * Taken from the "lesson_id" extra (0 when absent) and copied into fetchInput.id.
     */
    private int lessonId;

    private FetchShareLessonDetailInput fetchInput;

    private QuestionAdapter questionAdapter;

    private ListView questionListView;

    /**
     * Kept so onDestroy can unsubscribe and no callback touches views after the activity is gone.
     */
    private Subscription loadSubscription;

    //加载题目
    private void loadQuestions(FetchShareLessonDetailInput input) {
        // The dialog is dismissed in onNext or onError; onCompleted does nothing, so one of those
        // two must run to close it.
        showProgressDialog(R.string.loading);

        // The request runs on the io scheduler and results come back on the main thread, which
        // lets the callbacks touch the adapter.
        loadSubscription = WebService.get()
                .getShareLessonDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShareLessonDetailInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                    }

                    @Override
                    public void onNext(ShareLessonDetailInfo info) {
                        dismissProgressDialog();
                        // A nonzero retcode counts as failure and adds nothing to the list.
                        if (info.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                        } else {
                            // Order of rows: choice items first, then each type group in the order
                            // of the parent's question_type list; e.g. two choice items plus one
                            // item under key "5" give rows numbered 1 to 3.
                            List<ShareLessonDetailInfo.QuestionList> questions = new ArrayList<>();

                            //选择题
                            if (info.questions.containsKey("choice")) {
                                ShareLessonDetailInfo.Questions question = info.questions.get("choice");
                                if (question != null && question.questionlist != null) {
                                    for (ShareLessonDetailInfo.QuestionList item : question.questionlist) {
                                        // The group key stored in type picks the row's type label
                                        // and is passed on as "qtype".
                                        item.type = "choice";
                                        questions.add(item);
                                    }
                                }
                            }

                            //其他题
                            for (QuestionType.Item item : MainConstants.getParentInfo().question_type.data) {
                                // Groups are keyed by type id as a string; the type whose name
                                // equals the localized choice question string is skipped, so
                                // choice items are only taken from the "choice" key.
                                if (info.questions.containsKey("" + item.id)
                                        && !item.name.equals(getString(R.string.choice_question))) {
                                    ShareLessonDetailInfo.Questions question = info.questions.get("" + item.id);
                                    if (question.questionlist != null) {
                                        for (ShareLessonDetailInfo.QuestionList i : question.questionlist) {
                                            i.type = "" + item.id;
                                            questions.add(i);
                                        }
                                    }
                                }
                            }

                            // Items are appended to what the adapter already holds, so a second
                            // load would add them again.
                            questionAdapter.addQuestions(questions);
                        }
                    }
                });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_lesson_question_list;
    }

    @Override
    protected void initData() {
        isMember = getIntent().getBooleanExtra("is_member", false);
        lessonId = getIntent().getIntExtra("lesson_id", 0);

        fetchInput = new FetchShareLessonDetailInput();
        fetchInput.id = lessonId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        // The player is paused and stopped when it is playing, and always released at destroy time.
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
            audioPlayer.stop();
        }
        audioPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item's id, its group key and the member flag are what the detail screen receives.
        ShareLessonDetailInfo.QuestionList item = (ShareLessonDetailInfo.QuestionList) parent.getAdapter().getItem(position);
        if (item != null) {
            Intent intent = new Intent(this, OneQuestionDetailActivity.class);
            intent.putExtra("qid", item.id);
            intent.putExtra("qtype", item.type);
            intent.putExtra("is_member", isMember);

            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only paused here; stop and release happen in onDestroy.
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
    }

    @Override
    protected void setContentView() {
        // Created before the adapter is attached, so every ListenClickListener built in getView
        // finds a player.
        audioPlayer = new AudioPlayer();

        backButton = (ImageView) findViewById(R.id.view_back);
        backButton.setOnClickListener(this);

        // Starts with an empty list; rows appear once addQuestions runs after the load.
        questionAdapter = new QuestionAdapter(this, new ArrayList<ShareLessonDetailInfo.QuestionList>());
        questionListView = (ListView) findViewById(R.id.list_view_question);
        questionListView.setAdapter(questionAdapter);

        questionListView.setOnItemClickListener(this);
        //加载题目列表
        loadQuestions(fetchInput);
    }

    @Override
    protected void setHeader() {
    }

    //题目适配器
    private class QuestionAdapter extends BaseAdapter {

        private List<ShareLessonDetailInfo.QuestionList> questions;

        public QuestionAdapter(Context context, List<ShareLessonDetailInfo.QuestionList> questions) {
            this.context = context;
            this.questions = questions;
        }

        private Context context;

        public void addQuestions(List<ShareLessonDetailInfo.QuestionList> questions) {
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

            // A negative position, or one beyond the size, gets a new empty QuestionList instead
            // of a list item.
            if (questions == null || position > questions.size() || position < 0) {
                return new ShareLessonDetailInfo.QuestionList();
            }

            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just the positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Holder pattern: the found child views are stored in the row's tag and reused when
            // the row is recycled.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_share_lesson_question, null);

                viewHolder.numberText = (TextView) convertView.findViewById(R.id.yjlesson_question_number_tv);
                viewHolder.typeText = (TextView) convertView.findViewById(R.id.yjlesson_question_type_tv);
                viewHolder.levelText = (TextView) convertView.findViewById(R.id.yjlesson_question_level_tv);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.yjlesson_question_content_tv);
                viewHolder.listeningView = convertView.findViewById(R.id.view_listening);
                viewHolder.videoView = convertView.findViewById(R.id.rl_video);

                viewHolder.voiceAnimView = (ImageView) convertView.findViewById(R.id.voice_ani);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A null item returns the row unchanged, so a recycled row keeps whatever it showed
            // before.
            ShareLessonDetailInfo.QuestionList item = questions.get(position);
            if (null == item) {
                return convertView;
            }

            // listenurl holds JSON text that is parsed only on click; the clip area is sized to
            // screenWidth / 1.6, e.g. 1080 / 1.6 = 675 pixels.
            if (item.listenurl != null && !TextUtils.isEmpty(item.listenurl)) {
                viewHolder.listeningView.setVisibility(View.VISIBLE);
                viewHolder.videoView.setOnClickListener(new ListenClickListener(viewHolder.voiceAnimView, item.listenurl));
                ViewGroup.LayoutParams layoutParams = viewHolder.videoView.getLayoutParams();
                layoutParams.width = (int) (MainConstants.screenWidth / 1.6);
                viewHolder.videoView.setLayoutParams(layoutParams);
            } else {
                viewHolder.listeningView.setVisibility(View.GONE);
            }

            //显示选择项
            String content = item.content;
            String answer = item.answer;

            // The options built from content and answer are appended to the question body, and the
            // result is shown as rich text.
            String fullContent = HtmlUtils2.appendQuestionOptions(content, answer);
            ParentsUtils.setRichText(viewHolder.contentText, fullContent);

            // Row numbers are 1-based positions.
            viewHolder.numberText.setText(String.valueOf(position + 1));

            String[] levels = getResources().getStringArray(R.array.question_level);
            // Levels are 1-based indexes into the question_level array; with three entries, level
            // 2 shows levels[1], while level 0 or 4 shows the unknown-level text.
            if (item.level > 0 && item.level - 1 < levels.length) {
                viewHolder.levelText.setText(getString(R.string.parent_question_level, levels[item.level - 1]));
            } else {
                viewHolder.levelText.setText(R.string.parent_unknow_level);
            }

            // Choice rows use a fixed label; other rows look up their key among the parent's type
            // ids and show that type's name followed by " |".
            if ("choice".equals(item.type)) {
                viewHolder.typeText.setText(R.string.lesson_choice_question);
            } else {
                List<QuestionType.Item> questionTypeList = MainConstants.getParentInfo().question_type.data;
                for (int i = 0; i < questionTypeList.size(); i++) {
                    if (item.type.equals("" + questionTypeList.get(i).id)) {
                        viewHolder.typeText.setText(questionTypeList.get(i).name + " |");
                        break;
                    }
                }
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView numberText;
            public TextView typeText;
            public TextView levelText;
            public TextView contentText;
            public View listeningView;
            public View videoView;
            public ImageView voiceAnimView;
        }
    }

    /**
     * One listener per bound row, holding that row's animation icon and its raw listenurl JSON.
     */
    private class ListenClickListener implements View.OnClickListener {

        private ImageView icon;
        private String listenUrl;

        private ListenClickListener(ImageView icon, String listenUrl) {
            this.icon = icon;
            this.listenUrl = listenUrl;
        }

        @Override
        public void onClick(View v) {
            //先关闭其他播放
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                audioPlayer.stop();
            }

            try {
                // The stored text must be a JSON object; malformed text throws, is caught below,
                // and nothing plays.
                JSONObject object = new JSONObject(listenUrl);
                String url = object.optString("listenurl");

                if (!TextUtils.isEmpty(url)) {
                    // Only addresses starting with "http" are set as the data source and played.
                    // Otherwise nothing plays.
                    if (url.startsWith("http")) {
                        // A player that is not playing gets its data source set directly;
                        // otherwise the source is reset and prepared before playing.
                        if (!audioPlayer.isPlaying()) {
                            audioPlayer.setDataSource(ParentLessonQuestionListActivity.this, Uri.parse(url));
                        } else {
                            audioPlayer.resetDataSource(ParentLessonQuestionListActivity.this, Uri.parse(url));
                            audioPlayer.prepare();
                        }
                        // The tapped row's icon is handed to the player before play() is called.
                        audioPlayer.setAnimationView(icon);
                        audioPlayer.play();
                    }
                }
            } catch (Exception e) {
                // Any failure while parsing or playing is only printed.
                e.printStackTrace();
            }
        }
    }
}
