/*
 * Robolectric tests of the artist screen, run after the API setup in TestSupport.api. Helpers open
 * the screen with the extras the song screen sends, reach its two tab fragments through the
 * pager's adapter, and wait for content that loads asynchronously. The tests check tab titles and
 * fragment types, the empty biography for an unknown artist, marquee titles that follow the app
 * bar, and the album and artist tabs' lists, menus, links and share text.
 */
package com.zalvanex.canciones;

import static com.zalvanex.canciones.TestSupport.idleUntil;
import static com.zalvanex.canciones.TestSupport.nextStarted;
import static com.zalvanex.canciones.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.zalvanex.canciones.Activities.ArtistProfile;
import com.zalvanex.canciones.Class.AdapterSong;
import com.zalvanex.canciones.Class.ViewPagerAdapter;
import com.zalvanex.canciones.Fragments.Fragment_Album;
import com.zalvanex.canciones.Fragments.Fragment_Artist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ArtistProfileTest {

    @Before
    public void api() throws Exception {
        TestSupport.api();
    }

    /** The artist screen as the song screen opens it, once its tabs are there. */
    static ArtistProfile open(String artistId, String albumType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArtistProfile.class)
                .putExtra("song_name", "Noche Clara").putExtra("song_artist", "Luna Verde")
                .putExtra("song_artist_id", artistId).putExtra("song_spotify_id", "1sNocheClara")
                .putExtra("album_type", albumType);
        // setup() drives the activity through create, start, resume and a visible window, so its
        // views exist before the lookups below.
        ArtistProfile screen = Robolectric.buildActivity(ArtistProfile.class, intent).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // The tabs are not all there when setup returns, so the main looper is idled until the
        // layout holds both of them.
        idleUntil(() -> tabs.getTabCount() == 2);
        return screen;
    }

    static Fragment fragment(ArtistProfile screen, int position) {
        // Going through the ViewPagerAdapter yields the very fragment instance the pager shows, in
        // AddFragment order.
        return ((ViewPagerAdapter) ((ViewPager) screen.findViewById(R.id.masterViewPager)).getAdapter()).getItem(position);
    }

    /** A tab's view, once its track list has arrived. */
    static View tab(ArtistProfile screen, int position) {
        View view = fragment(screen, position).getView();
        // The listen button's visibility is the readiness signal this helper waits on.
        idleUntil(() -> view.findViewById(R.id.listenOnBtn).getVisibility() == View.VISIBLE);
        return view;
    }

    static AdapterSong.ViewHolder row(View tab, int position) {
        // Both tabs list their rows through AdapterSong, so this cast holds for either tab.
        return (AdapterSong.ViewHolder) TestSupport.holder(tab, position);
    }

    @Test
    public void headerAndTabsComeFromTheArtist() {
        ArtistProfile screen = open("4aLunaVerde", "single");
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // The first tab's title is the album_type extra in upper case, here single becomes SINGLE,
        // and the second tab is always ARTIST.
        assertEquals("SINGLE", tabs.getTabAt(0).getText());
        assertEquals("ARTIST", tabs.getTabAt(1).getText());
        assertTrue(fragment(screen, 0) instanceof Fragment_Album);
        assertTrue(fragment(screen, 1) instanceof Fragment_Artist);
        ImageView image = screen.findViewById(R.id.imageViewHolder);
        // The header image arrives asynchronously, so the test waits for its drawable before it
        // reads the artist tab.
        idleUntil(() -> image.getDrawable() != null);
        assertEquals("Luna Verde", text(tab(screen, 1), R.id.title));

        // A second screen opened with album_type album shows that the first tab's title follows
        // the extra.
        tabs = open("4aLunaVerde", "album").findViewById(R.id.tabLayout);
        assertEquals("ALBUM", tabs.getTabAt(0).getText());
    }

    @Test
    public void anUnknownArtistStillGetsBothTabsWithoutABiography() {
        ArtistProfile screen = open("unknown", "single");
        View artist = fragment(screen, 1).getView();
        // No view marks the end of a failed lookup, so the test idles a fixed second instead of
        // waiting on a condition.
        TestSupport.idleFor(1000);
        assertEquals("", text(artist, R.id.title));
        assertEquals(View.GONE, artist.findViewById(R.id.show_more).getVisibility());
        assertEquals(View.GONE, artist.findViewById(R.id.topTracksTitle).getVisibility());
    }

    @Test
    public void collapsingTheAppBarStopsTheMarqueeTitles() {
        ArtistProfile screen = open("4aLunaVerde", "single");
        AppBarLayout appBar = screen.findViewById(R.id.appbar);
        TextView title = screen.findViewById(R.id.txt_songName);
        TextView artist = screen.findViewById(R.id.txt_songArtist);
        // Collapsing without animation moves the offset straight to the whole scroll range, the
        // COLLAPSED case of the app bar listener.
        appBar.setExpanded(false, false);
        // A TextView's marquee scrolls only while the view is selected, so selection is what the
        // test observes.
        idleUntil(() -> !title.isSelected());
        assertFalse(artist.isSelected());
        appBar.setExpanded(true, false);
        idleUntil(title::isSelected);
        assertTrue(artist.isSelected());
    }

    @Test
    public void albumTabListsTheAlbumAndItsTrackMenus() {
        View album = tab(open("4aLunaVerde", "single"), 0);
        assertEquals("Noche Clara", text(album, R.id.title));
        assertEquals("2024-05-10", text(album, R.id.releaseDate));
        assertEquals(3, ((RecyclerView) album.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Row 1 is Sin Prisa, whose artists are joined with a spaced middle dot.
        assertEquals("Luna Verde · Rio Sur", row(album, 1).txArtist.getText().toString());
        assertEquals(View.VISIBLE, row(album, 1).playPause.getVisibility());
        // Row 2 has no preview, so its button is INVISIBLE and keeps its space, rather than being
        // GONE.
        assertEquals(View.INVISIBLE, row(album, 2).playPause.getVisibility());
        // Reused for a track with a preview, as on scrolling, the row shows its play button again.
        ((AdapterSong) ((RecyclerView) album.findViewById(R.id.recycler_view)).getAdapter()).bindViewHolder(row(album, 2), 1);
        assertEquals(View.VISIBLE, row(album, 2).playPause.getVisibility());
        album.findViewById(R.id.listenOnBtn).performClick();
        // nextStarted gives the next intent the screen started; its data is the album link built
        // from the song_spotify_id extra.
        assertEquals("https://open.spotify.com/album/1sNocheClara", nextStarted().getDataString());

        row(album, 1).dotsOption.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is never drawn here, so its click listener is called directly with the menu
        // item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.listen_on_spotify));
        assertEquals("https://open.spotify.com/track/3tSinPrisa", nextStarted().getDataString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.share));
        Intent shared = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // Only the text from the first newline on is compared, so whatever precedes that line is
        // not checked.
        assertEquals("\nSin Prisa · Luna Verde · Rio Sur\n"
                + "https://open.spotify.com/track/3tSinPrisa", text.substring(text.indexOf('\n')));
    }

    @Test
    public void artistTabShowsTheBiographyAndTopTracks() {
        View artist = tab(open("4aLunaVerde", "single"), 1);
        View bio = artist.findViewById(R.id.bio), full = artist.findViewById(R.id.read_more_lastfm);
        // read_more_lastfm is awaited so that the biography text is in place before it is
        // compared.
        idleUntil(() -> full.getVisibility() == View.VISIBLE);
        assertEquals("Luna Verde is a duo from Madrid that plays slow songs. \n\nRead more on Last.fm. User-contributed "
                + "text is available under the Creative Commons By-SA License; additional terms may apply.", text(artist, R.id.bio));
        // Each click on show_more swaps which of bio and read_more_lastfm is visible and which is
        // GONE.
        artist.findViewById(R.id.show_more).performClick();
        assertEquals(View.VISIBLE, bio.getVisibility());
        assertEquals(View.GONE, full.getVisibility());
        artist.findViewById(R.id.show_more).performClick();
        assertEquals(View.GONE, bio.getVisibility());
        assertEquals(View.VISIBLE, full.getVisibility());

        assertEquals(View.VISIBLE, artist.findViewById(R.id.topTracksTitle).getVisibility());
        assertEquals("Noche Clara", row(artist, 0).txTitle.getText().toString());
        assertEquals(3, ((RecyclerView) artist.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // The artist tab's listen button opens the artist link built from song_artist_id.
        artist.findViewById(R.id.listenOnBtn).performClick();
        assertEquals("https://open.spotify.com/artist/4aLunaVerde", nextStarted().getDataString());
    }
}
