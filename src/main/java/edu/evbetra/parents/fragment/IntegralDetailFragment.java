/*
 * Shows a pull-to-refresh list of point records fetched page by page from
 * WebService.getIntegralDetail. A single FetchIntegralDetailInput, created in initArgs, is reused
 * for every request. A lastid of 0 asks for the first page and replaces the list, while a pull-up
 * sets lastid to the id of the last loaded record and appends. Responses are delivered on the main
 * thread to IntegralAdapter, whose rows turn each record's type code into a label through
 * getTypeText.
 */
package edu.evbetra.parents.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchIntegralDetailInput;
import edu.evbetra.parents.model.IntegralDetailInfo;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 积分明细
 */

public class IntegralDetailFragment extends BaseFragment2 implements PullToRefreshBase.OnRefreshListener2 {

  private PullToRefreshListView listView;
  private IntegralAdapter adapter;
  private FetchIntegralDetailInput requestInput;

  /**
   * Codes that are not listed fall through and return an empty string, so such a record shows a
   * blank title. Several codes from the two ranges share the same label.
   */
  private String getTypeText(int type) {
    String string = "";
    switch (type) {
      case 1: //家长打卡
        string = getString(R.string.parent_checkin);
        break;
      case 101: //查看提交的作业
        string = getString(R.string.check_commit_task);
        break;
      case 102:  //阅读消息
        string = getString(R.string.check_unread_notice);
        break;
      case 103:
        string = getString(R.string.check_yj_lesson);
        break;
      case 104: //点击
        string = getString(R.string.click_integral);
        break;
      case 105: //评论奖励
        string = getString(R.string.publish_comment);
        break;
      case 106: //家长购买会员
        string = getString(R.string.parent_buy_member);
        break;
      case 107: //完善个人信息
        string = getString(R.string.complete_self_info);
        break;
      case 108: //督促孩子做错题
        string = getString(R.string.urge_child_do_error_question);
        break;
      case 109: //购买一个月会员
        string = getString(R.string.buy_member_month);
        break;
      case 110: //购买三个月会员
        string = getString(R.string.buy_member_quarter);
        break;
      case 111: //购买半年会员
        string = getString(R.string.buy_member_half);
        break;
      case 112: //购买一年会员
        string = getString(R.string.buy_member_year);
        break;
      case 201: //完成教学作业
        string = getString(R.string.finish_home_work);
        break;
      case 202:
        string = getString(R.string.finish_work_perfect);
        break;
      case 203:
        string = getString(R.string.check_yj_lesson);
        break;
      case 204: //评论
        string = getString(R.string.publish_comment);
        break;
      case 205: //阅读消息
        string = getString(R.string.check_unread_notice);
        break;
      case 206:
        string = getString(R.string.get_syn_lesson_star);
        break;
      case 207: //订正错题
        string = getString(R.string.correct_the_wrong_question);
        break;
      case 209: //家长购买会员
        string = getString(R.string.parent_buy_member);
        break;
      case 210: //完善个人信息
        string = getString(R.string.complete_self_info);
        break;
      case 211: //开通月会员
        string = getString(R.string.buy_member_month);
        break;
      case 212: //开通季会员
        string = getString(R.string.buy_member_quarter);
        break;
      case 213: //开通半年会员
        string = getString(R.string.buy_member_half);
        break;
      case 214: //开通年会员
        string = getString(R.string.buy_member_year);
        break;
    }
    return string;
  }

  /**
   * flag selects the mode: true clears the adapter before adding the page (first load and
   * pull-down), and false appends it (pull-up).
   */
  private void fetchRecords(FetchIntegralDetailInput params, final boolean flag) {
    WebService.get().getIntegralDetail(params.toMap())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<IntegralDetailInfo>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            // Errors only end the refresh animation; the list keeps whatever it already showed.
            listView.onRefreshComplete();
          }

          @Override
          public void onNext(IntegralDetailInfo integralDetailInfo) {
            listView.onRefreshComplete();
            // A nonzero retcode shows the server's message and leaves the list untouched; the
            // refresh indicator has already been stopped above.
            if (integralDetailInfo.retcode != 0) {
              ToastUtils.showToast(getActivity(), integralDetailInfo.msg);
              return;
            }
            adapter.appendItems(integralDetailInfo.records_list, flag);
          }
        });
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_for_integral_detail;
  }

  @Override
  protected void initArgs(Bundle arguments) {
    // The adapter and request are created in onCreate, before any view exists, so with the
    // retained instance they survive view recreation and initViews reattaches the same data.
    // arguments must be non-null, because getString is called on it directly.
    adapter = new IntegralAdapter(getActivity(), new ArrayList<>());
    requestInput = new FetchIntegralDetailInput();
    requestInput.role = arguments.getString("role");
    requestInput.lastid = 0;
    // Each request asks the server for at most 10 records.
    requestInput.numlimit = 10;
  }

  @Override
  protected void initListeners() {

  }

  @Override
  public void initViews() {
    listView = (PullToRefreshListView) rootView.findViewById(R.id.stu_integral_detail);
    // BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh) on the same
    // list.
    listView.setMode(PullToRefreshBase.Mode.BOTH);
    listView.setOnRefreshListener(this);
    listView.setAdapter(adapter);
  }

  @Override
  protected void loadData() {
    // shouldReload is not overridden, so this runs on every onStart. After paging to 30 records,
    // returning to the screen resets lastid to 0 and replaces them with the first 10.
    requestInput.lastid = 0;
    fetchRecords(requestInput, true);
  }

  @Override
  public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    requestInput.lastid = 0;
    fetchRecords(requestInput, true);
  }

  @Override
  public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    // Example: if the last loaded record has id 57, the next request carries lastid 57 and its
    // results are appended. On an empty list getLastId gives 0, so the first page is fetched and
    // appended to nothing.
    requestInput.lastid = adapter.getLastId();
    fetchRecords(requestInput, false);
  }

  /**
   * Backed by a mutable list owned by the fragment; appendItems is its only writer and triggers a
   * redraw.
   */
  private class IntegralAdapter extends BaseAdapter {

    private Context context;
    private List<IntegralDetailInfo.OneIntegral> items;

    private IntegralAdapter(Context context, List<IntegralDetailInfo.OneIntegral> items) {
      this.context = context;
      this.items = items;
    }

    private int getLastId() {
      if (items == null || items.size() == 0) {
        return 0;
      }
      return items.get(items.size() - 1).id;
    }

    private void appendItems(List<IntegralDetailInfo.OneIntegral> list, boolean flag) {
      // A null records_list leaves the current rows in place, even when flag asks for a refresh.
      if (list == null) {
        return;
      }
      if (flag) {
        items.clear();
      }
      items.addAll(list);
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
      // An out-of-range position yields an empty record instead of throwing.
      if (items == null || position >= items.size() || position < 0) {
        return new IntegralDetailInfo.OneIntegral();
      }
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      IntegralViewHolder viewHolder;
      if (convertView == null) {
        viewHolder = new IntegralViewHolder();
        // The row is inflated without a parent, so the layout parameters on the row's root element
        // in the XML are not applied.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_integral_detail, null);

        viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
        viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
        viewHolder.scoreView = (TextView) convertView.findViewById(R.id.tv_score);

        convertView.setTag(viewHolder);
      } else {
        viewHolder = (IntegralViewHolder) convertView.getTag();
      }
      // Labels and scores are built with the fragment's getString, so binding needs the fragment
      // attached to an activity.
      IntegralDetailInfo.OneIntegral item = items.get(position);
      if (item != null) {
        viewHolder.titleView.setText(getTypeText(item.type));
        viewHolder.timeView.setText(ParentsUtils.formatChineseMonthDayTime(item.create_time));
        viewHolder.scoreView.setText(getString(R.string.integral_score, item.num));
      }
      return convertView;
    }

    private class IntegralViewHolder {

      private TextView titleView;
      private TextView timeView;
      private TextView scoreView;
    }
  }

}
