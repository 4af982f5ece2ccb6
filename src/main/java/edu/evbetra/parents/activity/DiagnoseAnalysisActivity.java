/*
 * Shows a child's analysis of one task: score level, class rank, correct ratios, time spent, a
 * ring of four score bands listing the classmates in each, weak knowledge points and an HTML
 * diagnosis. Intent extras supply the child, task id, result source and subject id. initData
 * builds the request from them, and each onResume fetches it through WebService on an IO thread
 * and delivers it on the main thread. showAnalysis fills the views and calls bindScoreInfo, which
 * rebuilds the four parallel band lists that onDistributionSelected and the grid adapter read.
 * Taps on weak points, diagnosis links and the more row open other activities or fetch leak
 * detail, which may start a purchase flow that reloads the analysis on success.
 */
package edu.evbetra.parents.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.R;
import edu.evbetra.library.model.WeakItem;
import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.AnnulusView;
import edu.evbetra.library.view.ProgressRingView;
import edu.evbetra.library.view.RaderView;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchOneTaskAnalysisInput;
import edu.evbetra.parents.model.LeakPointDetailInfo;
import edu.evbetra.parents.model.OneTaskAnalysisInfo;
import edu.evbetra.parents.model.parents.QueryLeakDetailInput;
import edu.evbetra.parents.utils.ParentsUtils;
import edu.evbetra.parents.view.dialog.XCFlowLayout;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The activity is itself the click listener for the "more" row; every other click goes through a
 * lambda or an inner class.
 */
public class DiagnoseAnalysisActivity extends BaseActivity2 implements View.OnClickListener{

    /**
     * Filled by showAnalysis on each successful load; perfectView instead holds the title of
     * whichever score band is currently selected.
     */
    private TextView scoreView, classRankView, overtakeView,
            avgRatioView, selfRatioView, maxRatioView, avgTimeView, selfTimeView, maxTimeView,perfectView;
    /**
     * The four band lists share indexes: 0 pass, 1 bad, 2 good, 3 excellent. This matches the
     * order bindScoreInfo adds users in, the values scoreLevel returns and the segment index the
     * annulus reports.
     */
    private List<String> distributionTitles;
    private List<List<OneTaskAnalysisInfo.UserItem>> distributionUsers;
    /**
     * Each band's share of all listed classmates. Only bindScoreInfo fills it, so it is empty
     * until the first successful load.
     */
    private List<Double> distributionRatios;
    private List<Integer> distributionCounts;
    private ProgressRingView progressRing;
    private AnnulusView annulusView;
    private RaderView raderView;
    private WebView analysisWebView;
    private LinearLayout moreLayout,noWeakLayout;
    /**
     * Created in initData with an empty list it owns; updateItems copies the selected band's users
     * into that list.
     */
    private DistributionAdapter adapter;
    private RecyclerView distributionList;
    private XCFlowLayout weakFlowLayout;

    /**
     * Read from the "child" extra. Its cuid is the student id in the analysis request, the leak
     * detail request and the lesson screen extras.
     */
    private ParentsLoginResponse.Children child;
    /**
     * Only the value "paper" has an effect: initViews then hides the time spent section.
     */
    private String resultFrom;
    private long subjectId;
    /**
     * Kept so that onResume and the free-use callback can repeat the same request.
     */
    private FetchOneTaskAnalysisInput fetchInput;

    @Override
    protected int getContentLayout(){
        return R.layout.activity_diagnose_analysis;
    }

    @Override
    protected void initData(){
        // The "child" extra is expected to be present, because its cuid is read two lines below. A
        // missing task id becomes 0.
        child = (ParentsLoginResponse.Children) getIntent().getSerializableExtra("child");
        fetchInput = new FetchOneTaskAnalysisInput();
        fetchInput.suid = child.cuid;
        fetchInput.taskid = getIntent().getLongExtra("taskId", 0);

        resultFrom = getIntent().getStringExtra("resultFrom");
        subjectId = getIntent().getLongExtra("subject_id", 0);

        // Title order must match the band order used by bindScoreInfo, because both are read with
        // the same index.
        distributionTitles = new ArrayList<>();
        distributionTitles.add(getString(R.string.qualified_distribution));
        distributionTitles.add(getString(R.string.attention_distribution));
        distributionTitles.add(getString(R.string.better_distribution));
        distributionTitles.add(getString(R.string.best_distribution));
        distributionUsers = new ArrayList<>();
        distributionRatios = new ArrayList<>();
        distributionCounts = new ArrayList<>();
        // The adapter needs a list to start with; it stays empty until onDistributionSelected
        // first runs.
        adapter = new DistributionAdapter(this, new ArrayList<OneTaskAnalysisInfo.UserItem>());
    }


    @Override
    protected void setHeader(){
        // Hides the standard confirm and text back items and shows an image button that only
        // finishes the activity.
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.parent_title_content)).setText(R.string.diagnose_analysis);
        ImageView close = (ImageView) findViewById(R.id.parent_title_back_img);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(v -> finish());
    }

    @Override
    protected void setContentView(){
        initViews();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Loads again every time the activity returns to the foreground, so the screen is
        // refreshed after coming back from any activity opened here.
        loadAnalysis(fetchInput);
    }

    /**
     * Fills the template with String.format first and only then parses the result as HTML, so
     * placeholders can sit inside markup in the string resources.
     */
    private Spanned formatText(String source, Object... params){
        return HtmlUtils.fromHtml(String.format(source, params));
    }

    private void initViews(){
        distributionList = (RecyclerView) findViewById(R.id.rv_distribution);
        // Five classmates per row in the band grid.
        distributionList.setLayoutManager(new GridLayoutManager(this, 5));
        distributionList.setAdapter(adapter);
        annulusView = (AnnulusView) findViewById(R.id.annulusView);
        // The cast makes the lambda target the segment listener, which is handed the tapped
        // segment index instead of a View.
        annulusView.setOnClickListener((AnnulusView.OnSegmentClickListener) index -> onDistributionSelected(index));
        raderView = (RaderView) findViewById(R.id.rv_weak);
        analysisWebView = (WebView) findViewById(R.id.wv_analysis);
        progressRing = (ProgressRingView) findViewById(R.id.progress);
        scoreView = (TextView) findViewById(R.id.tv_score);
        perfectView = (TextView)findViewById(R.id.tv_perfect);
        classRankView = (TextView) findViewById(R.id.tv_classRank);
        overtakeView = (TextView) findViewById(R.id.tv_overTake);
        avgRatioView = (TextView) findViewById(R.id.tv_avgRatio);
        selfRatioView = (TextView) findViewById(R.id.tv_selfRatio);
        maxRatioView = (TextView) findViewById(R.id.tv_maxRatio);
        avgTimeView = (TextView) findViewById(R.id.tv_avgClassTime);
        selfTimeView = (TextView) findViewById(R.id.tv_selfSpendTime);
        maxTimeView = (TextView) findViewById(R.id.tv_maxSpend);

        // Reads resultFrom, so initData must have run before this for the check to take effect.
        if("paper".equals(resultFrom)){
            findViewById(R.id.view_spendTime).setVisibility(View.GONE);
            findViewById(R.id.view_line).setVisibility(View.GONE);
        }

        moreLayout = (LinearLayout) findViewById(R.id.ll_more);
        noWeakLayout = (LinearLayout) findViewById(R.id.ll_no_weak);
        weakFlowLayout = (XCFlowLayout) findViewById(R.id.flow_weak);

    }
    /**
     * 获取单次测试综合评测结果
     */
    private void loadAnalysis(FetchOneTaskAnalysisInput inputData){
        // No loading dialog is shown for this request. On failure only a toast appears, and
        // whatever was shown before stays on screen.
        WebService.get().getOneTaskAnalysis(inputData.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<OneTaskAnalysisInfo>(){
                    @Override
                    public void onCompleted(){
                    }

                    @Override
                    public void onError(Throwable e){
                        ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                    }

                    @Override
                    public void onNext(OneTaskAnalysisInfo oneTaskAnalysisInfo){
                        showResult(oneTaskAnalysisInfo);
                    }

                    public void showResult(OneTaskAnalysisInfo oneTaskAnalysisInfo){
                        // A nonzero retcode shows the server's msg and leaves every view
                        // unchanged.
                        if(oneTaskAnalysisInfo.retcode!=0){
                            ToastUtils.showToast(getApplicationContext(),oneTaskAnalysisInfo.msg);
                        }else{
                            showAnalysis(oneTaskAnalysisInfo);
                        }
                    }
                });
    }

    /**
     * 测评结果
     */
    private void showAnalysis(final OneTaskAnalysisInfo oneTaskAnalysisInfo){
        // Runs first: it refills the band lists and selects the child's own band before the
        // remaining fields are set.
        bindScoreInfo(oneTaskAnalysisInfo);
        classRankView.setText(formatText(getString(R.string.class_rank_in_analysis), oneTaskAnalysisInfo.rank, oneTaskAnalysisInfo.task_num));
        // Rounds half up by adding 0.5 before the int cast. For example, avg_ratio 0.876 gives
        // 87.6, plus 0.5 is 88.1, shown as 88.
        avgRatioView.setText(formatText(getString(R.string.correct_ratio), (int) (oneTaskAnalysisInfo.avg_ratio * 10000.0 / 100.0 + 0.5) + ""));
        selfRatioView.setText(formatText(getString(R.string.correct_ratio), ParentsUtils.formatRoundedNumber(oneTaskAnalysisInfo.ratio * 100.0 + "")));
        maxRatioView.setText(formatText(getString(R.string.correct_ratio), ParentsUtils.formatRoundedNumber(oneTaskAnalysisInfo.max_ratio * 100.0 + "")));
        // Each time value is divided by 60 and rounded up. For example, 125 becomes 2.08 and is
        // shown as 3, while 0 stays 0.
        avgTimeView.setText(formatText(getString(R.string.analysis_spend_time), (int) Math.ceil(oneTaskAnalysisInfo.avg_time * 1.0 / 60.0)));
        selfTimeView.setText(formatText(getString(R.string.analysis_spend_time), (int) Math.ceil(oneTaskAnalysisInfo.time * 1.0 / 60)));
        maxTimeView.setText(formatText(getString(R.string.analysis_spend_time), (int) Math.ceil(oneTaskAnalysisInfo.best_time * 1.0 / 60)));
        scoreView.setText(ParentsUtils.getRankName(this, oneTaskAnalysisInfo.ratio));
        // The cast truncates, so a ratio of 0.876 fills the ring to 87.
        progressRing.setProgress((int) (oneTaskAnalysisInfo.ratio * 100));
        // Counts the classmates ranked below the child. For example, task_num 40 and rank 5 give
        // 35.
        overtakeView.setText(getString(R.string.overstep_student, oneTaskAnalysisInfo.task_num - oneTaskAnalysisInfo.rank));
        ParentsUtils.loadHtmlContent(analysisWebView, oneTaskAnalysisInfo.diagnosis, false);
        // Returning true for every URL keeps the WebView from navigating on its own. The three
        // action URLs, matched ignoring case, open app screens; any other link is dropped.
        analysisWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                if("action://wrong_questions".equalsIgnoreCase(url)){
                    /*open wrong question*/
                    Intent intent = new Intent(DiagnoseAnalysisActivity.this, ParentsUtils.isClassMissing(child) ? ChildErrorQuestionActivity.class : ErrorQuestionReportActivity.class);
                    intent.putExtra("subject_id", subjectId);
                    intent.putExtra("child", child);
                    startActivity(intent);
                }else if("action://weaknesses".equalsIgnoreCase(url)){
                    /*open weak points*/
                    openWeakPoints();
                }else if("action://yj_lesson".equalsIgnoreCase(url)){
                    /*open lesson activity*/
                    Intent intent = new Intent();
                    // The lesson screen receives the bare cuid as "suid" rather than the whole
                    // child.
                    intent.setClass(DiagnoseAnalysisActivity.this, SynchronizeLessonActivity2.class);
                    intent.putExtra("suid", child.cuid);
                    intent.putExtra("subject_id", subjectId);
                    startActivity(intent);
                }
                return true;
            }
        });

        moreLayout.setOnClickListener(this);
        // The weak point layout depends on the size of order_weak. Size 0 shows only the no-weak
        // notice. Sizes 1 or 2 show chips in the flow layout. Size 3 or more shows the radar and
        // the more row instead of chips.
        moreLayout.setVisibility(oneTaskAnalysisInfo.order_weak.size() > 2 ? View.VISIBLE : View.GONE);
        noWeakLayout.setVisibility(oneTaskAnalysisInfo.order_weak.size()==0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.view_weak).setVisibility(oneTaskAnalysisInfo.order_weak.size()==0 ? View.GONE : View.VISIBLE);
        weakFlowLayout.setVisibility(oneTaskAnalysisInfo.order_weak.size()>0 && oneTaskAnalysisInfo.order_weak.size()<3 ? View.VISIBLE : View.GONE);
        raderView.setVisibility(oneTaskAnalysisInfo.order_weak.size()>2?View.VISIBLE:View.GONE);
    }

    private void loadLeakDetail(String kpid,final String knowledgeName){
        // Returns silently when there is no child or its cuid is 0. This happens before the dialog
        // is shown, so no dialog is left open.
        if(child == null || 0 == child.cuid)
            return;

        // Dismissed in both onCompleted and onError, the two terminal callbacks, so each request
        // closes it once.
        showProgressDialog(R.string.loading);
        QueryLeakDetailInput queryLeak = new QueryLeakDetailInput();
        queryLeak.cuid = child.cuid;
        queryLeak.kpid = kpid;
        WebService.get().getLeakPointDetail(queryLeak.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LeakPointDetailInfo>(){
                    @Override
                    public void onCompleted(){
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e){
                        dismissProgressDialog();
                        ParentsUtils.handleNetworkError(getApplicationContext(), e);
                    }

                    @Override
                    public void onNext(LeakPointDetailInfo leakPointDetailInfo){
                        showLeakDetail(leakPointDetailInfo);
                    }

                    public void showLeakDetail(LeakPointDetailInfo leakPointDetailInfo){
                        // A nonzero retcode shows a fixed failure toast, not the server message,
                        // and stops before any navigation.
                        if(leakPointDetailInfo.retcode != 0){
                            ToastUtils.showToast(getApplicationContext(), R.string.fetch_leak_point_detail_failed);
                            return;
                        }
                        // Checks run in this order: couldview 1 opens the lesson list; otherwise
                        // producttype 1 shows the purchase dialog with the couldtry flag; any
                        // other product type goes to handlePurchase.
                        if(1 == leakPointDetailInfo.couldview){
                            /*open leak resolve*/
                            openLeakResolve(leakPointDetailInfo.lessons, knowledgeName);
                        }else if(leakPointDetailInfo.producttype == 1){
                            ParentsUtils.showPurchaseDialog(DiagnoseAnalysisActivity.this, leakPointDetailInfo.couldtry, subjectId, child,
                                    new FreeUseMemberDialog.FreeUseCallback(){
                                        @Override
                                        public void onFreeUseSucceeded(){
                                            // A successful free trial repeats the same analysis
                                            // request, so the screen reflects it without waiting
                                            // for onResume.
                                            loadAnalysis(fetchInput);
                                        }
                                    });
                        }else{
                            ParentsUtils.handlePurchase(DiagnoseAnalysisActivity.this, leakPointDetailInfo.product, leakPointDetailInfo.producttype, child);
                        }
                    }
                });
    }

    private void showWeakItems(List<WeakItem> items){
        // One params object is shared by every chip. Margins and padding are raw pixel values, not
        // density-scaled.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        params.leftMargin = 5;
        params.rightMargin = 5;
        params.topMargin = 10;
        params.bottomMargin = 10;
        // Cleared first because every analysis load calls this again; otherwise chips from earlier
        // loads would pile up.
        weakFlowLayout.removeAllViews();
        if(!ParentsUtils.isCollectionEmpty(items)){
            for(WeakItem weakItem : items){
                TextView textView = new TextView(this);
                textView.setPadding(20, 20, 20, 20);
                textView.setText(weakItem.name);
                // Long point names stay on a single line and end in an ellipsis.
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextColor(getResources().getColor(R.color.text_green));
                textView.setBackgroundResource(R.drawable.bg_for_max_weak);
                weakFlowLayout.addView(textView, params);
                // Each chip carries its own item, whose id and name are passed to loadLeakDetail
                // when tapped.
                textView.setOnClickListener(new WeakItemClickListener(weakItem));
            }
        }
    }

    /**
     * 打开漏洞解析页面
     */
    private void openLeakResolve(List<LeakPointDetailInfo.KnowledgeItem> lessonArray,String knowledge_name ){
        // A null or empty lesson list shows a toast and opens nothing.
        if(lessonArray == null
                || lessonArray.size()<1){
            ToastUtils.showToast(getApplicationContext(), R.string.have_no_leak_point_detail);
            return;
        }
        Intent intent = new Intent(DiagnoseAnalysisActivity.this, QuestionResolveActivityV2.class);
        // The cast needs the list's runtime class to implement Serializable; otherwise it throws
        // ClassCastException.
        intent.putExtra("data", (Serializable) lessonArray);
        intent.putExtra("knowledgename",knowledge_name);
        intent.putExtra("subject_id", subjectId);
        startActivity(intent);
    }

    /**
     * 打开薄弱点页面
     */
    private void openWeakPoints(){
        // Passes the task id along with the subject and the child, so the weak point screen can
        // refer to the same task.
        Intent it = new Intent(DiagnoseAnalysisActivity.this, SubjectWeakPointActivity.class);
        it.putExtra("subject_id", subjectId);
        it.putExtra("child", child);
        it.putExtra("taskId", fetchInput.taskid);
        startActivity(it);
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.ll_more:
                /*open weak points*/
                openWeakPoints();
                break;
        }
    }

    /**
     * 切换正确率分布图
     */
    private void onDistributionSelected(int index){
        // Requires bindScoreInfo to have filled the lists, and index must be 0 to 3. For example,
        // if band 0 holds 3 of 20 users, the title shows that band's name, the formatted 15 and
        // the count 3.
        adapter.updateItems(distributionUsers.get(index));
        perfectView.setText(getString(R.string.distribution_title, distributionTitles.get(index),
                ParentsUtils.formatRoundedNumber(distributionRatios.get(index) * 100 + ""), distributionCounts.get(index)));
    }

    /**
     * 绑定评测结果
     */
    private void bindScoreInfo(final OneTaskAnalysisInfo oneTaskAnalysisInfo){
        // Cleared before refilling so that repeated loads keep exactly four entries in each list.
        distributionUsers.clear();
        distributionCounts.clear();
        distributionRatios.clear();
        distributionUsers.add(oneTaskAnalysisInfo.score_info.pass_ratio_user);
        distributionUsers.add(oneTaskAnalysisInfo.score_info.bad_ratio_user);
        distributionUsers.add(oneTaskAnalysisInfo.score_info.good_ratio_user);
        distributionUsers.add(oneTaskAnalysisInfo.score_info.excellent_ratio_user);
        distributionCounts.add(oneTaskAnalysisInfo.score_info.pass_ratio_user.size());
        distributionCounts.add(oneTaskAnalysisInfo.score_info.bad_ratio_user.size());
        distributionCounts.add(oneTaskAnalysisInfo.score_info.good_ratio_user.size());
        distributionCounts.add(oneTaskAnalysisInfo.score_info.excellent_ratio_user.size());
        // For example, counts 3, 5, 10 and 2 give allCount 20 and ratios 0.15, 0.25, 0.5 and 0.1.
        // If all four lists are empty, 0.0 divided by 0 makes every ratio NaN.
        int allCount = oneTaskAnalysisInfo.score_info.pass_ratio_user.size()
                + oneTaskAnalysisInfo.score_info.bad_ratio_user.size()
                + oneTaskAnalysisInfo.score_info.good_ratio_user.size()
                + oneTaskAnalysisInfo.score_info.excellent_ratio_user.size();
        for(int i = 0; i < distributionCounts.size(); i++){
            distributionRatios.add(((double) distributionCounts.get(i)) / allCount);
        }
        annulusView.setData(distributionTitles, distributionCounts, allCount);
        // The child's own band is preselected both in the ring and in the grid and title below it.
        annulusView.setSelect(scoreLevel(oneTaskAnalysisInfo));
        onDistributionSelected(scoreLevel(oneTaskAnalysisInfo));

        // The radar and the chips get the same list; showAnalysis later decides which of them is
        // visible.
        raderView.setData(oneTaskAnalysisInfo.order_weak);
        showWeakItems(oneTaskAnalysisInfo.order_weak);
    }

    /**
     * 获得评测成绩等级
     *
     * @return 0: 合格 (60-79)<br>
     * 1: 需关注 (低于60)<br>
     * 2: 良好 (80-89)<br>
     * 3: 优秀 (90及以上)<br>
     */
    private int scoreLevel(OneTaskAnalysisInfo info){
        // Rounds ratio × 100 to a whole percent before comparing. For example, 0.896 becomes 90
        // and level 3, 0.85 gives 2, 0.599 becomes 60 and level 0, and anything below 60 gives 1.
        return Math.round(info.ratio * 100) >= 90 ? 3 :
                (Math.round(info.ratio * 100) >= 80 && Math.round(info.ratio * 100) < 90) ? 2 :
                        (Math.round(info.ratio * 100) >= 60 && Math.round(info.ratio * 100) < 80) ? 0 :
                                1;
    }

    /**
     * Grid adapter for the classmates of the currently selected score band.
     */
    private class DistributionAdapter extends RecyclerView.Adapter<DistributionHolder>{

        private Context context;
        private List<OneTaskAnalysisInfo.UserItem> items;

        private DistributionAdapter(Context context, List<OneTaskAnalysisInfo.UserItem> items){
            this.context = context;
            this.items = items;
        }

        /**
         * Null input keeps the current items. Otherwise the users are copied into the adapter's
         * own list and the whole grid is redrawn.
         */
        private void updateItems(List<OneTaskAnalysisInfo.UserItem> items){
            if(items != null){
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public DistributionHolder onCreateViewHolder(ViewGroup viewGroup, int i){
            return createItemView(viewGroup, i);
        }

        public DistributionHolder createItemView(ViewGroup parent, int viewType){
            View convertView = LayoutInflater.from(context).inflate(R.layout.item_distribution, parent, false);
            return new DistributionHolder(convertView);
        }

        @Override
        public void onBindViewHolder(DistributionHolder viewHolder, int i){
            bindItem(viewHolder, i);
        }

        public void bindItem(DistributionHolder holder, int position){
            // A null entry leaves the holder's previous content unchanged.
            OneTaskAnalysisInfo.UserItem item = items.get(position);
            if(item != null){
                holder.name.setText(item.name);
                // The stored ratio is multiplied by 100 before ParentsUtils formats it as a
                // percent.
                holder.ratio.setText(ParentsUtils.formatRoundedPercent(item.ratio * 100 + ""));
                if(!TextUtils.isEmpty(item.avatar)){
                    holder.icon.setImageURI(item.avatar);
                }else{
                    // An empty avatar clears the image, so a reused holder does not keep another
                    // classmate's picture.
                    holder.icon.setImageURI((String) null);
                }
            }
        }

        @Override
        public int getItemCount(){
            // Guards against a null list by reporting zero items.
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Caches the avatar, name and ratio views of one item_distribution cell so that binding does
     * not search the layout each time.
     */
    private class DistributionHolder extends RecyclerView.ViewHolder{
        public TextView name, ratio;
        public SimpleDraweeView icon;

        private DistributionHolder(View convertView){
            super(convertView);

            icon = (SimpleDraweeView) convertView.findViewById(R.id.sdv_icon);
            name = (TextView) convertView.findViewById(R.id.tv_name);
            ratio = (TextView) convertView.findViewById(R.id.tv_ratio);
        }
    }

    /**
     * Binds one weak point to its chip; a tap starts the leak detail request for that point.
     */
    private class WeakItemClickListener implements View.OnClickListener{

        private WeakItem weakItem;

        private WeakItemClickListener(WeakItem weakItem){
            this.weakItem = weakItem;
        }

        @Override
        public void onClick(View v){
            // The item id is sent as the kpid of the leak detail query, and the name is kept for
            // the resolve screen.
            loadLeakDetail(weakItem.id,weakItem.name);
        }
    }
}
