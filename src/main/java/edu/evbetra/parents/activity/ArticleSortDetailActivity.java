/*
 * Lists the articles of one category in a pull-to-refresh list and pages through them from the
 * server. The category id and title come from the intent; fetchInput carries the category and page
 * number, and the page field mirrors that number. Pulling down or coming back to the screen
 * reloads page 1 and replaces the rows, while pulling up asks for the next page and appends it.
 * Each request runs on the io scheduler, answers on the main thread and ends the refresh gesture
 * there; tapping a row opens the article detail screen with that row's data.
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
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.parents.model.FetchInformationInput;
import edu.evbetra.parents.model.InformationListInfo;
import edu.evbetra.parents.model.InformationListInfo.InformationData;
import edu.evbetra.parents.utils.ParentsUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArticleSortDetailActivity extends BaseActivity2 implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2 {

    /**
     * Category id from the intent, 0 when absent; it is sent as the request's category.
     */
    private int articleId;
    private String articleName;
    private ArticleAdapter adapter;
    private PullToRefreshListView listView;
    private FetchInformationInput fetchInput;
    /**
     * Last page requested, starting at 1; every place that changes it also copies it into
     * fetchInput.page.
     */
    private int page = 1;

    /**
     * refresh marks a page-1 load whose rows replace the list; false marks a next-page load whose
     * rows are appended. A failed or refused pull-up undoes its page step: from page 2, a pull-up
     * asks for 3, the failure sets page back to 2, and the next pull-up asks for 3 again.
     */
    private void fetchArticles(FetchInformationInput fetchInput, final boolean refresh) {
        showProgressDialog(R.string.loading);
        WebService.get()
                .getNewsList(fetchInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<InformationListInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgressDialog();
                        ParentsUtils.handleNetworkError(getApplicationContext(), throwable);
                        // Ending the pull gesture here stops the refresh indicator after a network
                        // failure. A failed pull-up steps the page back so the next one asks again.
                        listView.onRefreshComplete();
                        if (!refresh) {
                            page--;
                            fetchInput.page = page;
                        }
                    }

                    @Override
                    public void onNext(InformationListInfo informationListInfo) {
                        dismissProgressDialog();
                        if (informationListInfo.retcode != 0) {
                            // Retcode 10001 gets its own toast; any other non-zero retcode gets
                            // the general fetch-failed one.
                            if (informationListInfo.retcode == 10001) {
                                ToastUtils.showToast(getApplicationContext(), R.string.parent_have_no_resource);
                            } else {
                                ToastUtils.showToast(getApplicationContext(), R.string.fetch_failed);
                            }
                            listView.onRefreshComplete();
                            // Like a network failure, a refused pull-up gives its page back.
                            if (!refresh) {
                                page--;
                                fetchInput.page = page;
                            }
                        } else {
                            // appendArticles ignores a null data list, so a success without data
                            // leaves the rows as they were but still ends the gesture.
                            adapter.appendArticles(informationListInfo.data, refresh);
                            listView.onRefreshComplete();
                        }
                    }
                });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_article_sort_detail;
    }

    @Override
    protected void initData() {
        // fetchInput built here is the one object that onResume and both pull handlers change and
        // send.
        articleId = getIntent().getIntExtra("article_id", 0);
        articleName = getIntent().getStringExtra("article_name");
        fetchInput = new FetchInformationInput();
        fetchInput.page = page;
        fetchInput.category = articleId;
    }

    /**
     * Hands the tapped article to the detail screen twice: as a Gson JSON string under
     * "article_info" and as the object itself under "content".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InformationData item = (InformationData) parent.getAdapter().getItem(position);
        if (item != null) {
            Intent intent = new Intent(this, ParentArticleDetailActivity.class);
            String jsonString = new Gson().toJson(item);
            intent.putExtra("article_info", jsonString);
            intent.putExtra("content", item);
            startActivity(intent);
        }
    }

    /**
     * Starting again from page 1 with refresh true makes the reply replace every row.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        page = 1;
        fetchInput.page = page;
        fetchArticles(fetchInput, true);
    }

    /**
     * Advances the page before sending; fetchArticles steps it back if the request fails or is
     * refused.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        page = page + 1;
        fetchInput.page = page;
        fetchArticles(fetchInput, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, including the first start. It reloads page 1
        // and replaces the list with it.
        page = 1;
        fetchInput.page = page;
        fetchArticles(fetchInput, true);
    }

    @Override
    protected void setContentView() {
        // Mode BOTH turns on both pull directions, which reach onPullDownToRefresh and
        // onPullUpToRefresh; the adapter starts empty and is filled by onResume's fetch.
        adapter = new ArticleAdapter(this, new ArrayList<>());
        listView = (PullToRefreshListView) findViewById(R.id.article_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);
    }

    /**
     * Title shows the category name from the intent; the image back button finishes the activity.
     */
    @Override
    protected void setHeader() {
        findViewById(R.id.parent_title_confirm).setVisibility(View.GONE);
        findViewById(R.id.parent_title_back).setVisibility(View.GONE);
        TextView textView = (TextView) findViewById(R.id.parent_title_content);
        textView.setText(articleName);

        ImageView imageView = (ImageView) findViewById(R.id.parent_title_back_img);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(v -> finish());
    }

    /**
     * Keeps its rows in the list it was given and changes it in place.
     */
    private class ArticleAdapter extends BaseAdapter {

        private Context context;
        private List<InformationData> articles;

        public ArticleAdapter(Context context, List<InformationData> articles) {
            this.context = context;
            this.articles = articles;
        }

        /**
         * With refresh the rows are swapped for the new page, otherwise the page is added after
         * them; a null list changes nothing and skips the redraw.
         */
        public void appendArticles(List<InformationData> moreArticles, boolean refresh) {
            if (moreArticles != null) {
                if (refresh) {
                    articles.clear();
                    articles.addAll(moreArticles);
                } else {
                    articles.addAll(moreArticles);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return (articles == null) ? 0 : articles.size();
        }

        /**
         * A negative position returns an empty InformationData instead of throwing.
         */
        @Override
        public Object getItem(int position) {
            if (articles != null && position <= articles.size() && position >= 0)
                return articles.get(position);
            else
                return new InformationData();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows reuse their ViewHolder from the tag. An empty image URL, title or content
         * leaves that view as it was, while both counts are written on every bind.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_for_article_list, null);
                holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.article_img);
                holder.titleView = (TextView) convertView.findViewById(R.id.article_title);
                holder.descView = (TextView) convertView.findViewById(R.id.article_desc);
                holder.watchCountView = (TextView) convertView.findViewById(R.id.watch_count);
                holder.commentCountView = (TextView) convertView.findViewById(R.id.comment_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            InformationData article = articles.get(position);
            if (article != null) {
                if (!TextUtils.isEmpty(article.abstract_img))
                    holder.coverImage.setImageURI(Uri.parse(article.abstract_img));
                if (!TextUtils.isEmpty(article.title))
                    holder.titleView.setText(article.title);
                if (!TextUtils.isEmpty(article.content))
                    holder.descView.setText(article.content);
                holder.watchCountView.setText(String.valueOf(article.view_count));
                holder.commentCountView.setText(String.valueOf(article.comments_count));
            }
            return convertView;
        }

        /**
         * Cached views of one row, stored in its tag.
         */
        private class ViewHolder {
            public SimpleDraweeView coverImage;
            public TextView titleView;
            public TextView descView;
            public TextView watchCountView;
            public TextView commentCountView;
        }
    }
}
