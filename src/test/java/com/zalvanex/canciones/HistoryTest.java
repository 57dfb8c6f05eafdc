/*
 * Robolectric tests of the history list and of TimeAgo. Rows are written directly through
 * DatabaseHelper, with find dates from ago, and the history screen is built on top of them. The
 * tests check the rows, the count label and the relative times. One test reopens the song screen
 * from a row and checks that doing so adds no second history row.
 */
package com.zalvanex.canciones;

import static com.zalvanex.canciones.TestSupport.idleUntil;
import static com.zalvanex.canciones.TestSupport.nextStarted;
import static com.zalvanex.canciones.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.zalvanex.canciones.Activities.Finded;
import com.zalvanex.canciones.Activities.FindedHistory;
import com.zalvanex.canciones.Helpers.DatabaseHelper;
import com.zalvanex.canciones.Helpers.TimeAgo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /** A find date as the song screen writes it, some seconds ago. */
    private static String ago(long seconds) {
        // This uses the same pattern and default locale that TimeAgo.covertTimeToText parses, so
        // the round trip keeps the time to the second.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    private static View row(FindedHistory screen, int position) {
        // TestSupport.holder searches under the content view, and itemView is the whole row.
        return TestSupport.holder(screen.findViewById(android.R.id.content), position).itemView;
    }

    @Test
    public void listsTheFindsNewestFirst() {
        db.addToHistory("https://i.scdn.co/image/single.png", "ESA012400002", "Sin Prisa", "Luna Verde · Rio Sur",
                "3tSinPrisa", "", "", ago(2 * 3600));
        // This row is inserted second, so it has the higher ID and heads the list.
        db.addToHistory("https://i.scdn.co/image/single.png", "ESA012400001", "Noche Clara", "Luna Verde",
                "3tNocheClara", "", "", ago(5 * 60));
        FindedHistory screen = Robolectric.buildActivity(FindedHistory.class).setup().get();

        // The count label shows the number of rows followed by Songs.
        assertEquals("2 Songs", text(screen.findViewById(android.R.id.content), R.id.txBeatCount));
        View newest = row(screen, 0), oldest = row(screen, 1);
        assertEquals("Noche Clara", text(newest, R.id.textSongName));
        assertEquals("Luna Verde", text(newest, R.id.textSongArtist));
        // Five minutes is 300 s, which is at least 60 and under 3600, so ago divides by 60 and
        // gets 5 minutes.
        assertEquals("5 minutes ago", text(newest, R.id.txtTrackedTime));
        assertEquals("Sin Prisa", text(oldest, R.id.textSongName));
        // 7200 s falls in the hour band: 7200 / 3600 = 2 hours.
        assertEquals("2 hours ago", text(oldest, R.id.txtTrackedTime));
    }

    @Test
    public void tappingARowReopensTheSongWithoutASecondFind() throws Exception {
        // Only this test calls the API setup, since the artwork and the song screen's lookups need
        // it.
        TestSupport.api();
        db.addToHistory("https://i.scdn.co/image/single.png", "ESA012400001", "Noche Clara", "Luna Verde",
                "3tNocheClara", "dz1", "", ago(60));
        View row = row(Robolectric.buildActivity(FindedHistory.class).setup().get(), 0);
        ImageView artwork = row.findViewById(R.id.imageList);
        idleUntil(() -> artwork.getDrawable() != null);

        row.performClick();
        Intent intent = nextStarted();
        assertEquals(Finded.class.getName(), intent.getComponent().getClassName());
        // Already marks a reopened find, and the final size check shows that the song screen then
        // saves nothing new.
        assertTrue(intent.getBooleanExtra("Already", false));
        assertEquals("ESA012400001", intent.getStringExtra("ISCR"));
        assertEquals("3tNocheClara", intent.getStringExtra("Spotify_ID"));
        assertEquals("dz1", intent.getStringExtra("Deezer_ID"));
        View back = Robolectric.buildActivity(Finded.class, intent).setup().get().findViewById(R.id.back_find);
        idleUntil(() -> back.getBackground() instanceof GradientDrawable);
        assertEquals(1, db.getH().size());
    }

    @Test
    public void timeAgoTellsTheLargestWholeUnit() {
        TimeAgo timeAgo = new TimeAgo();
        // (59,500 ms plus the time before ago runs) / 1000 floors to 59 as long as less than half
        // a second passes, so the result stays in seconds.
        assertEquals("59 seconds ago", timeAgo.covertTimeToText2((System.currentTimeMillis() - 59_500) + ".m4a"));
        assertEquals("1 minute ago", timeAgo.covertTimeToText(ago(60)));
        // 3,599,500 ms floors to 3599 s, just under an hour, and 3599 / 60 = 59 minutes.
        assertEquals("59 minutes ago", timeAgo.covertTimeToText2((System.currentTimeMillis() - 3_599_500) + ".m4a"));
        assertEquals("1 hour ago", timeAgo.covertTimeToText(ago(3600)));
        // 86,399,500 ms gives 86,399 s, just under a day, and 86399 / 3600 = 23 hours.
        assertEquals("23 hours ago", timeAgo.covertTimeToText2((System.currentTimeMillis() - 86_399_500) + ".m4a"));
        // Exactly 86,400 s is the boundary and already counts as 1 day, with no plural s.
        assertEquals("1 day ago", timeAgo.covertTimeToText(ago(86_400)));
        assertEquals("3 days ago", timeAgo.covertTimeToText(ago(3 * 86_400)));
        // Text that does not match the pattern throws ParseException, which gives an empty string.
        assertEquals("", timeAgo.covertTimeToText("yesterday"));
    }
}
