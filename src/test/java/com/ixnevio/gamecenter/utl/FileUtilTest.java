/*
 * Robolectric tests for file helpers spread across FileUtil, UpdateAppUtl, ZipUtl and IXNEVIO_MD5,
 * working in a JUnit temporary folder that is removed after each test. They cover writing and
 * reading version files, copying, downloading through a file: URL, deleting, version-string
 * comparison, a network-error dialog that finishes the activity, and unzipping, including the
 * refusal of bad archives.
 */
package com.ixnevio.gamecenter.utl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixnevio.gamecenter.GameCenterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesCopiesDownloadsAndDeletes() throws Exception {
        String root = tmp.getRoot().getPath();
        // readSaveVer is expected to return only the first line.
        FileUtil.writeSaveVer(root + "/a/ver.txt", "1.2.3\nrest");
        assertEquals("1.2.3", FileUtil.readSaveVer(root + "/a/ver.txt"));
        FileUtil.writeSaveUpdata(root + "/a/up.txt", "1");
        // 10 is the whole text, 5 + 1 + 4 characters, so writeSaveVer adds nothing such as a
        // trailing newline.
        assertEquals(10, FileUtil.getFileSizes(new File(root + "/a/ver.txt")));
        assertTrue(FileUtil.copyDirectory(root + "/a", root + "/b", false));
        // The target folder c does not exist yet, so copyFile is expected to create it.
        assertTrue(UpdateAppUtl.copyFile(root + "/b/up.txt", root + "/c/up.txt", true));
        assertEquals("1", UpdateAppUtl.readSaveVer(root + "/c/up.txt"));
        Activity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        // A file: URI lets downfile go through URL handling with no network.
        String url = new File(root + "/b/ver.txt").toURI().toString();
        assertTrue(UpdateAppUtl.downfile(activity, url, root + "/d/ver.txt"));
        assertEquals("1.2.3", FileUtil.readSaveVer(root + "/d/ver.txt"));
        FileUtil.deleteDirectory(root + "/b");
        assertFalse(new File(root + "/b").exists());
        // The callback form reports success through its argument.
        FileUtil.deleteDirectory(root + "/a", success -> assertTrue(success));
        assertFalse(new File(root + "/a").exists());
        // A missing source is expected to give false, not throw.
        assertFalse(FileUtil.copyFile(root + "/a/none", root + "/e", false));
        assertFalse(FileUtil.copyDirectory(root + "/c", root + "/d", false));
    }

    @Test
    public void compareVersionRules() {
        assertEquals(0, FileUtil.compareVersion("1.2.0", "1.2"));
        // Parts compare as numbers, so 10 beats 9, even though "1.10" sorts before "1.9" as text.
        assertEquals(1, FileUtil.compareVersion("1.10", "1.9"));
        assertEquals(-1, FileUtil.compareVersion("1.2", "1.2.1"));
        // Non-numeric parts still compare, here a before b.
        assertEquals(-1, FileUtil.compareVersion("1.a", "1.b"));
        assertEquals(0, UpdateAppUtl.compareVersion("2.0.0", "2"));
        assertEquals(1, UpdateAppUtl.compareVersion("2.1", "2.0.9"));
        assertEquals(-1, UpdateAppUtl.compareVersion("2", "2.0.1"));
        assertEquals(1, UpdateAppUtl.compareVersion("x", "a"));
        // A trailing non-numeric part is expected to count as higher in both helpers, here and in
        // the last check.
        assertEquals(-1, UpdateAppUtl.compareVersion("2.1", "2.1.beta"));
        assertEquals(1, FileUtil.compareVersion("1.2.beta", "1.2"));
    }

    @Test
    public void networkErrorDialogFinishesTheGame() {
        Activity activity = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        FileUtil.networkError(activity, "no network", null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tip", shadowOf(dialog).getTitle().toString());
        assertEquals("no network", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's handling reaches the activity through the main looper, so the looper is
        // idled before the finish check.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // A fresh activity, because the first one is already finishing.
        Activity second = Robolectric.buildActivity(GameCenterActivity.class).setup().get();
        UpdateAppUtl.networkError(second, "offline", null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(second.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    /**
     * Each entry holds its own name as content, so a read-back shows which entry landed where. The
     * zip's file name includes the entry count, which keeps names apart within a test.
     */
    private File zip(String... names) throws Exception {
        File zip = tmp.newFile("z" + names.length + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void unzipsIntoTheFolder() throws Exception {
        String out = tmp.getRoot() + "/out";
        // "d/" is a folder entry; the other two are files, one of them nested.
        assertTrue(ZipUtl.unZip(zip("d/", "d/a.txt", "b.txt").getPath(), out));
        assertEquals("d/a.txt", FileUtil.readSaveVer(out + "/d/a.txt"));
        assertEquals("b.txt", FileUtil.readSaveVer(out + "/b.txt"));
    }

    @Test
    public void unzipRefusesUnsafeEmptyAndOtherFiles() throws Exception {
        String out = tmp.getRoot() + "/out";
        // An entry that climbs out with ".." is refused, and nothing is written above the output
        // folder.
        assertFalse(ZipUtl.unZip(zip("../evil.txt").getPath(), out));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertFalse(ZipUtl.unZip(zip("d/", "d/a", "d/a/b/").getPath(), out)); // d/a/b/ can't be made under the file d/a
        // An archive with no entries counts as a failure.
        assertFalse(ZipUtl.unZip(zip().getPath(), out));
        // An empty file is not a zip, so it is refused.
        assertFalse(ZipUtl.unZip(tmp.newFile("a.rar").getPath(), out));
    }

    @Test
    public void md5IsLowercaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", IXNEVIO_MD5.md5("abc"));
    }
}
