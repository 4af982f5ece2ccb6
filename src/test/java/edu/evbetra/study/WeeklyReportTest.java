/*
 * Tests the weekly reports reached from the Me tab's message centre and from the home tile.
 * tapWeeklyReports opens the centre and taps the weekly tile in its first list row. The list tests
 * then take the intent that tap started. They check five rows per page with unread dots, pulling
 * for the next page and back, and that a report page loads its URL with the session cookie. The
 * last test opens the newest report from the home tile and checks that a failed share shows a
 * toast.
 */
package edu.evbetra.study;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.parents.activity.ParentMessageActivity;
import edu.evbetra.parents.activity.ParentsHomeActivityV2;
import edu.evbetra.parents.activity.WeeklyReportActivity;
import edu.evbetra.parents.activity.WeeklyReportDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weekly reports: the paged list with unread marks (from the message centre), a report's page, sharing it. */
public class WeeklyReportTest extends AppTestBase {

    private static ListView rows(WeeklyReportActivity reports) {
        // The pull-to-refresh wrapper holds the ListView whose adapter the tests count and read
        // rows from.
        return ((PullToRefreshListView) reports.findViewById(R.id.rl_report)).getRefreshableView();
    }

    private static View row(WeeklyReportActivity reports, int position) {
        ListView list = rows(reports);
        return list.getAdapter().getView(position, null, list);
    }

    /** Me, then the message centre, then its weekly reports tile; returns the centre that asked for the list. */
    private static ParentMessageActivity tapWeeklyReports() {
        // Tab "3" of the main screen is taken as the Me screen, where the message button lives.
        Activity me = Screens.startTab((MainActivityV2) Screens.start(logIn()), "3");
        click(me, R.id.view_message);
        ParentMessageActivity centre = Screens.startNext(me);
        ListView head = ((PullToRefreshListView) centre.findViewById(R.id.pull_list_view)).getRefreshableView();
        // The weekly tile sits in the view built for adapter position 0 of the centre's list, so a
        // click there starts the report list.
        head.getAdapter().getView(0, null, head).findViewById(R.id.view_weekly_report).performClick();
        return centre;
    }

    @Test
    public void reportListPagesShowsUnreadMarksAndOpensAReport() {
        WeeklyReportActivity reports = Screens.startNext(tapWeeklyReports());

        // The first page brings five reports; the dots show that the two newest are unread and the
        // third has been read.
        Screens.waitUntil(() -> rows(reports).getAdapter().getCount() == 5);
        assertEquals("2026年12月07日-12月13日 第50周学习周报",
                ((TextView) row(reports, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, row(reports, 0).findViewById(R.id.iv_point).getVisibility());
        assertEquals(View.VISIBLE, row(reports, 1).findViewById(R.id.iv_point).getVisibility());
        assertEquals(View.GONE, row(reports, 2).findViewById(R.id.iv_point).getVisibility());

        // Pulling with true loads the next page and appends it, so 5 rows become 7.
        Study.pull((PullToRefreshListView) reports.findViewById(R.id.rl_report), true);
        Screens.waitUntil(() -> rows(reports).getAdapter().getCount() == 7);
        // Pulling with false goes back to the first page alone, so 7 rows become 5 and are not
        // added to.
        Study.pull((PullToRefreshListView) reports.findViewById(R.id.rl_report), false);
        Screens.waitUntil(() -> rows(reports).getAdapter().getCount() == 5);

        row(reports, 1).findViewById(R.id.view_report).performClick();
        WeeklyReportDetailActivity detail = Screens.startNext(reports);
        String url = "https://www.reports.example/weekly/parent/r_key=5102";
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The cookie is read for the same URL the WebView loaded. It must carry the session id of
        // the parent who is logged in.
        String cookie = CookieManager.getInstance().getCookie(url);
        assertEquals("sessionid=" + MainConstants.getParentInfo().getSessionid(), cookie);
    }

    @Test
    public void comingBackFromAReportAfterPagingShowsTheFirstPageOnce() {
        // An ActivityController is used here, not Screens.startNext, so the test can drive the
        // list screen's lifecycle by hand.
        ActivityController<WeeklyReportActivity> controller = Robolectric.buildActivity(WeeklyReportActivity.class,
                shadowOf(tapWeeklyReports()).getNextStartedActivity()).setup();
        WeeklyReportActivity reports = controller.get();
        Screens.waitUntil(() -> rows(reports).getAdapter().getCount() == 5);
        Study.pull((PullToRefreshListView) reports.findViewById(R.id.rl_report), true);
        Screens.waitUntil(() -> rows(reports).getAdapter().getCount() == 7);

        row(reports, 1).findViewById(R.id.view_report).performClick();
        assertEquals(WeeklyReportDetailActivity.class.getName(),
                shadowOf(reports).getNextStartedActivity().getComponent().getClassName());
        // Pause, stop, restart, start and resume stand for returning from the report page that was
        // just started.
        controller.pause().stop().restart().start().resume();
        // The wait ends when the paged 7 rows change. Asserting exactly 5 then fails both when the
        // paged rows stay and when the first page is added twice, as 10.
        Screens.waitUntil(() -> rows(reports).getAdapter().getCount() != 7);
        assertEquals(5, rows(reports).getAdapter().getCount());
    }

    @Test
    public void homeTileOpensTheNewestReportAndShareReportsTheFailedShare() {
        ParentsHomeActivityV2 home = Study.home(logIn());
        click(home, R.id.ll_report);
        Screens.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        WeeklyReportDetailActivity detail = Screens.startNext(home);
        assertEquals("https://www.school-portal.example/weekly/parent/r_key=5101",
                shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The storage permission is granted before the share button is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(detail, R.id.iv_share);
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(panel.isShowing());
        // The share panel lists four targets, and the first one is clicked.
        assertEquals(4, panel.getListView().getAdapter().getCount());
        shadowOf(panel).clickOnItem(0);
        // The share result comes through the looper, so the looper is run idle before the toast is
        // read.
        Screens.idle();
        assertEquals(detail.getString(R.string.share_fault), ShadowToast.getTextOfLatestToast());
    }
}
