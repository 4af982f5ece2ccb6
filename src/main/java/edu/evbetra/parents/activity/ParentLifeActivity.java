/*
 * Runs the parent-life screen: a pull-to-refresh article list with two header views, an
 * auto-turning banner of top news, and a grid of article categories. initData fills the shared
 * `articles` list that the banner pages are bound to. setContentView then builds the list, banner
 * and grid and requests the categories. onResume loads page 1. The pull-down and pull-up handlers
 * move `page` and `fetchInput.page` together before calling loadInformation. Its subscriber runs
 * on the main thread, refills the banner list from the top news and hands the article rows to the
 * list adapter. The activity itself listens for list item clicks and refreshes.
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.ArticleSortInfo;
import edu.evbetra.parents.model.FetchArticleSortInput;
import edu.evbetra.parents.model.FetchInformationInput;
import edu.evbetra.parents.model.InformationListInfo;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 家长生活
 */
public class ParentLifeActivity extends BaseActivity2 implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Pull-to-refresh wrapper; setupList adds the two header views to the ListView inside it.
     */
    private PullToRefreshListView listView;

    private ArticleListAdapter articleAdapter;

    /**
     * Request parameters shared by every news call. The refresh handlers keep its page equal to
     * `page`, and the failure paths roll it back with `page`.
     */
    private FetchInformationInput fetchInput;

    /**
     * Last requested page of the article list, counting from 1. Pull-up raises it, pull-down
     * resets it, and a failed or refused pull-up lowers it again.
     */
    private int page = 1;

    /**
     * Backs the banner, not the article list. setupBanner hands this same list to setPages, so
     * loadInformation refreshes the banner by clearing and refilling it and then calling
     * banner.notifyDataSetChanged.
     */
    private List<InformationListInfo.InformationData> articles;
    private SortAdapter sortAdapter;
    private ConvenientBanner banner;

    @Override
    protected void setHeader() {
        // Only the title stays visible in the shared header bar.
        findViewById(R.id.parent_title_back).setVisibility(View.INVISIBLE);
        findViewById(R.id.parent_title_confirm).setVisibility(View.INVISIBLE);
        TextView content = (TextView) findViewById(R.id.parent_title_content);
        content.setText(R.string.parent_life);
    }


    @Override
    protected int getContentLayout() {
        return R.layout.parent_activity_life;
    }

    @Override
    protected void initData() {
        fetchInput = new FetchInformationInput();
        fetchInput.page = 1;
        articles = new ArrayList<>();
        // placeholder page shown in the banner until the top news are loaded
        InformationListInfo.InformationData placeholder = new InformationListInfo.InformationData();
        placeholder.abstract_img = "res://" + getPackageName() + "/2131231274";
        placeholder.comments_count = 0;
        placeholder.view_count = 0;
        placeholder.title = "";
        // With only this page, articles.size() is 1, so the size > 1 checks in onResume and onNext
        // do not call banner.startTurning(3000L) until real top news arrive.
        articles.add(placeholder);
    }


    @Override
    protected void setContentView() {
        setupList();
        setupBanner();
        setupClassifyGrid();
        // Categories are requested here rather than in onResume, so returning to the screen does
        // not fetch them again.
        loadArticleSorts();
    }

    private void setupBanner() {
        //init normal page indicator
        banner = (ConvenientBanner) findViewById(R.id.article_banner);
        // Pages are drawn from the shared `articles` list, so until news arrives the banner shows
        // the placeholder page from initData.
        banner.setPages(new CBViewHolderCreator<TopBannerHolder>() {

            @Override
            public TopBannerHolder createHolder() {
                return new TopBannerHolder();
            }
        }, articles).setPageIndicator(new int[]{R.drawable.icon_article_banner_unfocused, R.drawable.icon_article_banner_focused},
                5).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The bounds check guards against a position that no longer exists after the list
                // was refilled. Only an article whose is_top is true opens the detail screen, and
                // initData never sets is_top on the placeholder.
                if (position >= 0 && position < articles.size()) {
                    InformationListInfo.InformationData data = articles.get(position);
                    if (data.is_top) {
                        Intent intent = new Intent(ParentLifeActivity.this, ParentArticleDetailActivity.class);
                        intent.putExtra("content", data);
                        startActivity(intent);
                    }

                }
            }
        });

    }

    /**
     * Binds one banner page. createView inflates the page and captures its views, and
     * UpdateUI fills them from one article.
     */
    private class TopBannerHolder implements Holder<InformationListInfo.InformationData> {

        private SimpleDraweeView coverView;
        private TextView titleView;
        private TextView viewCount;
        private TextView commentCount;

        /**
         * Runs before UpdateUI for a page, so the four view fields are set before they are filled.
         */
        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_top_article_page, null);

            this.viewCount = (TextView) view.findViewById(R.id.tv_view_count);
            this.commentCount = (TextView) view.findViewById(R.id.tv_comment_count);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.coverView = (SimpleDraweeView) view.findViewById(R.id.sd_cover);
            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, InformationListInfo.InformationData data) {
            coverView.setImageURI(Uri.parse(data.abstract_img));
            titleView.setText(data.title);
            viewCount.setText(String.valueOf(data.view_count));
            commentCount.setText(String.valueOf(data.comments_count));
        }
    }

    /**
     * Grid adapter over a list it keeps by reference. setupClassifyGrid starts it empty, and each
     * successful category response is appended through addSortItems.
     */
    private class SortAdapter extends BaseAdapter {
        private List<ArticleSortInfo.SortItemInfo> sortItems;
        private Context context;

        private SortAdapter(Context context, List<ArticleSortInfo.SortItemInfo>
                itemInfos) {
            this.context = context;
            this.sortItems = itemInfos;
        }

        /**
         * A null list is ignored. Otherwise items are appended without clearing, and the grid is
         * told to redraw.
         */
        public void addSortItems(List<ArticleSortInfo.SortItemInfo> itemInfos) {
            if (itemInfos != null) {
                sortItems.addAll(itemInfos);
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return sortItems == null ? 0 : sortItems.size();
        }

        @Override
        public Object getItem(int position) {
            // A null list, or a position below zero or above the size, gives a new empty item
            // instead of null.
            if (sortItems == null || position > sortItems.size() || position < 0)
                return new ArticleSortInfo.SortItemInfo();
            else
                return sortItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SortViewHolder viewHolder;
            // The first bind of a cell inflates it and stores the holder as its tag. A recycled
            // cell reuses that tag and skips the findViewById calls.
            if (convertView == null) {
                viewHolder = new SortViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_article_sort, null);
                viewHolder.iconView = (SimpleDraweeView) convertView.findViewById(R.id.sort_icon);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.sort_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SortViewHolder) convertView.getTag();
            }

            ArticleSortInfo.SortItemInfo itemInfo = sortItems.get(position);
            if (itemInfo != null) {
                if (!TextUtils.isEmpty(itemInfo.icon_url)) {
                    viewHolder.iconView.setImageURI(Uri.parse(itemInfo.icon_url));
                }
                if (!TextUtils.isEmpty(itemInfo.name)) {
                    viewHolder.nameView.setText(itemInfo.name);
                }
            }

            return convertView;
        }

        private class SortViewHolder {
            private SimpleDraweeView iconView;
            private TextView nameView;
        }

    }

    /**
     * Keeps its own list, separate from the activity's `articles`, which feeds only the banner.
     */
    private class ArticleListAdapter extends BaseAdapter {
        private List<InformationListInfo.InformationData> articles;
        private Context context;

        private ArticleListAdapter(Context context, List<InformationListInfo.InformationData> articles) {
            this.context = context;
            this.articles = articles;
        }

        /**
         * Null or empty input leaves the rows unchanged, even on a refresh. Otherwise a refresh
         * replaces the rows and a load-more appends them. With 10 rows shown, a pull-up returning
         * 10 gives 20, a pull-down returning 10 gives 10, and a pull-down returning nothing keeps
         * the 10. The redraw is requested in every case.
         */
        public void updateArticles(List<InformationListInfo.InformationData> infos, boolean isFresh) {
            if (infos != null && infos.size() > 0) {
                if (isFresh)
                    articles.clear();
                articles.addAll(infos);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return articles == null ? 0 : articles.size();
        }

        @Override
        public Object getItem(int position) {
            // Same rule as the category adapter: a null list, or a position below zero or above
            // the size, gives a new empty article instead of null.
            if (articles == null || position > articles.size() || position < 0)
                return new InformationListInfo.InformationData();
            else
                return articles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticleViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ArticleViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_article_list, null);
                viewHolder.coverView = (SimpleDraweeView) convertView.findViewById(R.id.article_img);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.article_title);
                viewHolder.descView = (TextView) convertView.findViewById(R.id.article_desc);
                viewHolder.watchCountView = (TextView) convertView.findViewById(R.id.watch_count);
                viewHolder.commentCountView = (TextView) convertView.findViewById(R.id.comment_count);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ArticleViewHolder) convertView.getTag();
            }
            InformationListInfo.InformationData articleInfo = articles.get(position);
            if (articleInfo != null) {
                if (!TextUtils.isEmpty(articleInfo.abstract_img)) {
                    viewHolder.coverView.setImageURI(Uri.parse(articleInfo.abstract_img));
                }
                if (!TextUtils.isEmpty(articleInfo.title)) {
                    viewHolder.titleView.setText(articleInfo.title);
                    // Fake bold is set on the text paint rather than through a bold typeface.
                    viewHolder.titleView.getPaint().setFakeBoldText(true);
                }
                if (!TextUtils.isEmpty(articleInfo.content)) {
                    viewHolder.descView.setText(articleInfo.content);
                }
                // The counts are written on every bind, so a recycled row never keeps the numbers
                // of the article it showed before.
                viewHolder.watchCountView.setText(String.valueOf(articleInfo.view_count));
                viewHolder.commentCountView.setText(String.valueOf(articleInfo.comments_count));
            }

            return convertView;
        }

        private class ArticleViewHolder {
            private SimpleDraweeView coverView;
            private TextView titleView;
            private TextView descView;
            public TextView watchCountView;
            private TextView commentCountView;
        }
    }

    /**
     * The grid starts empty and fills when loadArticleSorts succeeds. A click opens the category
     * screen with the item's name and id as extras.
     */
    private void setupClassifyGrid() {
        sortAdapter = new SortAdapter(this, new ArrayList<ArticleSortInfo.SortItemInfo>());
        GridView gridView = (GridView) findViewById(R.id.article_classify);
        gridView.setAdapter(sortAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on SortAdapter.getItem, which returns an empty SortItemInfo
                // rather than null for a position outside the list.
                ArticleSortInfo.SortItemInfo item = (ArticleSortInfo.SortItemInfo) parent.getAdapter().getItem(position);
                if (item != null) {
                    Intent intent = new Intent(ParentLifeActivity.this, ArticleSortDetailActivity.class);
                    intent.putExtra("article_name", item.name);
                    intent.putExtra("article_id", item.id);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The list adapter starts with an empty list that loadInformation fills.
     */
    private void setupList() {
        articleAdapter = new ArticleListAdapter(this, new ArrayList<InformationListInfo.InformationData>());
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        //设置headerview
        View header = LayoutInflater.from(this).inflate(R.layout.item_header_article, null);
        View header2 = LayoutInflater.from(this).inflate(R.layout.item_for_article_head, null);
        ListView list = listView.getRefreshableView();
        // Headers are added before setAdapter, which older Android ListView versions require.
        list.addHeaderView(header);
        list.addHeaderView(header2);

        // BOTH enables pulling down and pulling up, and each pull reaches onPullDownToRefresh or
        // onPullUpToRefresh through this activity.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(articleAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner resumes turning when it has real pages. The news is reloaded only while still
        // on page 1. For example, after two pull-ups `page` is 3, and coming back to the screen
        // keeps the loaded rows instead of starting over.
        if (articles.size() > 1)
            banner.startTurning(3000L);
        if (fetchInput.page == 1) {
            loadInformation(fetchInput, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //暂停翻页
        banner.stopTurning();
    }

    /**
     * Shows a progress dialog, runs the request on the io scheduler and delivers the result on the
     * main thread. The same input object is fetchInput, so the rollbacks in both callbacks also
     * change the next request. isFresh chooses between replacing and appending rows.
     */
    private void loadInformation(final FetchInformationInput input, final boolean isFresh) {
        showProgressDialog(R.string.loading);
        WebService.get().getNewsList(input.toMap()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Subscriber<InformationListInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ParentsUtils.handleNetworkError(ParentLifeActivity.this.getApplicationContext(), e);
                // A failed pull-up gives its page back, so the next pull-up asks for it again.
                if (!isFresh) {
                    --page;
                    input.page = page;
                }
                // Ends the pull indicator, so the list accepts the next pull.
                listView.onRefreshComplete();
            }

            @Override
            public void onNext(InformationListInfo informationListInfo) {
                dismissProgressDialog();
                if (informationListInfo.retcode != 0){
                    ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                    // A refused pull-up gives its page back too.
                    if (!isFresh) {
                        --page;
                        input.page = page;
                    }
                }
                // The banner list is rebuilt from the response's top news and replaces the
                // placeholder. Turning starts only when there is more than one page.
                articles.clear();
                articles.addAll(informationListInfo.top_news_list);
                banner.notifyDataSetChanged();
                if (articles.size() > 1)
                    banner.startTurning(3000L);
                // The article rows come from the response's data list and follow the replace or
                // append rule in updateArticles.
                articleAdapter.updateArticles(informationListInfo.data, isFresh);
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Uses a new default input each time. Success appends retlist to the grid, and a nonzero
     * retcode only shows a toast.
     */
    private void loadArticleSorts() {
        FetchArticleSortInput input = new FetchArticleSortInput();
        showProgressDialog(R.string.loading);
        WebService.get().getArticleSort(input.toMap()).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArticleSortInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissProgressDialog();
                ParentsUtils.handleNetworkError(ParentLifeActivity.this.getApplicationContext(), e);
            }

            @Override
            public void onNext(ArticleSortInfo sortInfo) {
                dismissProgressDialog();
                if (sortInfo.retcode != 0) {
                    ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                } else {
                    sortAdapter.addSortItems(sortInfo.retlist);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // parent.getAdapter() is the ListView's header-wrapping adapter, so positions count the
        // headers and a header click yields null, which the check skips.
        InformationListInfo.InformationData data = (InformationListInfo.InformationData) parent.getAdapter().getItem(position);
        if (data != null) {
            Intent intent = new Intent(this, ParentArticleDetailActivity.class);
            intent.putExtra("content", data);
            startActivity(intent);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down starts over from page 1 and replaces the rows.
        page = 1;
        fetchInput.page = page;
        loadInformation(fetchInput, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is advanced before the request. The failure paths in loadInformation take it
        // back, so 2 becomes 3, and a failure returns it to 2.
        ++page;
        fetchInput.page = page;
        loadInformation(fetchInput, false);
    }
}
