/*
 * Robolectric tests of the song screen, each opened from an intent that TestSupport.song builds
 * from an ISRC, a Spotify id, a Deezer id and a YouTube id, in that order. The tests check which
 * link the listen button opens as the ids and lookups vary, and what the find history stores. They
 * also cover the dots menu's items and targets, the share text, and the toast shown when no app
 * handles a YouTube intent. The last test checks that back finishes the screen only after the
 * interstitial ad ends or fails to show.
 */
package com.zalvanex.canciones;

import static com.zalvanex.canciones.TestSupport.idleUntil;
import static com.zalvanex.canciones.TestSupport.nextStarted;
import static com.zalvanex.canciones.TestSupport.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.zalvanex.canciones.Activities.ArtistProfile;
import com.zalvanex.canciones.Activities.Finded;
import com.zalvanex.canciones.Constructors.History;
import com.zalvanex.canciones.Helpers.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FindedTest {

    @Before
    public void api() throws Exception {
        TestSupport.api();
    }

    private static Finded open(Intent intent) {
        // setup() runs the whole start-up, so the screen's lookups have already begun when the
        // test receives it.
        return Robolectric.buildActivity(Finded.class, intent).setup().get();
    }

    private static String opened(View view) {
        // Clicks the view and returns the data string of the intent that the click started.
        view.performClick();
        return nextStarted().getDataString();
    }

    /** Waits for the artwork, the last thing a found song shows. */
    private static View artwork(Finded screen) {
        View back = screen.findViewById(R.id.back_find);
        // The back_find background turning into a GradientDrawable is the sign this helper waits
        // on.
        idleUntil(() -> back.getBackground() instanceof GradientDrawable);
        return back;
    }

    @Test
    public void isrcLookupSavesTheFindAndShowsTheSong() {
        Finded screen = open(song("ESA012400001", "3tNocheClara", "", ""));
        View back = artwork(screen);

        // The gradient's first colour is compared with the colour expected from this song's
        // artwork.
        assertEquals(Color.rgb(200, 60, 40), ((GradientDrawable) back.getBackground()).getColors()[0]);
        assertTrue(((ImageView) screen.findViewById(R.id.find_image)).getDrawable() instanceof RoundedBitmapDrawable);
        // A new DatabaseHelper on the same application context reads what the screen saved, and
        // exactly one find is expected.
        List<History> rows = new DatabaseHelper(RuntimeEnvironment.getApplication()).getH();
        assertEquals(1, rows.size());
        assertEquals("https://i.scdn.co/image/single.png", rows.get(0).getUrlPhoto());
        assertEquals("ESA012400001", rows.get(0).getIscr());
        assertEquals("https://open.spotify.com/track/3tNocheClara", opened(screen.findViewById(R.id.listenOn_button)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.opt_artistprofile).getVisibility());
        screen.findViewById(R.id.artist_profile).performClick();
        Intent profile = nextStarted();
        assertEquals(ArtistProfile.class.getName(), profile.getComponent().getClassName());
        // The profile receives the album's id as song_spotify_id, not the track id, together with
        // the artist id and the album type.
        assertEquals("1sNocheClara", profile.getStringExtra("song_spotify_id"));
        assertEquals("4aLunaVerde", profile.getStringExtra("song_artist_id"));
        assertEquals("single", profile.getStringExtra("album_type"));
    }

    @Test
    public void isrcMatchWithoutTrackIdListensToTheAlbum() {
        Finded screen = open(song("ESA012400002", "", "", ""));
        artwork(screen);
        // No Spotify id is passed here, so the album link comes from the ISRC lookup alone.
        assertEquals("https://open.spotify.com/album/1sNocheClara", opened(screen.findViewById(R.id.listenOn_button)));
    }

    @Test
    public void noIsrcMatchFallsBackToTheTrackId() {
        Finded screen = open(song("XX0000000000", "3tSinPrisa", "", ""));
        artwork(screen);

        // The ISRC finds nothing, so the saved Spotify id is the track id taken from the intent.
        assertEquals("3tSinPrisa", new DatabaseHelper(RuntimeEnvironment.getApplication()).getH().get(0).getSpotify_id());
        assertEquals("https://open.spotify.com/track/3tSinPrisa", opened(screen.findViewById(R.id.listenOn_button)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.opt_artistprofile).getVisibility());
        // The options row stays visible while its artist profile entry is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.artist_profile).getVisibility());
    }

    @Test
    public void youtubeTakesOverWhenTheTrackLookupFailsOrNoIdIsKnown() {
        // The track's album has no artwork, which the track lookup cannot do without.
        Finded screen = open(song("", "3tMarAbierto", "", "yt123"));
        Button listen = screen.findViewById(R.id.listenOn_button);
        // Index 2 of getCompoundDrawables is the right-hand drawable, and its appearance marks the
        // button's switch to YouTube.
        idleUntil(() -> listen.getCompoundDrawables()[2] != null);
        assertEquals("http://www.youtube.com/watch?v=yt123", opened(listen));
        // A failed lookup leaves the history empty.
        assertTrue(new DatabaseHelper(RuntimeEnvironment.getApplication()).getH().isEmpty());

        // With checkActivities(true), Robolectric throws when no activity resolves an intent,
        // which sends the screen down its no-app path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        open(song("", "", "", "")).findViewById(R.id.listenOn_button).performClick();
        assertEquals("Youtube app not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dotsMenuAndShareCarryTheKnownIds() {
        Finded screen = open(song("", "3tNocheClara", "dz1", "yt1"));
        screen.findViewById(R.id.opt_dots).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        // The arrays give each item's title and the link it opens, in menu order; the web search
        // carries no data, only a query extra.
        String[] titles = {"Listen on Spotify", "Listen on Deezer", "Listen on Youtube", "Search on Web"};
        String[] opens = {"https://open.spotify.com/track/3tNocheClara", "http://www.deezer.com/track/dz1",
                "http://www.youtube.com/watch?v=yt1", null};
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle());
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
            Intent started = nextStarted();
            assertEquals(opens[i], started.getDataString());
            // The query is the title and the artist, joined by a space.
            if (opens[i] == null) assertEquals("Noche Clara Luna Verde", started.getStringExtra("query"));
        }
        screen.findViewById(R.id.opt_share).performClick();
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // Each known id adds its own link to the share text, with a blank line before each link.
        assertEquals("\n\nNoche Clara · Luna Verde"
                + "\n\nhttps://open.spotify.com/track/3tNocheClara\n\nhttp://www.deezer.com/track/dz1"
                + "\n\nhttp://www.youtube.com/watch?v=yt1", text.substring(text.indexOf('\n')));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        open(song("", "", "", "")).findViewById(R.id.opt_dots).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        // With no ids at all, the menu's first item becomes a YouTube search.
        assertEquals("Search on Youtube", popup.getMenu().getItem(0).getTitle());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertEquals("Youtube app not found", ShadowToast.getTextOfLatestToast());
    }

    /** Gives a screen an interstitial that fails to show, as the ad service may answer. */
    private static void adFailsToShow(Activity screen) throws ReflectiveOperationException {
        // Reflection replaces the private mInterstitialAd field; it is looked up on the runtime
        // class, so it works for both screens that the back test uses.
        Field ad = screen.getClass().getDeclaredField("mInterstitialAd");
        ad.setAccessible(true);
        // This anonymous ad keeps the callback the screen sets and, when shown, reports failure.
        ad.set(screen, new InterstitialAd() {
            private FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity activity) {
                // Posting the failure instead of calling it directly leaves the screen not yet
                // finishing right after the click, which the test asserts.
                new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToShowFullScreenContent(new AdError()));
            }
        });
    }

    @Test
    public void backShowsTheInterstitialThenCloses() throws Exception {
        // Each pass covers both screens, once with the ad each screen has itself and once with the
        // failing ad.
        for (boolean failsToShow : new boolean[] {false, true}) {
            Finded song = open(song("", "", "", ""));
            // The artist screen is built with no extras, since only its back button is used.
            ArtistProfile artist = Robolectric.buildActivity(ArtistProfile.class).setup().get();
            for (Activity screen : new Activity[] {song, artist}) {
                if (failsToShow) adFailsToShow(screen);
                screen.findViewById(R.id.opt_back).performClick();
                // Back does not finish the screen at once; finishing follows later on the main
                // looper, after the ad's callback.
                assertFalse(screen.isFinishing());
                idleUntil(screen::isFinishing);
            }
        }
    }
}
