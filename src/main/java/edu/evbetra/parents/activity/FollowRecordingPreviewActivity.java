/*
 * Shows a read-only list of the texts of one follow-reading task. initData reads the task id,
 * student uid and title from the launching Intent. setContentView then builds the RecyclerView
 * with an empty adapter before loadRecords fetches the task detail on an IO thread and delivers it
 * on the main thread. A successful reply replaces the adapter's list, and each row shows the
 * text's name, its 1-based position and its summary as rich text.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchFollowRecordInput;
import edu.evbetra.parents.model.TaskDetailInfoOutput;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Function : 跟读预览详情
 */

public class FollowRecordingPreviewActivity extends BaseActivity2 {

	/**
	 * Title shown in the header, taken from the "task_name" extra; it is null when the extra is
	 * missing.
	 */
	private String taskName;
	/**
	 * Request built in initData and sent by loadRecords; taskid and suid fall back to 0 when their
	 * extras are missing.
	 */
	private FetchFollowRecordInput fetchInput;
	private RecordAdapter adapter;

	private void initRecyclerView() {
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_follow_record);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		// The adapter starts with an empty list so the screen can be drawn before the reply
		// arrives; updateItems later fills this same list object.
		adapter = new RecordAdapter(this, new ArrayList<TaskDetailInfoOutput.BookText>());
		recyclerView.setAdapter(adapter);
	}

	private void loadRecords(FetchFollowRecordInput fetchInput) {
		showProgressDialog(R.string.loading);
		// Both the error path and the reply path dismiss the progress dialog; a reply with a
		// nonzero retcode is dropped and the list stays as it was.
		WebService.get()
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
						handleRecords(taskDetailInfoOutput);
					}

					private void handleRecords(TaskDetailInfoOutput taskDetailInfoOutput) {
						dismissProgressDialog();
						if (taskDetailInfoOutput.retcode == 0) {
							adapter.updateItems(taskDetailInfoOutput.task_detail_info.booktext_list);
						}
					}
				});

	}

	@Override
	protected int getContentLayout() {
		return R.layout.activity_follow_recod_preview;
	}

	@Override
	protected void initData() {
		fetchInput = new FetchFollowRecordInput();
		fetchInput.taskid = getIntent().getLongExtra("task_id", 0);
		fetchInput.suid = getIntent().getLongExtra("studentuid", 0);
		taskName = getIntent().getStringExtra("task_name");
	}

	@Override
	protected void setContentView() {
		// The adapter must exist before loadRecords runs, because the reply handler calls
		// adapter.updateItems.
		initRecyclerView();
		loadRecords(fetchInput);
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
		// taskName is read in initData, so this relies on initData having run before setHeader.
		titleTV.setText(taskName);
	}

	private class RecordAdapter extends RecyclerView.Adapter {

		private Context context;
		private List<TaskDetailInfoOutput.BookText> items;

		private RecordAdapter(Context context, List<TaskDetailInfoOutput.BookText> items) {
			this.context = context;
			this.items = items;
		}

		private void updateItems(List<TaskDetailInfoOutput.BookText> items) {
			// A null list is ignored and the rows already shown stay; otherwise the new entries
			// are copied into the list the adapter was built with, and the whole view is redrawn.
			if (items != null) {
				this.items.clear();
				this.items.addAll(items);
				notifyDataSetChanged();
			}
		}

		public RecordViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater
					.from(context)
					.inflate(R.layout.item_for_follow_record, parent, false);
			return new RecordViewHolder(view);
		}

		public void bindRecordViewHolder(RecordViewHolder holder, int position) {
			TaskDetailInfoOutput.BookText bookText = items.get(position);
			// Null entries are skipped, so that row's views are not updated.
			if (bookText != null) {
				holder.nameView.setText(bookText.name);
				// Positions are 0-based, so position 0 is labelled 1.
				holder.positionView.setText(getString(R.string.question_position, position + 1));
				holder.contentView.setContent(ParentsUtils.toRichText(bookText.summary), position);
			}
		}

		@Override
		public int getItemCount() {
			// Returns 0 if the list is null.
			return items == null ? 0 : items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindRecordViewHolder((RecordViewHolder) holder, position);
		}


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createRecordViewHolder(parent, viewType);
		}

	}

	/**
	 * Holds the three views of one row, looked up once when the row is inflated.
	 */
	private class RecordViewHolder extends RecyclerView.ViewHolder {
		private TextView positionView;
		private TextView nameView;
		private edu.evbetra.parents.view.dialog.ExpandableTextView contentView;

		public RecordViewHolder(View v) {
			super(v);
			positionView = (TextView) v.findViewById(R.id.tv_position);
			nameView = (TextView) v.findViewById(R.id.tv_name);
			contentView = (edu.evbetra.parents.view.dialog.ExpandableTextView) v.findViewById(R.id.tv_text_content);
		}
	}

}
