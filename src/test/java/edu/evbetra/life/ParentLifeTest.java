/*
 * Tests the fourth tab of the home shell end to end against the test server: each test logs in,
 * builds the tab's activity from the intent the shell recorded, and waits for network results by
 * running the looper. Article rows sit behind HEADERS extra rows in the list adapter, so every
 * count and position is offset by it. Comment rows are read by binding a fresh holder each time,
 * so every read shows the adapter's current data. openFirstArticle is shared by three tests and
 * needs the tab's first page to have loaded before it clicks.
 */
package edu.evbetra.life;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.parents.activity.ArticleSortDetailActivity;
import edu.evbetra.parents.activity.ParentArticleCommentActivity;
import edu.evbetra.parents.activity.ParentArticleDetailActivity;
import edu.evbetra.parents.activity.ParentLifeActivity;
import edu.evbetra.parents.model.InformationListInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The "parent life" tab of the home shell: banner, categories, paged articles, an article and its comments. */
public class ParentLifeTest extends AppTestBase {

    /**
     * The article list's adapter counts two rows ahead of the articles, so article i is at
     * position HEADERS + i; a first page of five articles gives a count of 7.
     */
    private static final int HEADERS = 2;

    /**
     * Robolectric records a tab's intent but does not run it in the tab host, so the tab tagged
     * "2" is built and set up as its own activity.
     */
    private static ActivityController<ParentLifeActivity> openTab() {
        MainActivityV2 shell = (MainActivityV2) Screens.start(logIn());
        Intent tab = shadowOf(shadowOf(shell.getTabHost()).getSpecByTag("2")).getContentAsIntent();
        return Robolectric.buildActivity(ParentLifeActivity.class, tab).setup();
    }

    private static ListView articles(ParentLifeActivity life) {
        return ((PullToRefreshListView) life.findViewById(R.id.list_view)).getRefreshableView();
    }

    /**
     * The row view is built from the adapter rather than taken from the list, so the click does
     * not depend on the list having laid out its children; the position also serves as the item
     * id.
     */
    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Screens.idle();
    }

    /** Binds the comment row at position as the list would and returns its view. */
    private static View commentRow(ParentArticleDetailActivity detail, int position) {
        RecyclerView list = detail.findViewById(R.id.rv_news_comment);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder is created and bound on every call, which is why callers call this again
        // inside each wait instead of keeping the view.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static ParentArticleDetailActivity openFirstArticle(ParentLifeActivity life) {
        ListView list = articles(life);
        // Waits for the first page (five articles plus the header rows) before clicking, since
        // clicking earlier would hit a header or an empty list.
        Screens.waitUntil(() -> list.getAdapter().getCount() == HEADERS + 5);
        clickRow(list, HEADERS);
        ParentArticleDetailActivity detail = Screens.startNext(life);
        TextView title = detail.findViewById(R.id.tv_title);
        // The title text comes from the server's detail response, so matching it shows the
        // article's data has arrived, not just that the screen opened.
        Screens.waitUntil(() -> "如何陪孩子度过期末复习".equals(title.getText().toString()));
        return detail;
    }

    @Test
    public void tabShowsBannerCategoriesAndPagedArticles() {
        ParentLifeActivity life = openTab().get();
        ListView list = articles(life);
        Screens.waitUntil(() -> list.getAdapter().getCount() == HEADERS + 5);
        GridView categories = life.findViewById(R.id.article_classify);
        Screens.waitUntil(() -> categories.getAdapter().getCount() == 4);
        ConvenientBanner banner = life.findViewById(R.id.article_banner);
        Screens.waitUntil(() -> banner.getViewPager().getAdapter().getCount() >= 2);

        // A pull-up loads the next page; the count moves from HEADERS + 5 = 7 to HEADERS + 9 = 11,
        // so the second page adds four articles to the same adapter.
        life.onPullUpToRefresh(null);
        Screens.waitUntil(() -> list.getAdapter().getCount() == HEADERS + 9);

        // Clicks the second category; the name it carries in the "article_name" extra is what the
        // category screen is opened with.
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        Intent next = shadowOf(life).getNextStartedActivity();
        assertEquals("学习方法", next.getStringExtra("article_name"));
        ArticleSortDetailActivity category = (ArticleSortDetailActivity) Screens.start(next);
        ListView categoryList = ((PullToRefreshListView) category.findViewById(R.id.article_list)).getRefreshableView();
        Screens.waitUntil(() -> categoryList.getAdapter().getCount() == 4);
    }

    @Test
    public void openingAnArticleRaisesItsViewCount() {
        ActivityController<ParentLifeActivity> controller = openTab();
        ParentLifeActivity life = controller.get();
        ListView list = articles(life);
        Screens.waitUntil(() -> list.getAdapter().getCount() == HEADERS + 5);
        // The count is read from the list's own data before opening, so the later check compares
        // with what the tab showed, e.g. 40 before and 41 after.
        int before = ((InformationListInfo.InformationData) list.getAdapter().getItem(HEADERS)).view_count;
        openFirstArticle(life);

        // Pausing and resuming the tab is what makes it fetch the list again; without this step
        // the old count would stay on screen and the wait would time out.
        controller.pause().resume();
        Screens.waitUntil(() -> ((InformationListInfo.InformationData) list.getAdapter().getItem(HEADERS)).view_count == before + 1);
    }

    @Test
    public void commentsArePostedLikedAndRepliedTo() {
        ParentArticleDetailActivity detail = openFirstArticle(openTab().get());
        TextView count = detail.findViewById(R.id.tv_comment_count);
        // The count label shows the total in parentheses; 12 comes from the seed data, and sending
        // one comment must raise it to 13.
        Screens.waitUntil(() -> "(12)".equals(count.getText().toString()));
        type(detail, R.id.et_recommend, "假期也要坚持早睡早起。");
        click(detail, R.id.tv_send);
        Screens.waitUntil(() -> "(13)".equals(count.getText().toString()));

        // the newest comment (the parent's own) is first after the most liked ones
        RecyclerView comments = detail.findViewById(R.id.rv_news_comment);
        int mine = 2;
        assertEquals("假期也要坚持早睡早起。", ((TextView) commentRow(detail, mine).findViewById(R.id.tv_comment_content)).getText().toString());
        // The like button toggles: the first click raises the thumb count from 0 to 1, the second
        // brings it back to 0, each confirmed by the server's answer.
        commentRow(detail, mine).findViewById(R.id.ll_thumb).performClick();
        Screens.waitUntil(() -> "1".equals(((TextView) commentRow(detail, mine).findViewById(R.id.tv_thumb)).getText().toString()));
        commentRow(detail, mine).findViewById(R.id.ll_thumb).performClick();
        Screens.waitUntil(() -> "0".equals(((TextView) commentRow(detail, mine).findViewById(R.id.tv_thumb)).getText().toString()));

        commentRow(detail, mine).performClick();
        ParentArticleCommentActivity comment = Screens.startNext(detail);
        RecyclerView replies = comment.findViewById(R.id.lv_comment_reply);
        type(comment, R.id.et_recommend, "赞同！");
        click(comment, R.id.tv_send);
        // The reply list's adapter may not exist before the first reply arrives, so the wait
        // checks for null before counting one reply.
        Screens.waitUntil(() -> replies.getAdapter() != null && replies.getAdapter().getItemCount() == 1);
        assertEquals(comment.getString(R.string.send_recommend_ses), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheShareStandIn() {
        ParentArticleDetailActivity detail = openFirstArticle(openTab().get());
        click(detail, R.id.share_weixin);
        // Tapping share shows the share_fault toast, so the test expects the failure message
        // rather than a share screen.
        assertEquals(detail.getString(R.string.share_fault), ShadowToast.getTextOfLatestToast());
    }
}
