/*
 * Tests the Chinese special-topic flow. openTopic logs in, switches the home screen to 语文 through
 * the subject dialog, opens the topic tile, expands a chapter in the tree and returns the chosen
 * topic's detail screen once its video list exists. The tests then switch the detail screen's tabs
 * by pressing the tab strip at chosen x positions. They check the free-trial gate on the video,
 * the play count, the knowledge-point page, and the audio clip on a question.
 */
package edu.evbetra.study;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.parents.activity.ParentPlayVideoActivity;
import edu.evbetra.parents.activity.ParentsHomeActivityV2;
import edu.evbetra.parents.activity.TopicDetailActivity;
import edu.evbetra.parents.activity.TopicKnowledgeDetailActivity;
import edu.evbetra.parents.activity.TopicStructActivity;
import edu.evbetra.parents.view.dialog.FreeUseMemberDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Special topics: the home tab's topic tile (Chinese), a topic's tree, videos, knowledge points and questions. */
public class TopicTest extends AppTestBase {

    /** Home tab → subject 语文 → topic tile → the tree → a topic. */
    private static TopicDetailActivity openTopic(String name) {
        ParentsHomeActivityV2 home = Study.home(logIn());
        click(home, R.id.parent_title_content);
        Study.clickText(Study.latestDialog().getWindow().getDecorView(), "语文");
        // The topic tile has to be visible for 语文; the click below would do nothing on a hidden
        // tile.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_topic).getVisibility());
        click(home, R.id.ll_topic);
        TopicStructActivity tree = Screens.startNext(home);
        // The tree loads its chapters after it opens, so the wait comes before the chapter is
        // expanded. The topic name is clicked only after that, once its row is shown.
        Screens.waitUntil(() -> Study.findText(tree.getWindow().getDecorView(), "一、识字与写字") != null);
        Study.clickText(tree, "一、识字与写字");
        Study.clickText(tree, name);
        TopicDetailActivity topic = Screens.startNext(tree);
        // The wait ends only when the video list is in the layout, so callers can read rv_video
        // straight away.
        Screens.waitUntil(() -> topic.findViewById(R.id.rv_video) != null);
        return topic;
    }

    private static RecyclerView list(TopicDetailActivity topic, int id) {
        // The cast has no check; a tab whose list is not in the layout yet gives null, which the
        // second test checks with assertNotNull.
        return (RecyclerView) topic.findViewById(id);
    }

    @Test
    public void topicVideoPlaysAfterTheFreeTrial() {
        TopicDetailActivity topic = openTopic("（一）汉字的结构");
        RecyclerView videos = list(topic, R.id.rv_video);
        assertEquals(1, videos.getAdapter().getItemCount());

        // no membership: the video offers the free trial
        Study.clickItem(videos, 0);
        // getNextStartedActivity also removes the intent it returns, so a null here means the
        // first tap opened no screen, only the offer.
        assertNull(shadowOf(topic).getNextStartedActivity());
        FreeUseMemberDialog offer = (FreeUseMemberDialog) Study.latestDialog();
        offer.findViewById(R.id.left_btn).performClick();
        Screens.waitUntil(() -> !offer.isShowing());

        Study.clickItem(videos, 0);
        ParentPlayVideoActivity player = Screens.startNext(topic);
        // The player's background is matched by the drawable resource it was built from, which
        // checks that the Chinese background was chosen.
        assertTrue(shadowOf(player.findViewById(R.id.video_bkg_video).getBackground()).getCreatedFromResId()
                == R.drawable.lesson_video_chinese_bg);
        // the play is counted: 45 → 46 on the row
        Screens.waitUntil(() -> "46次播放".equals(((TextView) videos.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_watch_count)).getText().toString()));
    }

    @Test
    public void knowledgePointsOpenTheirPageAndQuestionsShowOnePerType() {
        TopicDetailActivity topic = openTopic("（一）汉字的结构");
        View tabs = topic.findViewById(R.id.ti);

        // A press at the middle of the strip selects the knowledge tab. The one at the right edge
        // further down selects the questions tab.
        Study.press(tabs, tabs.getWidth() / 2f);
        RecyclerView knowledge = list(topic, R.id.rv_knowledge);
        assertNotNull(knowledge);
        assertEquals(2, knowledge.getAdapter().getItemCount());
        Study.clickText(topic, "2. 上下结构");
        // Clicking a knowledge point opens its page, and that page's title drops the numbering
        // shown in the list.
        TopicKnowledgeDetailActivity page = Screens.startNext(topic);
        assertEquals("上下结构", ((TextView) page.findViewById(R.id.parent_title_content)).getText().toString());

        Study.press(tabs, tabs.getWidth() - 1f);
        RecyclerView questions = list(topic, R.id.rv_question);
        Screens.waitUntil(() -> questions.getAdapter().getItemCount() == 2);

        // the second question has a listening clip: shown, played only when tapped
        String clip = "http://cdn-web-img.edu-platform.example/audio/topic-31102.mp3";
        // Robolectric's media player needs a data source registered before it is set. Here the
        // clip gets a duration of 12000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(12000, 0));
        // Clicking the second question makes its listen row appear; the clip must not start yet.
        Study.clickItem(questions, 1);
        ViewGroup listen = questions.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_listen);
        assertEquals(View.VISIBLE, listen.getVisibility());
        AnimationDrawable playing = (AnimationDrawable) ((ImageView) listen.getChildAt(0)).getDrawable();
        // The animation is still stopped before the tap and running after it, which shows that
        // playback starts only on the user's tap.
        assertFalse(playing.isRunning());
        listen.performClick();
        assertTrue(playing.isRunning());
    }
}
