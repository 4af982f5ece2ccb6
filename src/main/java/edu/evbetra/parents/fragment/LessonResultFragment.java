/*
 * Shows the result of one after-class task for one child. initArgs reads the task id and the
 * child, and initViews requests the task detail from WebService.getTaskDetail once the view
 * exists. On success the header views get the error summary, correct rate and time, and a
 * QuestionResultHelper built from the response drives a set of nested RecyclerViews. The outer
 * ResultAdapter has one row per question type: choice questions get one circle per question, and
 * other types get either one question's sub-questions or a list of question groups, each with its
 * own grid of sub-question circles. Tapping a circle calls openQuestion, which starts
 * OneStuOneQuestionActivity.
 */
package edu.evbetra.parents.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.activity.OneStuOneQuestionActivity;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchOneTaskDetailInput;
import edu.evbetra.parents.model.QuestionType;
import edu.evbetra.parents.model.RQuestoin;
import edu.evbetra.parents.model.TaskDetailInfoOutput;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.utils.QuestionResultHelper;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 课后练习结果信息
 *
 */

public class LessonResultFragment extends BaseFragment2 {

  private TextView errorCollectionView;  //错题收藏
  private TextView radioPercentView;  //正确率
  private TextView spendTimeView; //用时
  private TextView spendSecondView; //秒
  private RecyclerView resultList;

  private ParentsLoginResponse.Children child;
  private long taskId;
  private List<QuestionType.Item> questionTypes;
  private QuestionResultHelper resultData;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_lesson_result_info;
  }

  @Override
  protected void initArgs(Bundle arguments) {
    // task_id is read as an int and widened to long. It must be stored as an int, because getInt
    // returns 0 for a missing key or one of another type.
    taskId = arguments.getInt("task_id");
    // child must be present, because initViews reads child.cuid without a null check.
    child = (ParentsLoginResponse.Children) arguments.getSerializable("child");
  }

  @Override
  protected void initListeners() {

  }

  @Override
  public void initViews() {
    errorCollectionView = (TextView) rootView.findViewById(R.id.error_collection);
    radioPercentView = (TextView) rootView.findViewById(R.id.radio_percent);
    spendTimeView = (TextView) rootView.findViewById(R.id.spend_time);
    spendSecondView = (TextView) rootView.findViewById(R.id.spend_time_second);

    // Type names for non-choice rows come from the logged-in parent's info. getTypeName falls back
    // to the raw id when a type is not found.
    questionTypes = MainConstants.getParentInfo().question_type.data;

    resultList = (RecyclerView) rootView.findViewById(R.id.rv_all);

    FetchOneTaskDetailInput params = new FetchOneTaskDetailInput();
    params.taskid = taskId;
    params.suid = child.cuid;
    // The detail is fetched here rather than in loadData, so it is requested once per inflated
    // view. Later starts with the same view do not refetch.
    fetchTaskDetail(params);
  }

  @Override
  protected void loadData() {

  }

  /**
   * duration is split into seconds, minutes and hours. For 3725, second is 5, minute is 62 and
   * hour is 1, so spendTimeView shows "1" plus the hour string plus "2", and spendSecondView shows
   * the text_second string with 5. For 45 it shows "0" and 45; for 3600 it shows "1", the hour
   * string and "0", and then "0". A value of zero or less sets nothing, leaving the layout's own
   * text.
   */
  private void showSpendTime(int duration) {
    if (duration > 0) {
      StringBuilder sb = new StringBuilder();
      long second = duration % 60;
      long minute = duration / 60;
      long hour = minute / 60;
      if (hour > 0) {
        sb.append(hour).append(getString(R.string.hour));
      }
      // When minute is 0, hour is also 0, so the else branch never drops hour text.
      if (minute > 0) {
        spendTimeView.setText(sb.append(minute % 60).toString());
      } else {
        spendTimeView.setText("0");
      }

      if (second > 0) {
        spendSecondView.setText(getString(R.string.text_second, String.valueOf(second)));
      } else {
        spendSecondView.setText("0");
      }

    }
  }

  // 获取结果
  private void fetchTaskDetail(FetchOneTaskDetailInput params) {
    WebService.get().getTaskDetail(params.toMap())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<TaskDetailInfoOutput>() {
          @Override
          public void onCompleted() {

          }

          // Network errors show the generic failure toast and leave the views empty.
          @Override
          public void onError(Throwable e) {
            ToastUtils.showToast(getActivity(), R.string.fetch_failed);
          }

          @Override
          public void onNext(TaskDetailInfoOutput taskDetailInfoOutput) {
            if (taskDetailInfoOutput.retcode != 0) {
              ToastUtils.showToast(getActivity(), R.string.fetch_failed);
              return;
            } else {
              // An exact comparison with 1.0 selects the all-correct message. Any other ratio
              // shows the total_error count inside an HTML-formatted string.
              if (taskDetailInfoOutput.task_detail_info.class_correctratio_avg == 1.0) {
                errorCollectionView.setText(R.string.lesson_record_all_correct);
              } else {
                errorCollectionView.setText(HtmlUtils.formatHtml(getString(R.string.lesson_record_collection,
                    taskDetailInfoOutput.task_detail_info.total_error)));
              }

              // The ratio is scaled to a percent and turned into a string before rounding; for
              // example, 0.5 becomes "50.0".
              radioPercentView.setText(ParentsUtils.formatRoundedPercent(
                  "" + taskDetailInfoOutput.task_detail_info.student_correctratio * 100.0));
              // suggestspendtime is truncated to int and then split by showSpendTime as traced
              // there.
              showSpendTime((int) taskDetailInfoOutput.task_detail_info.suggestspendtime);

              // Each successful response builds a new helper and a new outer adapter.
              resultData = new QuestionResultHelper(taskDetailInfoOutput);
              setupResultList();

            }
          }
        });
  }

  /**
   * The type id is compared with each item's id as a string. If nothing matches, or the list is
   * null, the id itself is returned as the title.
   */
  private String getTypeName(String typeId, List<QuestionType.Item> list) {
    String ret = typeId;
    if (list == null) {
      return ret;
    }
    for (QuestionType.Item item : list) {
      if (ret.equals(String.valueOf(item.id))) {
        ret = item.name;
      }
    }
    return ret;
  }

  private void setupResultList() {
    ResultAdapter adapter = new ResultAdapter(getActivity(), resultData);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    resultList.setLayoutManager(layoutManager);
    resultList.setAdapter(adapter);
  }

  /**
   * position and count tell the question screen which of count items was tapped; show_correct is
   * set to true for every launch from here.
   */
  public void openQuestion(String qType, long qId, int position, int count) {
    Intent intent = new Intent(getActivity(), OneStuOneQuestionActivity.class);
    intent.putExtra("child", child);
    intent.putExtra("task_id", taskId);
    intent.putExtra("qtype", qType);
    intent.putExtra("qid", qId);
    intent.putExtra("position", position);
    intent.putExtra("q_count", count);
    intent.putExtra("show_correct", true);
    startActivity(intent);
  }

  /**
   * The outer list has one row per question type in resultData. Each row hosts its own
   * RecyclerView, whose adapter and layout are chosen in bindTypeHolder.
   */
  public class ResultAdapter extends RecyclerView.Adapter {

    private Context context;
    private QuestionResultHelper resultData;

    private ResultAdapter(Context context, QuestionResultHelper resultData) {
      this.context = context;
      this.resultData = resultData;
    }

    private int getPosition(RecyclerView.ViewHolder holder) {
      return holder.getLayoutPosition();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createTypeHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ResultTypeHolder typeHolder = (ResultTypeHolder) holder;
      bindTypeHolder(typeHolder, position);
    }

    @Override
    public int getItemCount() {
      return resultData.getTypeCount();
    }

    public ResultTypeHolder createTypeHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(context).inflate(R.layout.item_type, parent, false);
      return new ResultTypeHolder(itemView);
    }

    public void bindTypeHolder(ResultTypeHolder holder, int typePosition) {
      // The row index is taken from the holder's layout position, not from the typePosition
      // argument.
      int position = getPosition(holder);
      String qType = resultData.getType(position);
      // Choice questions are laid out five per row, with one circle per question showing its
      // overall correct rate.
      if (qType.equals("choice")) {
        holder.titleView.setText(R.string.choice_question);
        holder.iconView.setImageResource(R.drawable.ic_choice);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
        holder.listView.setLayoutManager(layoutManager);
        List<RQuestoin> list = resultData.getQuestions("choice");
        CircleRecordAdapter adapter = new CircleRecordAdapter(context, list);
        holder.listView.setAdapter(adapter);
      } else {
        String typeName = getTypeName(qType, questionTypes);
        holder.titleView.setText(typeName);
        holder.iconView.setImageResource(R.drawable.ic_subject_other);

        List<RQuestoin> list = resultData.getQuestions(qType);
        // A single question shows its sub-questions directly in a grid, numbered plainly (mode 1),
        // and opens with index 0 and count 1.
        if (list.size() == 1) {
          GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
          holder.listView.setLayoutManager(layoutManager);
          SubQuestionAdapter adapter = new SubQuestionAdapter(context,
              list.get(0).results, qType, list.get(0).id, 1, 1, 0);
          holder.listView.setAdapter(adapter);
        } else {
          // With several questions, the type gets a vertical list of groups, each with a numbered
          // title and its own five-column grid of sub-questions in mode 2.
          LinearLayoutManager layoutManager = new LinearLayoutManager(context);
          layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
          holder.listView.setLayoutManager(layoutManager);
          QuestionGroupAdapter adapter = new QuestionGroupAdapter(context, list, qType);
          holder.listView.setAdapter(adapter);
        }
      }
    }

    private class ResultTypeHolder extends RecyclerView.ViewHolder {

      private TextView titleView;
      private RecyclerView listView;
      private ImageView iconView;

      private ResultTypeHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_type_title);
        listView = (RecyclerView) itemView.findViewById(R.id.rv_type);
        iconView = (ImageView) itemView.findViewById(R.id.iv_icon_question);
      }
    }

  }

  /**
   * Inner list for a non-choice type with more than one question; each row is one question.
   */
  private class QuestionGroupAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RQuestoin> questions;
    private String type;

    private QuestionGroupAdapter(Context context, List<RQuestoin> questions, String type) {
      this.context = context;
      this.questions = questions;
      this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createGroupHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindGroupHolder((QuestionGroupHolder) holder, position);
    }

    @Override
    public int getItemCount() {
      return questions.size();
    }

    public QuestionGroupHolder createGroupHolder(ViewGroup parent, int viewType) {
      View convertView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.item_type_question, parent, false);
      return new QuestionGroupHolder(convertView);
    }

    public void bindGroupHolder(QuestionGroupHolder holder, int position) {
      RQuestoin question = questions.get(position);
      // Titles number questions from 1: position 0 gives "题1".
      holder.titleView.setText("题" + (position + 1));

      GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
      holder.subList.setLayoutManager(layoutManager);

      // Mode 2 puts sub-question numbers in parentheses. questions.size() and position tell
      // openQuestion that this is question position+1 of the group.
      SubQuestionAdapter subQuestionAdapter = new SubQuestionAdapter(context,
          question.results, type, question.id, 2, questions.size(), position);
      holder.subList.setAdapter(subQuestionAdapter);

    }
  }

  private class QuestionGroupHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private RecyclerView subList;

    private QuestionGroupHolder(View itemView) {
      super(itemView);
      titleView = (TextView) itemView.findViewById(R.id.tv_question_title);
      subList = (RecyclerView) itemView.findViewById(R.id.rv_type_question);
    }
  }

  /**
   * Grid for choice questions, with one cell per question; tapping the rate text opens that
   * question.
   */
  public class CircleRecordAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<RQuestoin> questions;

    private CircleRecordAdapter(Context context, List<RQuestoin> questions) {
      this.context = context;
      this.questions = questions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createCircleHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      CircleRecordHolder pholder = (CircleRecordHolder) holder;
      bindCircleHolder(pholder, position);
    }

    @Override
    public int getItemCount() {
      return questions.size();
    }

    public CircleRecordHolder createCircleHolder(ViewGroup parent, int viewType) {
      View convertView = LayoutInflater.from(context)
          .inflate(R.layout.item_subquestion_circle_record, parent, false);
      return new CircleRecordHolder(convertView);
    }

    public void bindCircleHolder(CircleRecordHolder holder, final int position) {
      final RQuestoin question = questions.get(position);

      // A lone question hides its index; with several, positions 0, 1 and 2 show as 1, 2 and 3.
      if (getItemCount() <= 1) {
        holder.indexView.setVisibility(View.GONE);
      } else {
        holder.indexView.setVisibility(View.VISIBLE);
        holder.indexView.setText((position + 1) + "");
      }
      // tcr is scaled to a percent string before formatting; for example, 0.25 gives "25.0".
      holder.rateView.setText(ParentsUtils.formatPercent(question.tcr * 100.0 + ""));
      holder.rateView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Example: the third of eight choice questions opens with position 2 and count 8.
          openQuestion("choice", question.id, position, questions.size());

        }
      });
    }

  }

  /**
   * Cell holder shared by choice circles and sub-question circles. container is the whole cell,
   * which SubQuestionAdapter uses as its click target.
   */
  private class CircleRecordHolder extends RecyclerView.ViewHolder {

    private TextView indexView;
    private TextView rateView;
    private View container;

    private CircleRecordHolder(View itemView) {
      super(itemView);
      indexView = (TextView) itemView.findViewById(R.id.tv_index);
      rateView = (TextView) itemView.findViewById(R.id.tv_correct_rate);
      container = itemView;
    }
  }

  /**
   * Grid of one question's sub-questions. mode picks the index style (1 plain, 2 in parentheses),
   * while questionId, index and count describe the parent question, so every cell in the grid
   * opens the same question.
   */
  public class SubQuestionAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<RQuestoin.RSubQuestion> subQuestions;
    private String type;
    private long questionId;
    private int mode;
    private int count;
    private int index;

    private SubQuestionAdapter(Context context, List<RQuestoin.RSubQuestion> subQuestions,
                               String type, long id, int mode, int count, int index) {
      this.context = context;
      this.subQuestions = subQuestions;
      this.type = type;
      questionId = id;
      this.mode = mode;
      this.count = count;
      this.index = index;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      CircleRecordHolder vholder = (CircleRecordHolder) holder;
      bindHolder(vholder, position);
    }

    @Override
    public int getItemCount() {
      return subQuestions.size();
    }

    public CircleRecordHolder createHolder(ViewGroup parent, int viewType) {
      View convertView = LayoutInflater.from(context)
          .inflate(R.layout.item_subquestion_circle_record, parent, false);
      return new CircleRecordHolder(convertView);
    }

    public void bindHolder(CircleRecordHolder holder, int position) {
      final RQuestoin.RSubQuestion question = subQuestions.get(position);
      // A tcs of 1 replaces the percentage with the modify_self text on a gray, dashed-circle
      // cell. Otherwise the sub-question's c value is shown as a percent.
      if (question.tcs == 1) {
        holder.rateView.setText(R.string.modify_self);
        holder.rateView.setTextColor(getResources().getColor(R.color.yjyx_gray));
        holder.rateView.setBackgroundResource(R.drawable.circle_backgroud_xuxian);
      } else {
        holder.rateView.setText(ParentsUtils.formatPercent(question.c * 100.0 + ""));
      }

      // A single sub-question hides the index. Otherwise position 0 shows "1" in mode 1 or "(1)"
      // in mode 2, and any other mode leaves the text as it is.
      if (getItemCount() <= 1) {
        holder.indexView.setVisibility(View.GONE);
      } else {
        holder.indexView.setVisibility(View.VISIBLE);
        if (this.mode == 1) {
          holder.indexView.setText((position + 1) + "");
        } else if (this.mode == 2) {
          holder.indexView.setText("(" + (position + 1) + ")");
        }
      }
      // The click passes the parent question's id and its index in the group, not the
      // sub-question's position.
      holder.container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openQuestion(type, questionId, index, count);
        }
      });
    }

  }

}
