/*
 * Exercises screens reached from settings: the feedback form with its image picker and upload, and
 * pages that show fixed web content. Feedback checks read the server's recorded feedback list,
 * copied under a lock on the shared server state, and compare it before and after an action.
 * Pictures are real PNG files written to the app's files directory, so the form has actual images
 * to scale and upload. Web pages are checked by the last URL their WebView loaded, not by any
 * rendered content.
 */
package edu.evbetra.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.GridView;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.LoginActivity;
import edu.evbetra.parents.activity.ParentAboutUsActivity;
import edu.evbetra.parents.activity.ParentSettingActivity;
import edu.evbetra.parents.activity.ParentsH5Activity;
import edu.evbetra.parents.activity.ParentsQuestionActivity;
import edu.evbetra.parents.activity.RuleIntroduceActivity2;
import edu.evbetra.parents.activity.SuggestionsActivity;
import edu.evbetra.stubserver.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback with images, and the about, FAQ, rules and agreement pages. */
public class FeedbackAndPagesTest extends SettingsScreens {

    /**
     * Copies the list while holding the server state's monitor, so callers get a snapshot they can
     * read and index after the lock is released.
     */
    private static List<Model.Feedback> feedback() {
        synchronized (server.state()) {
            return new ArrayList<>(server.state().feedback);
        }
    }

    /**
     * Writes a 200 by 150 bitmap filled with one colour as a PNG at full quality. It returns the
     * absolute path, which is the form in which the selector reports chosen images.
     */
    private static String picture(String name, int color) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void feedbackWithTwoImagesIsSent() throws IOException {
        ParentSettingActivity settings = openSettings(meTab());
        click(settings, R.id.setting_feedback);
        SuggestionsActivity feedback = Screens.startNext(settings);
        // pictures alone, without a text, are feedback too
        GridView grid = feedback.findViewById(R.id.gridView_parent_feedback);
        // With no image chosen, cell 0 acts as the add cell. Clicking it starts the selector for a
        // result, with a limit of six images.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent selector = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(6, selector.getIntExtra("selector_max_image_number", 0));
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture("a.png", 0xffcc3333));
        chosen.add(picture("b.png", 0xff33cc33));
        // -1 is Activity.RESULT_OK, and the two file paths come back under the selector's result
        // key.
        shadowOf(feedback).receiveResult(selector, -1, new Intent().putStringArrayListExtra("selector_results", chosen));
        // Three cells: the two chosen pictures plus the add cell.
        assertEquals(3, grid.getAdapter().getCount());

        // the device's shared storage, where the screen writes the scaled copies it uploads
        android.os.Environment.getExternalStorageDirectory().mkdirs();
        click(feedback, R.id.give_feedback_complete);
        Screens.waitUntil(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // The newest recorded entry must have an empty description and two comma-joined image
        // addresses on the upload domain.
        Model.Feedback sent = feedback().get(feedback().size() - 1);
        assertEquals("", sent.description);
        assertEquals(2, sent.images.split(",").length);
        assertTrue(sent.images.contains(edu.evbetra.parents.http.WebService.QINIUDOMIN));
    }

    @Test
    public void emptyFeedbackAndEmojiAreRefused() {
        ParentSettingActivity settings = openSettings(meTab());
        click(settings, R.id.setting_feedback);
        SuggestionsActivity feedback = Screens.startNext(settings);
        int before = feedback().size();
        // Submitting with nothing entered is refused with a toast before any request is made.
        click(feedback, R.id.give_feedback_complete);
        assertEquals(feedback.getString(R.string.suggest_content_null), ShadowToast.getTextOfLatestToast());
        // The surrogate pair forms one emoji. The field refuses it, shows a toast and clears
        // itself, dropping the plain characters too.
        type(feedback, R.id.feedback_edittext_questions, "很好\uD83D\uDE00");
        assertEquals(feedback.getString(R.string.forbid_input_emoji), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(feedback, R.id.feedback_edittext_questions));
        Screens.idle();
        // Idling lets any pending request finish, so an unchanged feedback count proves neither
        // attempt reached the server.
        assertEquals(before, feedback().size());
    }

    @Test
    public void aboutFaqRulesAndAgreementPagesOpen() {
        ParentSettingActivity settings = openSettings(meTab());
        click(settings, R.id.about_us);
        ParentAboutUsActivity about = Screens.startNext(settings);
        // Only checks that the shown version name contains "1.".
        assertTrue(text(about, R.id.version_name).contains("1."));

        // Built directly rather than navigated to, since only the URL handed to each WebView is
        // checked.
        ParentsQuestionActivity faq = Robolectric.buildActivity(ParentsQuestionActivity.class).setup().get();
        assertEquals("https://www.portal.example/retail/question-list",
                shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl());
        RuleIntroduceActivity2 rules = Robolectric.buildActivity(RuleIntroduceActivity2.class).setup().get();
        assertEquals("file:///android_asset/formula/ruleIntroduce.html",
                shadowOf((WebView) rules.findViewById(R.id.webview)).getLastLoadedUrl());

        // The agreement link sits on the login screen, so a login activity is built for it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.user_agreement);
        ParentsH5Activity agreement = Screens.startNext(login);
        assertEquals(MainConstants.USER_AGREEMENT_URL,
                shadowOf((WebView) agreement.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
