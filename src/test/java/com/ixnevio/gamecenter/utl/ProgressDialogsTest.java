/*
 * Robolectric tests that open the download and OBB progress dialogs on a GameCenterActivity and
 * read the progress bar and percent label, found by resource name, for a given progress and
 * maximum. The shown helper idles the main looper first, so updates posted to the UI thread reach
 * the views before they are read.
 */
package com.ixnevio.gamecenter.utl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnevio.gamecenter.GameCenterActivity;
import com.ixnevio.obb.IxnevioOBBProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogsTest {
    private final Activity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();

    private <T extends View> T view(Dialog d, String id) {
        return d.findViewById(ResourceUtils.getId(activity, id));
    }

    private String shown(Dialog d) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((ProgressBar) view(d, "ixnevio_progress")).getProgress() + ":" + ((TextView) view(d, "ixnevio_progress_percent")).getText();
    }

    @Test
    public void downloadDialogShowsPercentAndCancelButton() {
        IxnevioCustomProgressDialog d = IxnevioCustomProgressDialog.createDialog(activity);
        d.show();
        d.setProgressMax(200);
        d.setProgress(50);
        // 50 of a maximum of 200 is 25%. The expected label has no space before 25 but one before
        // 0 below, so the label's exact spacing is part of the check.
        assertEquals("50:downloading25%", shown(d));
        d.setProgress(0);
        assertEquals("0:downloading 0%", shown(d));

        TextView close = view(d, "ixnevio_progress_closeBt");
        // The button starts hidden; the assert below expects setCacelButton to show it, set its
        // text and wire the click.
        assertEquals(View.GONE, close.getVisibility());
        boolean[] clicked = {false};
        d.setCacelButton("Stop", v -> clicked[0] = true);
        close.performClick();
        assertTrue(close.isShown() && clicked[0] && close.getText().toString().equals("Stop"));
    }

    @Test
    public void obbDialogShowsPercentAndTheSizeGiven() {
        IxnevioOBBProgressDialog d = IxnevioOBBProgressDialog.createDialog(activity);
        d.show();
        d.setProgressMax(200);
        d.setTotalSizeMB("120MB");
        d.setProgress(50);
        assertEquals("50:loadobb... 25% 120MB", shown(d));
        d.setProgress(0);
        // At zero progress the OBB label is expected to drop both the percent and the size,
        // leaving the prefix and one space.
        assertEquals("0:loadobb... ", shown(d));
    }
}
