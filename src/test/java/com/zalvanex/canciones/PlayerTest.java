/*
 * Robolectric tests of the shared player through the rows that use it: track previews on the
 * artist screen's album tab and recording files on the recordings screen. Each source's duration
 * is registered with ShadowMediaPlayer before it is played. The main looper's clock is advanced by
 * hand, so progress polls and completion happen at known times. After each test, TestSupport
 * removes the recording files.
 */
package com.zalvanex.canciones;

import static com.zalvanex.canciones.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalvanex.canciones.Activities.ArtistProfile;
import com.zalvanex.canciones.Activities.Recordings;
import com.zalvanex.canciones.Class.AdapterSong;
import com.zalvanex.canciones.Class.AdapterSongOffline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * This shadow advances the main looper's clock by exact amounts.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());

    @Before
    public void api() throws Exception {
        TestSupport.api();
    }

    @After
    public void removeRecordings() {
        TestSupport.removeRecordings();
    }

    /** The media framework is the host's: this gives it a source's duration. */
    private static void media(String source, int durationMs) {
        // The second MediaInfo argument is the preparation delay, here 0 ms, so preparation
        // completes on the next looper turn.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    @Test
    public void oneTrackRowPlaysAtATimeAndResets() {
        media("https://p.scdn.co/mp3-preview/noche-clara", 2000);
        media("https://p.scdn.co/mp3-preview/sin-prisa", 3000);
        ArtistProfile screen = ArtistProfileTest.open("4aLunaVerde", "single");
        View album = ArtistProfileTest.tab(screen, 0);
        AdapterSong.ViewHolder first = ArtistProfileTest.row(album, 0), second = ArtistProfileTest.row(album, 1);

        first.playPause.performClick();
        idleUntil(() -> first.seek.getVisibility() == View.VISIBLE);
        assertEquals(2000, first.seek.getMax());
        assertEquals(View.GONE, first.progressTrack.getVisibility());
        main.idleFor(Duration.ofMillis(500));
        // Polls at 0, 200 and 400 ms fall within 500 ms of playback, so the last value set is at
        // least 400.
        assertTrue(first.seek.getProgress() >= 400);

        second.playPause.performClick();
        // Starting the second row releases the first player at once, and the first row's reset
        // hides its seek bar synchronously.
        assertEquals(View.GONE, first.seek.getVisibility());
        idleUntil(() -> second.seek.getVisibility() == View.VISIBLE);
        // 3100 ms covers the 3000 ms preview, so completion runs Remove and resets the second row.
        main.idleFor(Duration.ofMillis(3100));
        assertEquals(View.GONE, second.seek.getVisibility());
        assertTrue(second.playPause.isClickable());

        first.playPause.performClick();
        idleUntil(() -> first.seek.getVisibility() == View.VISIBLE);
        ((ViewPager) screen.findViewById(R.id.masterViewPager)).setCurrentItem(1);
        // Switching the pager to the artist tab resets the playing album row at once.
        assertEquals(View.GONE, first.seek.getVisibility());
        assertTrue(first.playPause.isClickable());
    }

    @Test
    public void aRecordingRowPlaysItsFile() throws Exception {
        // Each of the three recording files from TestSupport is registered as 1000 ms long.
        for (int i = 1; i <= 3; i++) media(TestSupport.recording(i * 60_000).getPath(), 1000);
        Recordings screen = RecordingsTest.open();
        AdapterSongOffline.ViewHolder row = RecordingsTest.row(screen, 0), second = RecordingsTest.row(screen, 1);

        row.playPause.performClick();
        idleUntil(() -> row.seek.getVisibility() == View.VISIBLE);
        assertEquals(1000, row.seek.getMax());
        // 1100 ms passes the 1000 ms length, so completion resets the row.
        main.idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, row.seek.getVisibility());
        assertTrue(row.playPause.isClickable());

        // Deleting a row above the playing one stops it, since the playing row's position shifts.
        second.playPause.performClick();
        idleUntil(() -> second.seek.getVisibility() == View.VISIBLE);
        // The delete goes through the menu of row 0, which sits above the playing row 1.
        row.dotsOption.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete));
        assertEquals(View.GONE, second.seek.getVisibility());
        assertTrue(second.playPause.isClickable());

        // A playing row that the list reuses for another recording, as on scrolling, loses its look.
        AdapterSongOffline.ViewHolder first = RecordingsTest.row(screen, 0);
        // The first holder is looked up again after the delete, since the list changed.
        first.playPause.performClick();
        idleUntil(() -> first.seek.getVisibility() == View.VISIBLE);
        ((AdapterSongOffline) ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter()).bindViewHolder(first, 1);
        // The rebind hides the seek bar and makes the button clickable again on the holder that
        // was playing.
        assertEquals(View.GONE, first.seek.getVisibility());
        assertTrue(first.playPause.isClickable());
    }
}
