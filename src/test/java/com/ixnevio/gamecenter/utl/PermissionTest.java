/*
 * Robolectric tests for three permission helpers: PermissionUtl, OBBPermissionUtl and the
 * SinglePermissionRequest singleton. Each test plays the system's part by hand: it reads the
 * activity's last permission request, feeds results back into the helper's
 * onRequestPermissionsResult or onActivityResult, sets whether a rationale should show, and clicks
 * buttons on the latest alert dialog. Callbacks append "accept code" or "reject step code" to a
 * list. The whole list is compared, so the order and count of calls are checked as well.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.ixnevio.gamecenter.GameCenterActivity;
import com.ixnevio.obb.OBBPermissionUtl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String[] AUDIO = {RECORD_AUDIO};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};
    private final List<String> answers = new ArrayList<>();
    private Activity activity;

    private final PermissionUtl.PermissionCallBack callBack = new PermissionUtl.PermissionCallBack() {
        public void accept(int requestCode) { answers.add("accept " + requestCode); }
        public void reject(int step, int requestCode) { answers.add("reject " + step + " " + requestCode); }
    };

    @Before
    public void start() {
        activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
    }

    /**
     * Sets what shouldShowRequestPermissionRationale returns for the microphone. The helpers are
     * expected to pick their reject step from it.
     */
    private void rationale(boolean show) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, show);
    }

    private void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Button handlers may post work to the main looper, so it is idled before any results are
        // checked.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void requestsPermissionAndAcceptsTheSystemsYes() {
        PermissionUtl.requestAllPermissions(activity, AUDIO, 7, "need mic", callBack);
        assertArrayEquals(AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A granted result for the same code is expected to give one accept with that code.
        PermissionUtl.onRequestPermissionsResult(activity, 7, AUDIO, GRANTED, callBack);
        assertEquals("[accept 7]", answers.toString());
    }

    @Test
    public void permissionRejectSteps() {
        PermissionUtl.requestAllPermissions(activity, AUDIO, 7, "need mic", callBack);
        // The first denial, with no rationale set, is expected to give step 1002. With rationale
        // set to true, the second denial shows "need mic" in a dialog, and cancelling that dialog
        // gives step 1001.
        PermissionUtl.onRequestPermissionsResult(activity, 7, AUDIO, DENIED, callBack);
        rationale(true);
        PermissionUtl.onRequestPermissionsResult(activity, 7, AUDIO, DENIED, callBack);
        assertEquals("need mic", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[reject 1002 7, reject 1001 7]", answers.toString());

        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        // resultCode 0 is RESULT_CANCELED, yet the permission now held is expected to lead to an
        // accept.
        PermissionUtl.onActivityResult(activity, 7, 0, null, callBack);
        assertEquals("accept 7", answers.get(2));
    }

    @Test
    public void obbPermissionSteps() {
        OBBPermissionUtl.PermissionCallBack back = new OBBPermissionUtl.PermissionCallBack() {
            public void accept(int requestCode) { answers.add("accept " + requestCode); }
            public void reject(int step, int requestCode) { answers.add("reject " + step + " " + requestCode); }
        };
        rationale(true);
        // With a rationale to show, checkPermission opens a dialog first. Its positive button
        // sends the system request with code 3.
        OBBPermissionUtl.checkPermission(activity, RECORD_AUDIO, 3, "obb", back);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        rationale(false);
        // A denial without a rationale is expected to give step 1002. Once the permission is
        // granted, checkPermission accepts at once with no dialog.
        OBBPermissionUtl.onRequestPermissionsResult(activity, 3, AUDIO, DENIED, back);
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        OBBPermissionUtl.checkPermission(activity, RECORD_AUDIO, 3, "obb", back);
        assertEquals("[reject 1002 3, accept 3]", answers.toString());
    }

    @Test
    public void singlePermissionGoesToSettingsAfterFinalNo() {
        // Clears the static instance, so getInstance binds this activity and this callback.
        ReflectionHelpers.setStaticField(SinglePermissionRequest.class, "singleInstance", null);
        SinglePermissionRequest request = SinglePermissionRequest.getInstance(activity, new SinglePermissionRequest.PermissionCallBack() {
            public void accept(boolean isFromSetting) { answers.add("accept " + isFromSetting); }
            public void reject(int state, int code) { answers.add("reject " + state + " " + code); }
        });
        request.request(9, RECORD_AUDIO);
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
        request.onRequestPermissionsResult(9, AUDIO, DENIED);
        // After a denial, the dialog's positive button is expected to open the app's details
        // settings page for a result.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        request.onActivityResult(9, 0, null);
        request.onRequestPermissionsResult(9, AUDIO, GRANTED);
        // Two accepts are expected, one for each result call, with flags false and then true.
        assertEquals("[accept false, accept true]", answers.toString());

        // the activity is made again, e.g. on rotation: the new one asks and gets the answer
        Activity recreated = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        // The static field is not cleared here, so getInstance is expected to rebind the existing
        // singleton to the new activity and the new callback.
        request = SinglePermissionRequest.getInstance(recreated, new SinglePermissionRequest.PermissionCallBack() {
            public void accept(boolean isFromSetting) { answers.add("new accept " + isFromSetting); }
            public void reject(int state, int code) { answers.add("new reject " + state + " " + code); }
        });
        request.request(10, CAMERA);
        assertEquals(10, shadowOf(recreated).getLastRequestedPermission().requestCode);
        request.onRequestPermissionsResult(10, new String[]{CAMERA}, GRANTED);
        // The old callback gets nothing more; only the new one answers.
        assertEquals("[accept false, accept true, new accept true]", answers.toString());
    }
}
