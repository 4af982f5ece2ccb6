/*
 * Shows the result of one follow-reading task page by page: each page has a picture, a name and
 * the sentences the child read aloud. loadRecord fetches the task detail and the recordings, then
 * showSentence copies the child's recording URLs into the page's sentences and hands them to a
 * SentenceAdapter. The listen button plays those recordings one after another through a
 * MediaPlayer, starting at the selected sentence and stopping VoicePlayer first, while taps on
 * single sentences are played through VoicePlayer. A confirm view, shown for only one task status,
 * submits the task track id to the server.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ExtendUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.adapter.SentenceAdapter;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ConfirmChildTaskInput;
import edu.evbetra.parents.model.FetchFollowRecordInput;
import edu.evbetra.parents.model.TaskDetailInfoOutput;
import edu.evbetra.parents.model.common.StatusCode;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.utils.VoicePlayer;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Function :跟读结果详情界面
 */

public class FollowRecordingResultActivity extends BaseActivity2 implements View.OnClickListener, SentenceAdapter.SentenceListener {

	/**
	 * Null until the first successful fetch; startListening and the next button check for that.
	 */
	private TaskDetailInfoOutput.TaskDetailInfo taskDetail;
	private TextView nameView;
	private SentenceAdapter adapter;
	private SimpleDraweeView coverImage;
	private NestedScrollView scrollView;
	/**
	 * Index into taskDetail.booktext_list of the page now shown.
	 */
	private int currentIndex = 0;
	private Button nextButton;
	private TextView checkView;
	private TextView chineseView;
	/**
	 * Index into the current page's sentences of the recording mediaPlayer is playing; the
	 * completion listener advances it.
	 */
	private int voiceIndex;
	/**
	 * True while sequential playback runs, so a second press on the listen button stops it instead
	 * of restarting.
	 */
	private boolean isPlaying;
	private MediaPlayer mediaPlayer;
	private boolean chineseShown;
	/**
	 * Recordings returned with the task; voice_list holds one list per page, matched by index to
	 * booktext_list.
	 */
	private TaskDetailInfoOutput.ResultVoice resultVoice;
	private VoicePlayer voicePlayer;
	private long taskTrackId;
	/**
	 * Status from the "isfinished" extra; only the value 3 shows the confirm view.
	 */
	private int isFinished;
	private FetchFollowRecordInput fetchInput;
	/**
	 * Kept so onDestroy can unsubscribe from the fetch.
	 */
	private Subscription recordSubscription;

	private void initViews() {
		nameView = (TextView) findViewById(R.id.tv_name);
		coverImage = (SimpleDraweeView) findViewById(R.id.sv_cover_img);
		scrollView = (NestedScrollView) findViewById(R.id.ns_view);
		checkView = (TextView) findViewById(R.id.tv_check);
		checkView.setOnClickListener(this);
		// Reads isFinished, so initData must have run before this.
		if (isFinished == 3) {
			checkView.setVisibility(View.VISIBLE);
		} else {
			checkView.setVisibility(View.GONE);
		}
		chineseView = (TextView) findViewById(R.id.tv_chinese);
		chineseView.setOnClickListener(this);
		nextButton = (Button) findViewById(R.id.bt_next);
		nextButton.setOnClickListener(this);
		findViewById(R.id.bt_listen).setOnClickListener(this);
		updateChineseToggle(this, false);
	}

	private void showSentence(int index) {
		TaskDetailInfoOutput.BookText bookText = taskDetail.booktext_list.get(index);
		if (!TextUtils.isEmpty(bookText.img)) {
			coverImage.setImageURI(Uri.parse(bookText.img));
		}
		// Hides the next button on the last page, e.g. with 3 pages it is hidden at index 2.
		if (taskDetail.booktext_list.size() == 1 || taskDetail.booktext_list.size() == index + 1) {
			nextButton.setVisibility(View.GONE);
		}
		List<List<TaskDetailInfoOutput.VoiceItem>> showVoiceList = resultVoice.voice_list;
		// URLs are copied only when there is one list per page and the page's list has one item
		// per sentence; e.g. 3 pages need 3 lists, and a page of 4 sentences needs 4 items,
		// otherwise child_voice keeps its loaded value.
		if (!ParentsUtils.isCollectionEmpty(showVoiceList) &&
				showVoiceList.size() == taskDetail.booktext_list.size()) {
			List<TaskDetailInfoOutput.VoiceItem> voiceList = showVoiceList.get(index);
			if (bookText.sentence_summary.size() == voiceList.size()) {
				for (int i = 0; i < voiceList.size(); i++) {
					bookText.sentence_summary.get(i).child_voice = voiceList.get(i).url;
				}
			}
		}
		// 当前默认第一句话为点中样式
		if (!ParentsUtils.isCollectionEmpty(bookText.sentence_summary)) {
			bookText.sentence_summary.get(0).selected = true;
			// An empty page leaves the adapter showing the previous page's sentences.
			adapter.setSentences(bookText.sentence_summary);
		}
		nameView.setText(bookText.name);

		// Set only after the page is shown; startListening and the next button read it.
		currentIndex = index;

		// 由于可能无法达到预期,强制在稍候滚动到起点
		ParentsUtils.postToMainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_UP);
			}
		}, 200L);
		// Changing page drops any sequential playback of the old page.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			isPlaying = false;
		}
	}

	/**
	 * 确认任务
	 */
	private void confirmTask(long tasktrackid) {
		// The error path and a nonzero retcode show the same failure toast; on success the confirm
		// view is hidden so the task cannot be confirmed twice.
		showProgressDialog(R.string.loading);
		ConfirmChildTaskInput confirmTaskInput = new ConfirmChildTaskInput();
		confirmTaskInput.tasktrackid = tasktrackid;
		WebService.get()
				.submitTaskAction(confirmTaskInput.toMap())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<StatusCode>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						dismissProgressDialog();
						ToastUtils.showToast(getApplicationContext(), R.string.confirm_child_task_failed);
					}

					@Override
					public void onNext(StatusCode statusCode) {
						handleConfirmStatus(statusCode);
					}

					private void handleConfirmStatus(StatusCode statusCode) {
						dismissProgressDialog();
						if (statusCode.getRetcode() != 0) {
							ToastUtils.showToast(getApplicationContext(), R.string.confirm_child_task_failed);
						} else {
							ToastUtils.showToast(getApplicationContext(), R.string.commit_successful);
							checkView.setVisibility(View.GONE);
						}
					}
				});
	}

	private void updateChineseToggle(Context context, boolean selected) {
		// Selected means white text with the show icon, otherwise the other colour with the
		// undisplay icon.
		int color = selected ? ContextCompat.getColor(context, R.color.white)
				: ContextCompat.getColor(context, R.color.class_invition_text);
		final int resourceId = selected ? R.drawable.icon_show_chinese
				: R.drawable.icon_undisplay_chinese;
		chineseView.setTextColor(color);
		chineseView.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
	}

	private void loadRecord(FetchFollowRecordInput fetchInput) {
		showProgressDialog(R.string.loading);
		// The subscription is stored so onDestroy can cancel it.
		recordSubscription = WebService.get()
				.getTaskDetail(fetchInput.toMap())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<TaskDetailInfoOutput>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						dismissProgressDialog();
					}

					@Override
					public void onNext(TaskDetailInfoOutput taskDetailInfoOutput) {
						handleRecord(taskDetailInfoOutput);
					}

					private void handleRecord(TaskDetailInfoOutput taskDetailInfoOutput) {
						dismissProgressDialog();
						// A nonzero retcode leaves taskDetail null, so the listen and next buttons
						// do nothing.
						if (taskDetailInfoOutput.retcode == 0) {
							taskDetail = taskDetailInfoOutput.task_detail_info;
							resultVoice = taskDetailInfoOutput.result;
							showSentence(0);
						}
					}
				});
	}

	/**
	 * The MediaPlayer must be idle here, since setDataSource is only accepted in that state. Any
	 * failure resets the player and clears isPlaying. The OnPreparedListener set by
	 * startListening starts the player once it is prepared.
	 */
	private void playVoice(final List<TaskDetailInfoOutput.SentenceSummary> summaryList) {
		try {
			mediaPlayer.setDataSource(summaryList.get(voiceIndex).child_voice);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			mediaPlayer.reset();
			isPlaying = false;
			e.printStackTrace();
		}
	}

	private void initRecyclerView() {
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rl_content);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		adapter = new SentenceAdapter(this, new ArrayList<TaskDetailInfoOutput.SentenceSummary>());
		// The activity receives the adapter's per-sentence play and selection events.
		adapter.setListener(this);
		recyclerView.setAdapter(adapter);
	}

	private void startListening() {
		if (taskDetail == null) {
			return;
		}
		// reset halts any running playback and returns the player to the idle state setDataSource
		// needs; the single-sentence player is stopped as well.
		mediaPlayer.reset();
		voicePlayer.stop();
		voiceIndex = adapter.findSelectedIndex();
		final List<TaskDetailInfoOutput.SentenceSummary> summaryList = taskDetail.booktext_list.get(currentIndex).sentence_summary;
		// A press during playback only stops it: the reset above has already halted the player,
		// and the completion listener is removed.
		if (isPlaying) {
			mediaPlayer.setOnCompletionListener(null);
			isPlaying = false;
		} else {
			isPlaying = true;
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Moves to the next sentence that has a recording, resetting the finished
					// player first; e.g. with recordings only at 0 and 2, finishing 0 skips 1 and
					// plays 2, and finishing 2 ends playback.
					voiceIndex++;
					while (voiceIndex < summaryList.size()) {
						mediaPlayer.reset();
						if (!TextUtils.isEmpty(summaryList.get(voiceIndex).child_voice)) {
							break;
						}
						voiceIndex++;
					}
					if (voiceIndex < summaryList.size()) {
						playVoice(summaryList);
					} else {
						mediaPlayer.reset();
						isPlaying = false;
					}
				}
			});
			try {
				// Starts at the selected sentence and plays the first one from there that has a
				// recording.
				while (voiceIndex < summaryList.size()) {
					final String voiceUrl = summaryList.get(voiceIndex).child_voice;
					if (!TextUtils.isEmpty(voiceUrl)) {
						isPlaying = true;
						mediaPlayer.setDataSource(voiceUrl);
						// Without a network the source is set but not prepared, so nothing starts.
						if (ExtendUtils.hasNetWork(getApplicationContext())) {
							mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									mp.start();
								}
							});
							mediaPlayer.prepareAsync();
						}
						break;
					}
					voiceIndex++;
				}

			} catch (Exception e) {
				// Any failure while setting the source or preparing resets the player and clears
				// isPlaying.
				mediaPlayer.reset();
				isPlaying = false;
				e.printStackTrace();
			}
		}
	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_follow_record_result;
	}

	@Override
	protected void initData() {
		// Both players live until onDestroy releases them.
		voicePlayer = new VoicePlayer();
		mediaPlayer = new MediaPlayer();
		fetchInput = new FetchFollowRecordInput();
		fetchInput.taskid = getIntent().getLongExtra("task_id", 0);
		fetchInput.suid = getIntent().getLongExtra("studentuid", 0);
		isFinished = getIntent().getIntExtra("isfinished", 0);
		taskTrackId = getIntent().getLongExtra("tasktrackid", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_next:
				// Guards against a press before the data arrives or past the last page; the
				// Chinese toggle is reset for the new page.
				if (taskDetail != null && currentIndex + 1 < taskDetail.booktext_list.size()) {
					updateChineseToggle(this, false);
					showSentence(currentIndex + 1);
					chineseShown = false;
				}
				break;
			case R.id.bt_listen:
				// The listen button needs a network connection, because the recordings are loaded
				// from URLs.
				if (!ExtendUtils.hasNetWork(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), R.string.network_fail, Toast.LENGTH_SHORT).show();
				} else {
					startListening();
				}
				break;
			case R.id.tv_chinese:
				// Flips the adapter's mode and mirrors it in chineseShown, which drives the
				// toggle's look.
				adapter.toggleChinese();
				chineseShown = !chineseShown;
				updateChineseToggle(this, chineseShown);
				break;
			case R.id.tv_check:
				confirmTask(taskTrackId);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unsubscribing keeps a late reply from touching views after the activity is destroyed.
		if (recordSubscription != null) {
			recordSubscription.unsubscribe();
		}
		if (voicePlayer != null) {
			voicePlayer.release();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (voicePlayer != null) {
			voicePlayer.stop();
		}
		if (mediaPlayer != null) {
			try {
				// If pause throws in the player's current state, the player is reset and playback
				// is marked stopped.
				mediaPlayer.pause();
			} catch (Exception e) {
				mediaPlayer.reset();
				isPlaying = false;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (voicePlayer != null) {
			voicePlayer.resume();
		}
		if (mediaPlayer != null) {
			try {
				// Resumes a paused playback; if start throws, the player is reset and isPlaying
				// cleared.
				mediaPlayer.start();
			} catch (Exception e) {
				mediaPlayer.reset();
				isPlaying = false;
			}
		}
	}

	@Override
	protected void setContentView() {
		// Order matters: the views and the adapter must exist before loadRecord, because its reply
		// handler uses both.
		initViews();
		initRecyclerView();
		loadRecord(fetchInput);
	}

	@Override
	protected void setHeader() {
		findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
		findViewById(R.id.parent_title_back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTV = (TextView) findViewById(R.id.parent_title_content);
		titleTV.setText(R.string.task_detail);
	}

	@Override
	public void onVoicePlay(int position, TaskDetailInfoOutput.SentenceSummary sentence, boolean isChinese, View view) {
		// Chinese mode plays the sentence's own voice, otherwise the child's recording.
		voicePlayer.play(view, isChinese ? sentence.voice : sentence.child_voice);
	}

	@Override
	public void onSelectionChanged(TaskDetailInfoOutput.SentenceSummary old, TaskDetailInfoOutput.SentenceSummary newSummary) {
		// Changing the selected sentence cuts off any single-sentence playback.
		voicePlayer.stop();
	}

}
