/*
 * Shows a student's diligence points ranking: a header with the student's own rank, total and
 * student/parent split, above a pull-to-refresh list of ranked students. A single
 * FetchDiligentListInput holds the request: the month/year toggle sets its type, the rank popup
 * sets its class_id (0 school, 1 class), and both pull directions resend it unchanged. Every load
 * therefore replaces the header and list with the server's answer for the current choices.
 * setContentView must build the list before initViews, because initViews triggers the first load,
 * whose callbacks use the list view and adapter. When ParentsUtils.isClassMissing reports true,
 * the screen starts on school scope, shows rank 1 and never fills the list.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.DiligentInfo;
import edu.evbetra.parents.model.FetchDiligentListInput;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DiligentListActivity extends BaseActivity2 implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2 {
    /**
     * Child passed in the "child" extra. It is only read through ParentsUtils.isClassMissing,
     * which decides the starting scope, the rank shown in the header, whether the list is filled
     * and whether the class option appears in the popup.
     */
    private ParentsLoginResponse.Children child;

    private TextView monthView;
    private TextView yearView;
    private TextView rankingView;
    private PopupWindow rankPopup;

    /**
     * Shared request state. suid is fixed at start, while type and class_id are overwritten by the
     * period toggle and the rank popup, and every load sends whatever values are current at that
     * moment.
     */
    private FetchDiligentListInput fetchInput;
    private TextView nameView;
    private TextView positionView;
    private TextView totalView;
    private TextView collectionView;
    private DiligentAdapter listAdapter;
    private String studentName;
    private View rankingLayout;
    private PullToRefreshListView pl;


    @Override
    protected int getContentLayout() {
        return R.layout.activity_diligent_list;
    }

    @Override
    protected void initData() {
        fetchInput = new FetchDiligentListInput();
        // A missing "suId" extra gives 0.
        fetchInput.suid = getIntent().getLongExtra("suId", 0);

        studentName = getIntent().getStringExtra("name");
        child = (ParentsLoginResponse.Children) getIntent().getSerializableExtra("child");
        // class_id 0 asks for the school ranking and 1 for the class ranking, the same two scopes
        // RankSwitchListener sets; a child without a class starts on school scope.
        if (ParentsUtils.isClassMissing(child)) {
            fetchInput.class_id = 0;
        } else {
            fetchInput.class_id = 1;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.parent_title_confirm:
                Intent intent = new Intent(this, RuleIntroduceActivity2.class);
                startActivity(intent);
                break;

            case R.id.view_month:
                selectPeriod(monthView, yearView, "month");
                break;

            case R.id.view_year:
                selectPeriod(yearView, monthView, "year");
                break;

            case R.id.view_ranking:
                showRankPopup();
                break;

            case R.id.view_checkDetail:
                openIntegralDetail();
                break;
        }
    }


    @Override
    protected void setContentView() {
        // The list and its header views must exist before initViews, because initViews sends the
        // first request and its callbacks call pl and listAdapter.
        setupList();
        initViews();
    }

    private void initViews() {
        rankingLayout = findViewById(R.id.view_ranking);
        rankingLayout.setOnClickListener(this);
        rankingView = (TextView) findViewById(R.id.tv_ranking);

        monthView = (TextView) findViewById(R.id.tv_month);
        yearView = (TextView) findViewById(R.id.tv_year);

        findViewById(R.id.view_month).setOnClickListener(this);
        findViewById(R.id.view_year).setOnClickListener(this);
        findViewById(R.id.view_checkDetail).setOnClickListener(this);

        // The label follows the scope chosen in initData, so initData must have run before this.
        if (fetchInput.class_id == 0) {
            rankingView.setText(R.string.school_ranking);
        } else {
            rankingView.setText(R.string.class_ranking);
        }

        // Month is the default period; this call also sends the first request, so the screen loads
        // data without a pull.
        selectPeriod(monthView, yearView, "month");
    }

    /**
     * Marks one period view activated and the other not (the layout can style the activated
     * state), stores "month" or "year" as the request type and reloads with it.
     */
    private void selectPeriod(View viewToSelect, View viewToDeselect, String periodStr) {
        ViewCompat.setActivated(viewToSelect, true);
        ViewCompat.setActivated(viewToDeselect, false);

        fetchInput.type = periodStr;
        loadDiligentList(fetchInput);
    }


    private void showSummary(DiligentInfo diligentInfo) {
        nameView.setText(studentName);
        // Without a class the server rank is ignored and the student is shown as first.
        if (ParentsUtils.isClassMissing(child)) {
            positionView.setText("1");
        } else {
            positionView.setText(String.valueOf(diligentInfo.rank_num));
        }
        totalView.setText(String.valueOf(diligentInfo.integral_total));
        collectionView.setText(getString(R.string.stu_and_parent_mark,
                diligentInfo.student_integral, diligentInfo.parent_integral));
    }


    /**
     * Requests on the io scheduler and delivers on the main thread, so the callbacks can touch
     * views directly. The subscription is not kept, so an earlier request is never cancelled when
     * a new one starts.
     */
    private void loadDiligentList(FetchDiligentListInput input) {
        WebService.get().getDiligentInfo(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DiligentInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Ends the pull indicator on failure too; otherwise the list would stay in
                        // its refreshing state.
                        pl.onRefreshComplete();
                        ParentsUtils.handleNetworkError(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(DiligentInfo diligentInfo) {
                        handleResult(diligentInfo);
                    }

                    void handleResult(DiligentInfo diligentInfo) {
                        pl.onRefreshComplete();
                        // A non-zero retcode is toasted with the server's msg, and the header and
                        // list keep their previous content.
                        if (diligentInfo.retcode != 0) {
                            ToastUtils.showToast(getApplicationContext(), diligentInfo.msg);
                        } else {
                            showSummary(diligentInfo);
                            // Without a class the rows are left as they were, so the list stays
                            // empty if it was never filled.
                            if (!ParentsUtils.isClassMissing(child)) {
                                listAdapter.setItems(diligentInfo.result_list);
                            }
                        }
                    }
                });

    }

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ImageView backImage = (ImageView) findViewById(R.id.parent_title_back_img);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.diligent_list_text);
        TextView ruleIntroduce = (TextView) findViewById(R.id.parent_title_confirm);
        ruleIntroduce.setText(R.string.rules_Introduction);
        ruleIntroduce.setOnClickListener(this);
    }


    private void setupList() {
        View head = LayoutInflater.from(this).inflate(R.layout.item_head_for_diligent_list, null);
        nameView = (TextView) head.findViewById(R.id.tv_name);
        positionView = (TextView) head.findViewById(R.id.tv_position);
        totalView = (TextView) head.findViewById(R.id.tv_total);
        collectionView = (TextView) head.findViewById(R.id.tv_collection);
        pl = (PullToRefreshListView) findViewById(R.id.pl_diligent);
        //将ListView设置为可以向上和向下都刷新的模式
        pl.setMode(PullToRefreshBase.Mode.BOTH);
        pl.setOnRefreshListener(this);
        ListView list = pl.getRefreshableView();
        list.addHeaderView(head);

        // The adapter keeps this exact list and refills it in place; it is never swapped for
        // another instance.
        ArrayList<DiligentInfo.OneStudentIntegral> intergralList = new ArrayList<>();
        listAdapter = new DiligentAdapter(this, intergralList);
        pl.setAdapter(listAdapter);
    }

    /**
     * A new popup is built on every click and stored in rankPopup, so RankSwitchListener dismisses
     * the one most recently shown. -1 and -2 are the MATCH_PARENT width and the WRAP_CONTENT
     * height.
     */
    private void showRankPopup() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.item_for_rank_rule_window, null);
        rankPopup = new PopupWindow(popupView, -1, -2);
        rankPopup.setFocusable(true);
        // The class option is hidden when the child has no class, leaving school as the only
        // choice.
        popupView.findViewById(R.id.tv_class).setVisibility(ParentsUtils.isClassMissing(child) ? View.GONE : View.VISIBLE);
        popupView.findViewById(R.id.tv_class).setOnClickListener(new RankSwitchListener(1));
        popupView.findViewById(R.id.tv_school).setOnClickListener(new RankSwitchListener(0));
        // A touch that reaches the popup's root view dismisses it, and returning true consumes the
        // event.
        popupView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rankPopup.dismiss();
                return true;
            }
        });
        rankPopup.setAnimationStyle(R.style.teacher_popwindow_animation);
        rankPopup.showAsDropDown(rankingLayout, 0, 0);
    }

    /**
     * Both pull directions resend the same request. There is no paging: each result replaces the
     * whole list.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadDiligentList(fetchInput);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadDiligentList(fetchInput);
    }

    private void openIntegralDetail() {
        Intent intent = new Intent(this, IntegralDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Click handler for one scope option in the popup. It updates the ranking label, stores the
     * scope as class_id, reloads and closes the current popup.
     */
    private class RankSwitchListener implements View.OnClickListener {
        // 0 = school ranking, otherwise class ranking
        private int scope;

        private RankSwitchListener(int scope) {
            this.scope = scope;
        }

        @Override
        public void onClick(View v) {
            if (scope == 0) {
                rankingView.setText(R.string.school_ranking);
            } else {
                rankingView.setText(R.string.class_ranking);
            }
            fetchInput.class_id = scope;
            loadDiligentList(fetchInput);
            rankPopup.dismiss();
        }
    }


    /**
     * Backs the ranking list with the one ArrayList created in setupList. Rows are refilled in
     * place from each successful response.
     */
    private class DiligentAdapter extends BaseAdapter {
        private Context context;
        private List<DiligentInfo.OneStudentIntegral> items;

        private DiligentAdapter(Context context, List<DiligentInfo.OneStudentIntegral> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * A null list from the server is ignored and the previous rows stay. Otherwise the backing
         * list is cleared and refilled in place before the ListView is told to redraw.
         */
        private void setItems(List<DiligentInfo.OneStudentIntegral> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }


        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Missing data or an out-of-range position yields an empty placeholder object instead
            // of null or an exception.
            if (items == null || position >= items.size() || position < 0) {
                return new DiligentInfo.OneStudentIntegral();
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // The view holder pattern: a new row is inflated and its TextViews are looked up once,
            // then cached in the tag for recycled rows.
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_diligent_list, null);
                holder.positionView = (TextView) convertView.findViewById(R.id.tv_position);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.totalView = (TextView) convertView.findViewById(R.id.tv_total);
                holder.collectionView = (TextView) convertView.findViewById(R.id.tv_collection);

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            DiligentInfo.OneStudentIntegral integral = items.get(position);
            if (integral != null) {
                // A rank of 0 or less falls back to the row position: the third row (position 2)
                // shows 3.
                holder.positionView.setText(String.valueOf(integral.rank > 0 ? integral.rank : position + 1));
                holder.nameView.setText(integral.student_name);
                holder.totalView.setText(String.valueOf(integral.total));
                // Parent points are derived as total minus student points. For example, total 30
                // and student 18 show 18 and 12.
                holder.collectionView.setText(getString(R.string.stu_and_parent_mark, integral.student, integral.total - integral.student));
            }
            return convertView;
        }

        private class ItemHolder {
            private TextView positionView;
            private TextView nameView;
            private TextView totalView;
            private TextView collectionView;
        }
    }

}
