/*
 * Exercises the parent's child-management screens under Robolectric: adding a child by invitation
 * code and relation, refusing bad input, removing a selected child, replacing a child's avatar,
 * and editing the child's white list of phone numbers. Each test logs in through the base class,
 * drives activities with clicks and typed text, and uses Screens.waitUntil to let asynchronous
 * server replies land before asserting. It then checks both the local parent info in MainConstants
 * and the shared server state, which it reads and changes only inside blocks synchronized on
 * server.state(). Tests that add a binding or white-list entry for their own setup restore it
 * before they end, so other tests start from the same children and numbers.
 */
package edu.evbetra.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import edu.evbetra.R;
import edu.evbetra.host.AppTestBase;
import edu.evbetra.host.Screens;
import edu.evbetra.main.MainConstants;
import edu.evbetra.main.activity.MainActivityV2;
import edu.evbetra.main.model.ParentsLoginResponse;
import edu.evbetra.parents.activity.AddChildActivity;
import edu.evbetra.parents.activity.AddChildForSetRelationActivity;
import edu.evbetra.parents.activity.AddWhiteListActivity;
import edu.evbetra.parents.activity.ParentChildActivity;
import edu.evbetra.stubserver.Model;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "My children" behind the "me" tab: the list, adding by invitation code, removing, avatars, white lists. */
public class ChildrenTest extends AppTestBase {

    /** Logs in, opens the "me" tab and from it "my children". */
    private static ParentChildActivity openMyChildren() {
        // Tag "3" is the shell tab that UserCenterTest shows to hold ParentUserCenterActivity;
        // clicking view_child there records a start intent, which Screens.startNext turns into the
        // children screen.
        Activity me = Screens.startTab((MainActivityV2) Screens.start(logIn()), "3");
        click(me, R.id.view_child);
        return Screens.startNext(me);
    }

    /**
     * findViewHolderForAdapterPosition finds only rows the RecyclerView has already laid out, so
     * the tests ask only for positions 0 and 1; an unlaid position would give null and the
     * .itemView access would throw.
     */
    private static View row(ParentChildActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rl_child);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Tests call this right after the click that opens a popup, because it always returns
     * whichever popup window the application showed last.
     */
    private static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Forgets the screens started so far (the log-in's home shell). */
    private static void drainStarted(Activity activity) {
        // Each call pops one queued start-for-result until the queue returns null, so the next pop
        // in the test sees only intents its own clicks caused and not the relation screen's intent
        // being mistaken for an earlier one.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // next
        }
    }

    /**
     * Reads the server's binding between parent 1 and the given child id under the state lock; a
     * null result means the child is not bound, which the refusal and removal tests assert.
     */
    private static Model.Link link(long cid) {
        synchronized (server.state()) {
            return server.state().link(1, cid);
        }
    }

    @Test
    public void childIsAddedByInvitationCodeAndRelation() {
        logIn();
        // logIn has filled MainConstants with the parent info; its child count is the baseline for
        // the later "one more child" check.
        int before = MainConstants.getParentInfo().getChildren().size();
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are live without going through the tabs.
        ActivityController<AddChildActivity> add = Robolectric.buildActivity(AddChildActivity.class).setup();
        drainStarted(add.get());
        type(add.get(), R.id.add_child_edit, "YX3C88");
        click(add.get(), R.id.add_child_confirm);
        // The code check is answered asynchronously, so the test waits until the relation screen's
        // start-for-result is queued before popping it.
        Screens.waitUntil(() -> shadowOf(add.get()).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(add.get()).getNextStartedActivityForResult();
        assertEquals("王子涵", next.intent.getStringExtra("name"));
        // The child found by this code carries a name extra but no phone number extra.
        assertNull(next.intent.getStringExtra("phonenumber"));

        AddChildForSetRelationActivity relation = (AddChildForSetRelationActivity) Screens.start(next.intent);
        GridView grid = relation.findViewById(R.id.relation_list);
        // The relation grid fills after its data arrives; once it holds seven choices, the choice
        // at index 1 is checked.
        Screens.waitUntil(() -> grid.getAdapter().getCount() == 7);
        ((CheckBox) grid.getAdapter().getView(1, null, grid).findViewById(R.id.relation_tv)).performClick();
        click(relation, R.id.confirm);
        // The relation screen finishes itself only after the server accepts the binding, so the
        // link and the local list are checked only after that.
        Screens.waitUntil(relation::isFinishing);

        assertEquals("妈妈", link(203).relation);
        assertEquals(before + 1, MainConstants.getParentInfo().getChildren().size());
        // The new child is appended, so the index equal to the old size is the one just added; its
        // cuid and missing phone number come from the server's record for child 203.
        ParentsLoginResponse.Children added = MainConstants.getParentInfo().getChildren().get(before);
        assertEquals(20003, added.cuid);
        assertNull(added.phonenumber);
        // Returns result code 2 to the add screen as if from the relation screen; the add screen
        // finishes on it.
        shadowOf(add.get()).receiveResult(next.intent, 2, null);
        assertTrue(add.get().isFinishing());
    }

    @Test
    public void wrongCodeAndMissingRelationAreRefused() {
        logIn();
        AddChildActivity add = Robolectric.buildActivity(AddChildActivity.class).setup().get();
        drainStarted(add);
        type(add, R.id.add_child_edit, "NOSUCH");
        click(add, R.id.add_child_confirm);
        // An unknown code gives the error toast and starts no relation screen.
        Screens.waitUntil(() -> "邀请码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(add).getNextStartedActivityForResult());

        // an already bound child's code
        type(add, R.id.add_child_edit, "YX3A21");
        // The second attempt shows the same toast text, so the toast is reset first; otherwise the
        // wait below would pass on the earlier toast.
        ShadowToast.reset();
        click(add, R.id.add_child_confirm);
        Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("邀请码错误，请重新输入", ShadowToast.getTextOfLatestToast());

        // The relation screen is started directly with a child id and name, so the
        // missing-relation check needs no valid code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddChildForSetRelationActivity.class)
                .putExtra("cid", 204).putExtra("name", "赵一鸣");
        AddChildForSetRelationActivity relation = (AddChildForSetRelationActivity) Screens.start(intent);
        click(relation, R.id.confirm);
        // Confirming with no relation chosen shows its toast at once, without a server call, so no
        // wait is needed, and no link for child 204 appears.
        assertEquals("请填写您与孩子的关系", ShadowToast.getTextOfLatestToast());
        assertNull(link(204));
    }

    @Test
    public void selectedChildIsRemoved() {
        ParentChildActivity screen = openMyChildren();
        int before = MainConstants.getParentInfo().getChildren().size();
        // At least two children are needed because the child in row 1 is removed while the child
        // in row 0 must remain.
        assertTrue(before >= 2);
        RecyclerView list = screen.findViewById(R.id.rl_child);
        assertEquals(before, list.getAdapter().getItemCount());

        // The title's confirm button switches the list to edit mode, where add_child acts as the
        // remove button and first asks for a selection.
        click(screen, R.id.parent_title_confirm);   // edit
        click(screen, R.id.add_child);              // nothing selected yet
        assertEquals("请选择孩子", ShadowToast.getTextOfLatestToast());
        // Row 1 is child 202, as the link checks below show: 202 is unbound and 201 still bound.
        row(screen, 1).findViewById(R.id.view_check).performClick();
        click(screen, R.id.add_child);              // now "remove"
        latestPopup().findViewById(R.id.tv_yes).performClick();
        // Removal goes to the server, so the test waits for the success toast before counting
        // rows.
        Screens.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(before - 1, list.getAdapter().getItemCount());
        assertNull(link(202));
        assertNotNull(link(201));
        synchronized (server.state()) {   // bound again for the other tests
            Model.Link again = new Model.Link();
            again.pid = 1;
            again.cid = 202;
            again.relation = "爸爸";
            server.state().links.add(again);
        }
    }

    @Test
    public void avatarIsUploadedAndSaved() throws Exception {
        // Permissions are granted on the application shadow and the external storage directory is
        // created before the screen opens, so the avatar flow runs with both in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        Environment.getExternalStorageDirectory().mkdirs();
        ParentChildActivity screen = openMyChildren();
        // Lets pending main-looper work run so that row 0 is bound before its icon is clicked.
        Screens.idle();

        row(screen, 0).findViewById(R.id.item_child_icon).performClick();
        ListView choices = latestPopup().findViewById(R.id.pop_window_list_view);
        // Item 0 of the popup's choice list starts an ACTION_PICK for result, which is popped and
        // answered below.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);   // from the gallery
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with a content URI; the screen then starts a crop intent for result.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A 32x32 bitmap filled with one color is returned in the "data" extra as the crop result;
        // the screen uploads it and then saves the resulting URL for the child.
        Bitmap cropped = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.rgb(40, 120, 200));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        // The success toast marks the end of upload and save; after it, the server's avatar for
        // child 201 and the local first child's avatar must be the same URL.
        Screens.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String avatar;
        synchronized (server.state()) {
            avatar = server.state().child(201).avatar;
        }
        // the key Qiniu gives a file uploaded without one: its etag
        assertTrue(avatar, avatar.matches("http://cdn-web-img\\.edu-platform\\.example/F[-_A-Za-z0-9]{27}"));
        assertEquals(avatar, MainConstants.getParentInfo().getChildren().get(0).getChildavatar());
    }

    @Test
    public void whiteListAddsAndRemovesNumbers() {
        ParentChildActivity screen = openMyChildren();
        // tv_add on row 0 opens the white list of the first child, whose cuid the server checks
        // below show to be 20001.
        row(screen, 0).findViewById(R.id.tv_add).performClick();
        AddWhiteListActivity white = Screens.startNext(screen);
        ListView numbers = white.findViewById(R.id.lv_phone);
        // The first child starts with two numbers; adding one makes three and deleting one makes
        // two again.
        Screens.waitUntil(() -> numbers.getAdapter().getCount() == 2);

        click(white, R.id.tv_add_number);
        View form = latestPopup();
        ((EditText) form.findViewById(R.id.et_name)).setText("王芳");
        ((EditText) form.findViewById(R.id.et_relation)).setText("姑姑");
        ((EditText) form.findViewById(R.id.et_number)).setText("13600000033");
        // Confirming the popup form sends name, relation and number; the list reaching three rows
        // shows the server stored them.
        form.findViewById(R.id.tv_confirm).performClick();
        Screens.waitUntil(() -> numbers.getAdapter().getCount() == 3);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // Deletes the number in row 0; the server checks show that row was 13800000001 and that
        // the newly added number stays.
        numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.iv_delete).performClick();
        Screens.waitUntil(() -> numbers.getAdapter().getCount() == 2);
        synchronized (server.state()) {
            assertEquals(2, server.state().white_phones.stream().filter(w -> w.cuid == 20001).count());
            assertTrue(server.state().white_phones.stream().anyMatch(w -> w.number.equals("13600000033")));
            assertFalse(server.state().white_phones.stream().anyMatch(w -> w.cuid == 20001 && w.number.equals("13800000001")));
        }
    }

    @Test
    public void whiteListHoldsAtMostTenNumbers() {
        synchronized (server.state()) {
            // Adds entries until child 20002 has ten numbers, each number ending in the loop
            // index; nothing is added if ten already exist. The shared prefix lets the cleanup
            // below find them.
            for (int i = 0; server.state().white_phones.stream().filter(w -> w.cuid == 20002).count() < 10; i++) {
                edu.evbetra.stubserver.HomeworkModel.WhitePhone w = new edu.evbetra.stubserver.HomeworkModel.WhitePhone();
                w.cuid = 20002;
                w.number = "1350000004" + i;
                w.name = "亲友" + i;
                w.relation = "亲戚";
                server.state().white_phones.add(w);
            }
        }
        // Opening the children screen logs in and loads the children; the white list is then
        // started directly with child 20002 as FORWARD_DATA.
        openMyChildren();
        ParentsLoginResponse.Children child = MainConstants.getParentInfo().getChildren().stream()
                .filter(c -> c.cuid == 20002).findFirst().get();
        AddWhiteListActivity white = (AddWhiteListActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(),
                AddWhiteListActivity.class).putExtra("FORWARD_DATA", child));
        ListView numbers = white.findViewById(R.id.lv_phone);
        Screens.waitUntil(() -> numbers.getAdapter().getCount() == 10);
        click(white, R.id.tv_add_number);
        // With ten numbers already listed, the popup opened by the add button has a confirm button
        // but no number field, so no further number can be typed.
        assertNull(latestPopup().findViewById(R.id.et_number));
        assertNotNull(latestPopup().findViewById(R.id.tv_confirm));
        synchronized (server.state()) {
            // Removes only the numbers with the prefix used above, returning child 20002 to its
            // earlier list for other tests.
            server.state().white_phones.removeIf(w -> w.cuid == 20002 && w.number.startsWith("1350000004"));
        }
    }
}
