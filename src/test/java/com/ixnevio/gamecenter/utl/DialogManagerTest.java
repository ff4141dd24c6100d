/*
 * Robolectric tests for DialogManager, a singleton that shows a progress dialog and two- or
 * one-button alert dialogs built from its own layouts, and recolours their texts. Each test clears
 * the static instance and fetches it again with a GameCenterActivity. Views are looked up by
 * resource names with the ixnevio_ prefix through ResourceUtils. ShadowDialog reports which
 * dialogs were shown.
 */
package com.ixnevio.gamecenter.utl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixnevio.gamecenter.GameCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {
    /**
     * Built once per test object, since JUnit makes a new instance for each test.
     */
    private final Activity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
    private DialogManager manager;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(DialogManager.class, "dialogManager", null);
        manager = DialogManager.getIntence(activity);
    }

    private TextView view(Dialog d, String id) {
        return d.findViewById(ResourceUtils.getId(activity, "ixnevio_" + id));
    }

    @Test
    public void progressShowsOnceAndClosesOnCancelOrDismiss() {
        manager.showProgress(activity, "Loading", false, true);
        // A second call while the first dialog is showing is expected to leave that dialog and its
        // message in place.
        manager.showProgress(activity, "Again", false, false);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Loading", view(d, "id_tv_loadingmsg").getText().toString());
        // The colour is a raw int, read back unchanged from the message view.
        manager.setProgressMessageColor(1);
        assertEquals(1, view(d, "id_tv_loadingmsg").getCurrentTextColor());

        d.cancel();
        // Runs the cancel's queued work on the main looper, so the manager learns the dialog is
        // gone before the next show.
        shadowOf(Looper.getMainLooper()).idle();
        manager.showProgress(activity, "Loading", false, true);
        Dialog second = ShadowDialog.getLatestDialog();
        // After a cancel, a new show is expected to make a new dialog and not reuse the old one.
        assertTrue(!d.isShowing() && second != d && second.isShowing());
        manager.dismiss();
        assertFalse(second.isShowing());
    }

    @Test
    public void alertDialogsShowTextsAndButtonsCallListeners() {
        List<String> calls = new ArrayList<>();
        manager.showDialog(activity, "Title", "Text", "Yes", v -> calls.add("yes"), "No", v -> calls.add("no"));
        Dialog d = ShadowDialog.getLatestDialog();
        // Colours set after showing are expected to apply to the dialog already open.
        manager.setDialogTitleTextColor(1);
        manager.setDialogMessageTextColor(2);
        manager.setDialogButtonTextColor(3);
        view(d, "dialog_yes_button").performClick();
        view(d, "dialog_cancel_button").performClick();
        for (String id : new String[]{"title_textview", "message_textview", "yes_button", "cancel_button"}) {
            TextView v = view(d, "dialog_" + id);
            calls.add(v.getText() + " " + v.getCurrentTextColor());
        }
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams p = d.getWindow().getAttributes();
        // Expected size: width 90% of the screen but at least 250 px, and height 30%. Example: a
        // 320 px wide screen gives max(250, 288) = 288.
        calls.add((p.width == Math.max(250, (int) (m.widthPixels * 0.9))) + " " + (p.height == (int) (m.heightPixels * 0.3)));
        assertEquals(List.of("yes", "no", "Title 1", "Text 2", "Yes 3", "No 3", "true true"), calls);

        // The one-button variant is expected to reuse the same dialog d, now without a cancel
        // button.
        manager.showDialog_yesButton(activity, "Tip", "Text", "OK", v -> calls.add("ok"));
        assertNull(view(d, "dialog_cancel_button"));
        view(d, "dialog_yes_button").performClick();
        // Index 7, because the two-button checks already filled the first seven entries.
        assertEquals("ok", calls.get(7));
        manager.dialogDismiss();
        assertFalse(d.isShowing());
    }
}
