/*
 * Checks SharePreferenceUtl round trips on the Robolectric application. A first-install string
 * comes back and is gone after clear. showFirstDialog follows a boolean that putValue sets and
 * removeKey drops. The separate number reads 0 until putNUMValue and again after clearNum.
 */
package com.ixnevio.notification;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SharePreferenceUtlTest {
    @Test
    public void storesAndReadsValues() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(SharePreferenceUtl.getFirstInstallValue(app, "first"));
        SharePreferenceUtl.putFirstInstallValue(app, "first", "1.2.3");
        assertEquals("1.2.3", SharePreferenceUtl.getFirstInstallValue(app, "first"));
        assertFalse(SharePreferenceUtl.showFirstDialog(app, "shown"));
        SharePreferenceUtl.putValue(app, "shown", true);
        assertTrue(SharePreferenceUtl.showFirstDialog(app, "shown"));
        SharePreferenceUtl.removeKey(app, "shown");
        assertFalse(SharePreferenceUtl.showFirstDialog(app, "shown"));
        // clear is expected to remove the first-install value too, so it reaches the same store
        // that putFirstInstallValue writes.
        SharePreferenceUtl.clear(app);
        assertNull(SharePreferenceUtl.getFirstInstallValue(app, "first"));

        assertEquals(0, SharePreferenceUtl.getNUMValue(app));
        SharePreferenceUtl.putNUMValue(app, 3);
        assertEquals(3, SharePreferenceUtl.getNUMValue(app));
        SharePreferenceUtl.clearNum(app);
        assertEquals(0, SharePreferenceUtl.getNUMValue(app));
    }
}
