/*
 * Drives the parent's message centre with Robolectric. Each test logs in, opens the main screen's
 * tab keyed "3", and enters the centre from there. It then waits for server data to fill a list
 * and clicks through to the next screen to check what it shows. Each Screens.startNext picks up
 * the activity that the preceding click queued, so the steps must run in the order written. The
 * main screen cached in the me field is shared by every openCentre call within one test, so a
 * second call opens a fresh centre without logging in again.
 */
package edu.evbetra.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.parents.activity.ChildNoticeDetailActivity;
import edu.evbetra.parents.activity.ClassNoticeActivity;
import edu.evbetra.parents.activity.CommentInteractActivity;
import edu.evbetra.parents.activity.NoticeAndNewsActivity;
import edu.evbetra.parents.activity.OneTaskCollectionActivity;
import edu.evbetra.parents.activity.ParentMessageActivity;
import edu.evbetra.parents.activity.ParentMessageDetailActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre opened from the "me" tab: unread counts, class notices, comment messages, task notices. */
public class MessageCentreTest extends AppTestBase {

    /**
     * Tab screen started on the first openCentre call and reused afterwards. Later calls therefore
     * skip the login and only click the entry again.
     */
    private Activity me;

    /**
     * Logs in only when no tab screen is cached yet, then clicks its message entry and returns the
     * centre that the click started. Calling it again after leaving gives a new centre instance,
     * which loads its counts anew.
     */
    private ParentMessageActivity openCentre() {
        if (me == null) {
            me = Screens.startTab((MainActivityV2) Screens.start(logIn()), "3");
        }
        click(me, R.id.view_message);
        return Screens.startNext(me);
    }

    /**
     * The pull-to-refresh widget wraps a plain ListView, and rows are read and clicked through
     * that inner view's adapter.
     */
    static ListView listOf(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_list_view)).getRefreshableView();
    }

    static void clickRow(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, which is handed to
        // performItemClick so the list's listener gets a real view. The position doubles as the
        // row id. Idling afterwards lets the queued start or posted work run before the caller
        // checks anything.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Screens.idle();
    }

    /** The centre's head card (the list's header row) holding the counts and the entries. */
    private static View head(ParentMessageActivity centre) {
        ListView list = listOf(centre);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void openingAClassNoticeMarksItRead() {
        ParentMessageActivity centre = openCentre();
        TextView count = head(centre).findViewById(R.id.tv_notice_count);
        // The unread count arrives asynchronously, so the test waits for the two unread notices to
        // be shown before opening the list.
        Screens.waitUntil(() -> "2".equals(count.getText().toString()));

        head(centre).findViewById(R.id.view_notice).performClick();
        ClassNoticeActivity notices = Screens.startNext(centre);
        ListView list = listOf(notices);
        Screens.waitUntil(() -> list.getAdapter().getCount() == 5);
        // Row 0 is an unread notice. Its text, its two voice clips and its hidden picture area are
        // checked next.
        clickRow(list, 0);
        ChildNoticeDetailActivity detail = Screens.startNext(notices);
        assertEquals("今天的英语听力材料请在家播放两遍。", ((TextView) detail.findViewById(R.id.tv_text)).getText().toString());
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rl_voice)).getAdapter().getItemCount());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_img).getVisibility());

        // Opening the centre again reloads the counts. A drop from 2 to 1 shows that viewing the
        // detail marked exactly that notice read.
        ParentMessageActivity again = openCentre();
        TextView countNow = head(again).findViewById(R.id.tv_notice_count);
        Screens.waitUntil(() -> "1".equals(countNow.getText().toString()));
    }

    /** How many of the row's shown views read the string, e.g. the voice mark "语音". */
    private static int shown(View row, int string) {
        // ViewGroup.findViewsWithText only descends into visible children, so a label set to GONE
        // is not counted and yields 0.
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, row.getContext().getString(string), View.FIND_VIEWS_WITH_TEXT);
        return found.size();
    }

    @Test
    public void noticeAndNewsRowsMarkVoiceAndPictures() {
        // Logging in first supplies the session the list request needs. The notice screen is then
        // started directly by intent, not through the centre.
        Screens.start(logIn());
        Activity screen = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NoticeAndNewsActivity.class));
        ListView list = listOf(screen);
        Screens.waitUntil(() -> list.getAdapter().getCount() == 5);
        // Row 1 carries both voice and pictures and row 3 carries neither, so each marker must be
        // counted exactly once or not at all.
        View both = list.getAdapter().getView(1, null, list);
        assertEquals("下周一数学单元测验，范围第五单元。", ((TextView) both.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(1, shown(both, R.string.voice_text));
        assertEquals(1, shown(both, R.string.image_text));
        View plain = list.getAdapter().getView(3, null, list);
        assertEquals("作文《我的寒假计划》下周三前交。", ((TextView) plain.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(0, shown(plain, R.string.voice_text));
        assertEquals(0, shown(plain, R.string.image_text));
    }

    @Test
    public void commentMessageOpensItsCommentAndTakesAReply() {
        ParentMessageActivity centre = openCentre();
        TextView count = head(centre).findViewById(R.id.tv_message_count);
        // The header must show four comment messages before their list is opened.
        Screens.waitUntil(() -> "4".equals(count.getText().toString()));
        head(centre).findViewById(R.id.view_message).performClick();
        CommentInteractActivity messages = Screens.startNext(centre);
        ListView list = listOf(messages);
        Screens.waitUntil(() -> list.getAdapter().getCount() == 5);
        clickRow(list, 0);

        ParentMessageDetailActivity detail = Screens.startNext(messages);
        TextView content = detail.findViewById(R.id.tv_content);
        Screens.waitUntil(() -> "复习计划很实用，谢谢分享！".equals(content.getText().toString()));
        RecyclerView replies = detail.findViewById(R.id.lv_item_homework1_content);
        // Four replies exist before sending. The new reply must raise the count to five and show
        // the success toast.
        assertEquals(4, replies.getAdapter().getItemCount());
        type(detail, R.id.et_recommend, "计划表稍后发群里。");
        click(detail, R.id.tv_send);
        Screens.waitUntil(() -> replies.getAdapter().getItemCount() == 5);
        assertEquals(detail.getString(R.string.send_recommend_ses), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taskNoticeOpensItsTask() {
        ParentMessageActivity centre = openCentre();
        ListView list = listOf(centre);
        // A count above 1 means rows have loaded below the header, and row 1 is the first of them.
        Screens.waitUntil(() -> list.getAdapter().getCount() > 1);
        clickRow(list, 1);
        // The queued intent is inspected before the task screen is started, so its target class
        // and long task id 8012 can be checked first.
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(OneTaskCollectionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8012L, next.getLongExtra("taskId", 0));
        Activity task = Screens.start(next);
        assertTrue(!task.isFinishing());
    }
}
