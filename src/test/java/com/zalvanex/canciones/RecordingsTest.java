/*
 * Robolectric tests for the recordings screen. Each test writes empty .m4a files named by epoch
 * milliseconds through TestSupport.recording, then builds a fresh Recordings activity with open()
 * and reads its counter and list rows through the helpers below. The @After step deletes those
 * files and folders, so every test starts with no recordings.
 */
package com.zalvanex.canciones;

import static com.zalvanex.canciones.TestSupport.nextStarted;
import static com.zalvanex.canciones.TestSupport.recording;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvanex.canciones.Activities.Recordings;
import com.zalvanex.canciones.Class.AdapterSongOffline;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    @After
    public void removeRecordings() {
        // Without this cleanup, files left by one test would raise the "0 Audio Files" and row
        // counts that the next test asserts.
        TestSupport.removeRecordings();
    }

    static Recordings open() {
        // setup() runs create, start and resume, so the list and counter are filled before the
        // activity is returned.
        return Robolectric.buildActivity(Recordings.class).setup().get();
    }

    private static String count(Recordings screen) {
        return TestSupport.text(screen.findViewById(android.R.id.content), R.id.txAudioCount);
    }

    static AdapterSongOffline.ViewHolder row(Recordings screen, int position) {
        // TestSupport.holder idles the main looper until the row at this position is laid out, and
        // fails after ten seconds if it never appears.
        return (AdapterSongOffline.ViewHolder) TestSupport.holder(screen.findViewById(android.R.id.content), position);
    }

    @Test
    public void listsEachAudioFileWithTheTimeInItsName() throws Exception {
        // The first open runs before the folder exists and the second after mkdirs leaves it
        // empty, so both a missing and an empty folder are checked to show zero.
        assertEquals("0 Audio Files", count(open()));
        TestSupport.RECORDINGS.mkdirs();
        assertEquals("0 Audio Files", count(open()));

        // These files are named for now minus 180000 ms and now minus 7200000 ms, which the screen
        // should show as "3 minutes ago" and "2 hours ago".
        recording(3 * 60_000);
        recording(2 * 3600_000);
        Recordings screen = open();
        assertEquals("2 Audio Files", count(screen));
        assertEquals("Audio file #2", row(screen, 0).txTitle.getText().toString());
        assertEquals("Audio file #1", row(screen, 1).txTitle.getText().toString());
        // A TreeSet ignores row order, so this checks only that both relative times appear, not
        // which row shows which.
        Set<String> times = new TreeSet<>();
        for (int i = 0; i < 2; i++) times.add(row(screen, i).txDate.getText().toString());
        assertEquals(Set.of("3 minutes ago", "2 hours ago"), times);
    }

    @Test
    public void rowMenuSharesThenDeletesTheFile() throws Exception {
        // Two files are made, so after the delete exactly one should remain in the adapter and the
        // counter.
        recording(60_000);
        recording(120_000);
        Recordings screen = open();

        // Clicking the dots opens a PopupMenu, and its item listener is called directly instead of
        // tapping a menu item.
        row(screen, 0).dotsOption.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.share));
        // The started activity wraps the share intent in EXTRA_INTENT, so the share intent itself
        // is read from there.
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", shared.getType());
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File file;
        // Querying the content URI returns its DISPLAY_NAME, and joining that to RECORDINGS maps
        // the shared stream back to a real file on disk.
        try (Cursor provided = screen.getContentResolver().query(stream, null, null, null, null)) {
            assertTrue(provided.moveToFirst());
            file = new File(TestSupport.RECORDINGS, provided.getString(provided.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
        }
        assertTrue(file.exists());

        // The same popup is reused, so the delete acts on the row whose file was just shared.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete));
        assertFalse(file.exists());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("1 Audio Files", count(screen));
        assertEquals("Item removed.", ShadowToast.getTextOfLatestToast());
    }
}
