/*
 * Checks that settings made from the settings screen reach the stub server and survive a fresh
 * login. Profile fields are edited through child screens whose results are delivered by returnTo,
 * or through popups and a date dialog found via Robolectric shadows. The avatar test answers the
 * gallery pick and the crop by hand with fake results, then waits for the upload. The notification
 * test follows the switch and the chosen sound to both the server record and the push agent.
 * Server-side values are read through parent().
 */
package edu.evbetra.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.umeng.message.MsgConstant;
import com.umeng.message.PushAgent;

import edu.evbetra.R;
import edu.evbetra.host.Screens;
import edu.evbetra.library.view.SwitchButton;
import edu.evbetra.parents.activity.ModifyActivity;
import edu.evbetra.parents.activity.ParentSelectJobActivity;
import edu.evbetra.parents.activity.ParentSettingActivity;
import edu.evbetra.parents.activity.VoiceChoiceActivity;
import edu.evbetra.parents.http.WebService;
import edu.evbetra.stubserver.Model;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile and notification jobs of the settings screen, opened from the "me" tab. */
public class ProfileTest extends SettingsScreens {

    /**
     * Looks up the parent record for phone 13800000001 in the stub server's state while holding
     * that state object's monitor, so the read shares a lock with any code that synchronizes on
     * it. Each call looks the record up again, so a value written after an earlier call is still
     * seen.
     */
    private static Model.Parent parent() {
        synchronized (server.state()) {
            return server.state().parentByPhone("13800000001");
        }
    }

    @Test
    public void nameGenderBirthdayAndJobAreSavedAndComeBackAfterLogin() {
        ParentSettingActivity settings = openSettings(meTab());
        click(settings, R.id.setting_name);
        ModifyActivity modify = Screens.startNext(settings);
        type(modify, R.id.setting_modify_edit, "李明远");
        // The modify screen saves and finishes; returnTo then hands its result back so the
        // settings row shows the new name.
        click(modify, R.id.parent_title_confirm);
        returnTo(settings, modify);
        assertEquals("李明远", text(settings, R.id.name_value));

        click(settings, R.id.setting_sex);
        PopupWindow sexes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) sexes.getContentView().findViewById(R.id.pop_window_list_view)).performItemClick(null, 1, 1);
        Screens.waitUntil(() -> settings.getString(R.string.parent_sex_female).equals(text(settings, R.id.parent_sex)));

        click(settings, R.id.setting_birth);
        // The birthday row opens an AlertDialog holding the date pickers; the latest dialog is
        // taken as that one.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first NumberPicker found depth-first is the year wheel; its parent's children 1 and
        // 2 are taken as month and day.
        NumberPicker year = findFirst(picker.getWindow().getDecorView(), NumberPicker.class);
        android.view.ViewGroup wheels = (android.view.ViewGroup) year.getParent();
        year.setValue(1985);
        ((NumberPicker) wheels.getChildAt(1)).setValue(3);
        ((NumberPicker) wheels.getChildAt(2)).setValue(7);
        // With 1985, 3 and 7 set, the confirmed date is shown zero-padded as "1985-03-07".
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> "1985-03-07".equals(text(settings, R.id.parent_birth)));

        click(settings, R.id.view_job);
        ParentSelectJobActivity jobs = Screens.startNext(settings);
        ListView jobList = jobs.findViewById(R.id.listview_iob);
        jobList.getChildAt(3).findViewById(R.id.checkbox_select).performClick();
        click(jobs, R.id.parent_title_confirm);
        returnTo(settings, jobs);
        String job = settings.getResources().getStringArray(R.array.parent_occupation_item)[2];
        assertEquals(job, text(settings, R.id.parent_job));

        // A new login and a new settings screen must load all four values back from the server,
        // not from the screens used above.
        ParentSettingActivity again = openSettings(meTab());
        assertEquals("李明远", text(again, R.id.name_value));
        assertEquals(again.getString(R.string.parent_sex_female), text(again, R.id.parent_sex));
        assertEquals("1985-03-07", text(again, R.id.parent_birth));
        assertEquals(job, text(again, R.id.parent_job));
    }

    @Test
    public void avatarFromGalleryIsCroppedUploadedAndSaved() {
        ParentSettingActivity settings = openSettings(meTab());
        click(settings, R.id.sd_avatar);
        PopupWindow choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        choices.getContentView().findViewById(R.id.textView_select_local).performClick();
        // Choosing a local picture must start a gallery pick for a result.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with RESULT_OK (-1) and a content URI, which must make the screen start
        // a crop.
        shadowOf(settings).receiveResult(pick, -1, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries a 320x320 bitmap in the "data" extra, filled with one colour.
        Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xff3366cc);
        shadowOf(settings).receiveResult(crop, -1, new Intent().putExtra("data", cropped));

        // A success toast means the upload and the profile save have both finished.
        Screens.waitUntil(() -> settings.getString(R.string.modify_success).equals(ShadowToast.getTextOfLatestToast()));
        // The stored avatar must be a URL under the upload domain constant, and the logged-in
        // parent info kept in MainConstants must hold the same URL.
        assertTrue(parent().avatar.startsWith(WebService.QINIUDOMIN));
        assertEquals(parent().avatar, edu.evbetra.main.MainConstants.getParentInfo().getAvatar());
    }

    @Test
    public void notificationSwitchAndSoundAreSavedAndAppliedToThePushAgent() {
        ParentSettingActivity settings = openSettings(meTab());
        // Holds the push agent instance so its state can be polled after each switch change.
        PushAgent push = PushAgent.getInstance(settings);
        ((SwitchButton) settings.findViewById(R.id.setting_notice_sw)).performClick();
        Screens.waitUntil(() -> !push.isEnabled());
        assertEquals("0", parent().notify_setting.receive_notify);
        assertEquals(MsgConstant.NOTIFICATION_PLAY_SDK_DISABLE, push.getNotificationPlaySound());

        click(settings, R.id.setting_voice_type);
        VoiceChoiceActivity voices = Screens.startNext(settings);
        ListView list = voices.findViewById(R.id.voice_list);
        // Picks list position 2; the screen previews it through its private soundPool field, read
        // by reflection, which must have played notify_chime.
        list.performItemClick(list.getChildAt(2), 2, 2);
        android.media.SoundPool preview = org.robolectric.util.ReflectionHelpers.getField(voices, "soundPool");
        assertTrue(shadowOf(preview).wasResourcePlayed(R.raw.notify_chime));
        click(voices, R.id.parent_title_confirm);
        returnTo(settings, voices);
        // After confirming, the settings row shows entry 2 of the voice_type array, and the server
        // later stores "notify_chime" as the sound.
        assertEquals(settings.getResources().getStringArray(R.array.voice_type)[2], text(settings, R.id.setting_voice_type_name));
        Screens.waitUntil(() -> "notify_chime".equals(parent().notify_setting.notify_sound));

        ((SwitchButton) settings.findViewById(R.id.setting_notice_sw)).performClick();
        // Turning the switch back on must re-enable push and the SDK sound, and the chosen sound
        // name stays shown.
        Screens.waitUntil(push::isEnabled);
        assertEquals(MsgConstant.NOTIFICATION_PLAY_SDK_ENABLE, push.getNotificationPlaySound());
        assertFalse(text(settings, R.id.setting_voice_type_name).isEmpty());
    }
}
