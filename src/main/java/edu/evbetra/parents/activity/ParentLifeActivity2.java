/*
 * Runs a simpler parent-life screen: one pull-to-refresh article list with no banner, category
 * grid or header views. onResume loads page 1 while the list is still on its first page. Pull-down
 * resets `page` to 1 and replaces the rows, and pull-up advances it and appends the rows.
 * loadInformation shares `fetchInput` with these handlers and rolls the page back when a pull-up
 * fails or the server answers with a nonzero retcode. In the rows, every third one swaps the small
 * cover for a large top image.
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
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchInformationInput;
import edu.evbetra.parents.model.InformationListInfo;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ParentLifeActivity2 extends BaseActivity2 implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView listView;

    private ArticleListAdapter2 articleAdapter;

    /**
     * Request parameters shared by every news call. Its page field is kept equal to `page`.
     */
    private FetchInformationInput fetchInput;

    /**
     * Last requested page, counting from 1. Pull-up raises it, pull-down resets it, and a failed
     * or refused pull-up lowers it again.
     */
    private int page = 1;

    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_back).setVisibility(View.INVISIBLE);
        findViewById(R.id.parent_title_confirm).setVisibility(View.INVISIBLE);
        TextView content = (TextView) findViewById(R.id.parent_title_content);
        content.setText(R.string.parent_life_title);
    }


    @Override
    protected int getContentLayout() {
        return R.layout.parent_activity_life;
    }

    @Override
    protected void initData() {
        fetchInput = new FetchInformationInput();
        fetchInput.page = 1;
    }


    @Override
    protected void setContentView() {
        setupList();
    }

    private class ArticleListAdapter2 extends BaseAdapter {
        private List<InformationListInfo.InformationData> articles;
        private Context context;

        private ArticleListAdapter2(Context context, List<InformationListInfo.InformationData> articles) {
            this.context = context;
            this.articles = articles;
        }

        /**
         * Null or empty input changes nothing, even on a refresh. Otherwise a refresh replaces the
         * rows and a load-more appends them. The redraw is always requested.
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
            // A null list, or a position below zero or above the size, gives a new empty article
            // instead of null.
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
            ArticleViewHolder2 viewHolder;
            // The first bind inflates the row and stores the holder as its tag, and recycled rows
            // reuse it.
            if (convertView == null) {
                viewHolder = new ArticleViewHolder2();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_article_list2, null);
                viewHolder.topImageView = (SimpleDraweeView) convertView.findViewById(R.id.article_top_img);
                viewHolder.coverView = (SimpleDraweeView) convertView.findViewById(R.id.article_img);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.article_title);
                viewHolder.commentView = (TextView) convertView.findViewById(R.id.article_flow_comment);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ArticleViewHolder2) convertView.getTag();
            }
            InformationListInfo.InformationData articleInfo = articles.get(position);
            // every third item shows the large top image instead of the small cover
            if (position % 3 == 2) {
                viewHolder.topImageView.setVisibility(View.VISIBLE);
                viewHolder.coverView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(articleInfo.abstract_img)) {
                    viewHolder.topImageView.setImageURI(Uri.parse(articleInfo.abstract_img));
                }
            } else {
                viewHolder.topImageView.setVisibility(View.GONE);
                viewHolder.coverView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(articleInfo.abstract_img)) {
                    viewHolder.coverView.setImageURI(Uri.parse(articleInfo.abstract_img));
                }
            }
            if (!TextUtils.isEmpty(articleInfo.title)) {
                viewHolder.titleView.setText(articleInfo.title);
            }
            // The comment count is formatted into a string resource that takes it as an argument,
            // and it is rewritten on every bind.
            viewHolder.commentView.setText(getString(R.string.flow_comment_count,articleInfo.comments_count));
            return convertView;
        }

        private class ArticleViewHolder2 {
            private SimpleDraweeView topImageView;
            private SimpleDraweeView coverView;
            private TextView titleView;
            private TextView commentView;
        }
    }

    /**
     * No header views are added here, unlike the other parent-life screen.
     */
    private void setupList() {
        articleAdapter = new ArticleListAdapter2(this, new ArrayList<InformationListInfo.InformationData>());
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(articleAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only while on page 1, so rows loaded by pull-ups survive returning to the
        // screen.
        if (fetchInput.page == 1) {
            loadInformation(fetchInput, true);
        }
    }

    /**
     * Shows a progress dialog, runs the request on the io scheduler and handles the result on the
     * main thread. isFresh chooses between replacing and appending rows.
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
                ParentsUtils.handleNetworkError(ParentLifeActivity2.this.getApplicationContext(), e);
                // A failed pull-up gives its page back, so the next pull-up asks for it again.
                if (!isFresh) {
                    --page;
                    input.page = page;
                }
                listView.onRefreshComplete();
            }

            @Override
            public void onNext(InformationListInfo informationListInfo) {
                dismissProgressDialog();
                // The pull indicator is ended before the response is checked, so every result
                // frees the list for the next pull.
                listView.onRefreshComplete();
                // A nonzero retcode leaves the rows untouched, and for a pull-up it also gives
                // back the page.
                if (informationListInfo.retcode != 0){
                    ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                    // A refused pull-up gives its page back too.
                    if (!isFresh) {
                        --page;
                        input.page = page;
                    }
                }else {
                    articleAdapter.updateArticles(informationListInfo.data, isFresh);
                }

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
        // The page is advanced before the request, and loadInformation takes it back if the
        // pull-up fails. For example, 2 becomes 3, and a failure returns it to 2.
        ++page;
        fetchInput.page = page;
        loadInformation(fetchInput, false);
    }
}
