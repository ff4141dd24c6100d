package com.ixnevio.gamecenter;

import android.app.Activity;
import android.content.Intent;

import com.ixnevio.audiomp3.AudioUtl;

/**
 * The game's host activity, opened by every notification. It hands the permission and activity
 * results on to AudioUtl, as AudioUtl requires of its host.
 */
public class GameCenterActivity extends Activity {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AudioUtl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AudioUtl.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
