/*
 * Shows one recognized song. Title, artist and service ids arrive as intent extras, and onCreate
 * chooses a lookup: an ISRC search, a direct Spotify track lookup, or YouTube only. The Volley
 * callbacks fill the artist-profile intent with album and artist data and record the song in
 * history unless the "Already" extra is set. They then start a worker thread that downloads the
 * cover, which is rounded and used to tint the background back on the UI thread. The overflow menu
 * and share text are built from whichever ids are non-empty, and back navigation passes once
 * through an interstitial ad guarded by adDone.
 */
package com.zalvanex.canciones.Activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zalvanex.canciones.Helpers.DatabaseHelper;
import com.zalvanex.canciones.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Finded extends AppCompatActivity {
    // Views
    TextView
            musicTitle, musicAuthor;
    ImageView Back, Artist, Share, Dots;
    Button listenOn, artistProfile;
    // Strings
    String searchID = "";
    String Title = "";
    String Artists = "";
    /**
     * An empty string means the id is absent, and every branch in this class tests for "" to
     * decide which service to use.
     */
    String Spotify_ID = "";
    String Deezer_ID = "";
    String Youtube_ID = "";
    /**
     * Read from the "token" preferences under "private_key" and sent as a Bearer token on both
     * Spotify requests.
     */
    String token = "";

    /**
     * Rebuilt by InflateView as blank-line-separated links, one for each present service id, and
     * appended to the share text.
     */
    String urls = "";
    private ImageView musicImage;
    Resources mResources;
    SharedPreferences prefs;
    /**
     * Taken from the "Already" extra; when true, both lookup callbacks skip the history insert, so
     * the song is not stored a second time.
     */
    boolean put = false;
    // Banner
    AdView adView;
    FrameLayout adContainerView;


    /**
     * Created once and filled in stages: names and Spotify id from the extras, then album id,
     * album type, artist id and cover URL from whichever lookup succeeds. Both artist buttons
     * start it with whatever extras it holds at click time.
     */
    Intent profileIntent;

    DatabaseHelper mDatabaseHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finded);
        Transparent();
        // Banner
        adContainerView = findViewById(R.id.banner_frame);
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.ad_banner));
        adContainerView.addView(adView);

        Back = findViewById(R.id.opt_back);
        Back.setOnClickListener(v -> onBackPressed());
        Artist = findViewById(R.id.opt_artistprofile);
        Share = findViewById(R.id.opt_share);
        Dots = findViewById(R.id.opt_dots);

        musicTitle = findViewById(R.id.find_Title);
        musicAuthor = findViewById(R.id.find_musicBy);
        musicImage = findViewById(R.id.find_image);

        listenOn = findViewById(R.id.listenOn_button);
        artistProfile = findViewById(R.id.artist_profile);
        // Created before the extras are read, because onCreate and the later response callbacks
        // keep adding extras to this same instance.
        profileIntent = new Intent(getApplicationContext(), ArtistProfile.class);
        mDatabaseHelper = new DatabaseHelper(getApplicationContext());
        Artist.setOnClickListener(v -> startActivity(profileIntent));
        artistProfile.setOnClickListener(v -> startActivity(profileIntent));

        mResources = getResources();
        prefs = getSharedPreferences("token", Context.MODE_PRIVATE);
        token = prefs.getString("private_key", "");

        Bundle extras = getIntent().getExtras();
        // Without extras every id stays "", no lookup runs, and the listen button keeps its layout
        // defaults.
        if (extras != null) {
            put = extras.getBoolean("Already", false);
            searchID = extras.getString("ISCR");
            Title = extras.getString("TITLE");
            Artists = extras.getString("ARTIST");
            Spotify_ID = extras.getString("Spotify_ID");
            Deezer_ID = extras.getString("Deezer_ID");
            Youtube_ID = extras.getString("Youtube_ID");
            musicTitle.setText(Title);
            musicAuthor.setText(Artists);

            profileIntent.putExtra("song_name", Title);
            profileIntent.putExtra("song_artist", Artists);
            profileIntent.putExtra("song_spotify_id", Spotify_ID);

            // The order of preference is ISRC search, then direct track lookup, then YouTube only;
            // for example, searchID "" with Spotify_ID "abc" requests tracks/abc.
            if (!searchID.equals("")) {
                // limit=1 asks for a single match, and the colon of the isrc: filter is
                // percent-encoded as %3A.
                String url = "https://api.spotify.com/v1/search?query=isrc%3A" + searchID + "&type=track&offset=0&limit=1";
                loadWithIscr(url);
            } else if (!Spotify_ID.equals("")) {
                String url = "https://api.spotify.com/v1/tracks/" + Spotify_ID + "?market=ES";
                loadWithSpotifyID(url);
            } else {
                itsYoutube();
            }
        }

        // Scroll the text
        musicTitle.setSelected(true);
        musicAuthor.setSelected(true);

        // Runs after the extras are read, because the menu items and share links depend on which
        // ids are present.
        InflateView();
        Animations();
        loadBanner();
        prepareAd();
    }

    /**
     * Turns the listen button into a YouTube button. With no YouTube id it sends a search intent
     * limited to the YouTube app with "title artist" as the query, showing a toast if that app is
     * missing; otherwise it opens the watch URL.
     */
    void itsYoutube() {
        listenOn.setBackgroundTintList(getResources().getColorStateList(R.color.yt_color));
        Drawable img = listenOn.getContext().getResources().getDrawable(R.drawable.ic_youtube_icon);
        listenOn.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        listenOn.setOnClickListener(v -> {
            if (Youtube_ID.equals(""))
            {
                Intent ytHome = new Intent(Intent.ACTION_SEARCH);
                ytHome.setPackage("com.google.android.youtube");
                ytHome.putExtra("query", Title+" "+Artists);
                try {
                    startActivity(ytHome);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Youtube app not found", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=" + Youtube_ID)));
            }
        });
    }

    void InflateView() {
        // Cleared first so the share text holds only links for the current ids.
        urls = "";
        // Wraps the application context in the pop style so the popup menu takes that styling.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getApplicationContext(), R.style.pop);
        final PopupMenu popMenu = new PopupMenu(ctw, Dots);
        if (!Spotify_ID.equals("")) {
            popMenu.getMenu().add(Menu.FIRST, R.id.l_spotify, Menu.FIRST, "Listen on Spotify");
            urls = urls + "\n\nhttps://open.spotify.com/track/" + Spotify_ID;
        }
        if (!Deezer_ID.equals("")) {
            popMenu.getMenu().add(Menu.FIRST, R.id.l_deezer, Menu.FIRST, "Listen on Deezer");
            urls = urls + "\n\nhttp://www.deezer.com/track/" + Deezer_ID;
        }
        // A YouTube entry is always added: "Listen" with a share link when the id exists,
        // otherwise "Search" with no link. For example, with only a Deezer id the menu holds
        // Deezer, Search on Youtube and Search on Web, and urls holds just the Deezer link.
        if (!Youtube_ID.equals(""))
        {
            popMenu.getMenu().add(Menu.FIRST, R.id.l_yt, Menu.FIRST, "Listen on Youtube");
            urls = urls + "\n\nhttp://www.youtube.com/watch?v=" + Youtube_ID;
        }
        else
        {
            popMenu.getMenu().add(Menu.FIRST, R.id.l_yt, Menu.FIRST, "Search on Youtube");
        }
        popMenu.getMenu().add(Menu.FIRST, R.id.l_web, Menu.FIRST, "Search on Web");
        // OnClicks
        popMenu.setOnMenuItemClickListener(item -> {
            // Returning false for unknown ids leaves those items to default menu handling.
            switch (item.getItemId()) {
                case R.id.l_spotify:
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://open.spotify.com/track/" + Spotify_ID)));
                    return true;
                case R.id.l_deezer:
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.deezer.com/track/" + Deezer_ID)));
                    return true;
                case R.id.l_yt:
                    if (Youtube_ID.equals(""))
                    {
                        Intent ytHome = new Intent(Intent.ACTION_SEARCH);
                        ytHome.setPackage("com.google.android.youtube");
                        ytHome.putExtra("query", Title+" "+Artists);
                        try {
                            startActivity(ytHome);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), "Youtube app not found", Toast.LENGTH_SHORT).show();
                        }

                    }
                    else
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.youtube.com/watch?v=" + Youtube_ID)));
                    }
                    return true;
                case R.id.l_web:
                    // The web search sends "title artist" as its query; if no app handles
                    // ACTION_WEB_SEARCH, a toast is shown instead.
                    try {
                        Intent intentWebSearch = new Intent(Intent.ACTION_WEB_SEARCH);
                        intentWebSearch.putExtra("query", Title+" "+Artists);
                        startActivity(intentWebSearch);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "Browser not found", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                default:
                    return false;
            }
        });
        // OnClick
        Dots.setOnClickListener(v -> popMenu.show());
        // ON SHARE SONG
        Share.setOnClickListener(v -> {
            // urls is read at click time. For example, Title "X", Artists "Y" and Spotify id "abc"
            // give the header line, then "X · Y", then a blank line and the track link.
            String shareBody = "I found this song with #SongRecognizer\n\n" + Title + " · " + Artists + urls;
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share"));
        });
    }

    /**
     * Each view loads its own Animation instance from the same resource.
     */
    void Animations() {
        Back.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.simple_anim));
        Share.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.simple_anim));
        Dots.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.simple_anim));
        musicTitle.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.simple_anim));
        musicAuthor.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.simple_anim));
        musicImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.simple_anim));
        listenOn.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.simple_anim));
    }

    /**
     * Searches Spotify by ISRC and uses the first track's album. Volley delivers the response on
     * the main thread, so views are updated directly. If there are no items, this falls back to
     * the track lookup or to YouTube. Malformed JSON leaves the screen as onCreate set it, and a
     * request error falls back to YouTube.
     */
    void loadWithIscr(final String Api_URL) {
        // A separate queue is created for each lookup call.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        // The queue serves this one request, so it stops once the request is finished.
        queue.addRequestEventListener((request, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop(); });
        final StringRequest mStringRequest = new StringRequest(Request.Method.GET, Api_URL, response -> {
            try {
                JSONObject jsonRootObject = new JSONObject(response);
                JSONArray jsonArray = jsonRootObject.getJSONObject("tracks").getJSONArray("items");
                // An empty items array means the ISRC matched no track.
                if (jsonArray.length() > 0) {
                    JSONObject album = jsonArray.getJSONObject(0).getJSONObject("album");

                    // Listen on button opens the track, or the album when there is no Spotify_ID
                    try {
                        // If the album has no "id", getString throws and the catch skips only the
                        // button and artist setup; album type, artist id and cover are still
                        // tried.
                        if (!album.getString("id").equals("")) {
                            final String albumID = album.getString("id");
                            if (!Spotify_ID.equals(""))
                                listenOn.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://open.spotify.com/track/" + Spotify_ID))));
                            else
                                listenOn.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://open.spotify.com/album/" + albumID))));
                            // The album id replaces the song_spotify_id extra that onCreate set
                            // from the track id.
                            profileIntent.putExtra("song_spotify_id", album.getString("id"));
                            Artist.setVisibility(View.VISIBLE);
                            Artist.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.simple_anim));
                            artistProfile.setVisibility(View.VISIBLE);
                            artistProfile.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.simple_anim_slowed));
                        }
                    } catch (Exception ignored) {
                    }

                    // Get Album Type
                    try {
                        profileIntent.putExtra("album_type", album.getString("album_type"));

                    } catch (Exception ignored) {}

                    // Get Artist ID
                    try {
                        JSONArray artists = album.getJSONArray("artists");
                        JSONObject idObject = artists.getJSONObject(0);
                        profileIntent.putExtra("song_artist_id", idObject.getString("id"));
                    } catch (Exception ignored) {}
                    // Unlike the steps above, this is not guarded; an album without images throws
                    // to the outer catch, so no cover, history row or download follows.
                    final String preview_url = album.getJSONArray("images").getJSONObject(0).getString("url");
                    profileIntent.putExtra("song_preview", preview_url);
                    // The history row stores the cover URL, all ids and the current time formatted
                    // as yyyy-MM-ddTHH:mm:ss in the default locale.
                    if (!put) {
                        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        mDatabaseHelper.addToHistory(preview_url, searchID, Title, Artists, Spotify_ID, Deezer_ID, Youtube_ID, mdformat.format(new Date()));
                    }
                    // The download runs off the main thread; getBitmapFromURL posts the view
                    // updates back with runOnUiThread.
                    new Thread(() -> getBitmapFromURL(preview_url)).start();
                }
                else
                {
                    // No ISRC match: the button opens the Spotify track and the direct lookup is
                    // tried, or the screen switches to YouTube when there is no Spotify id.
                    if (!Spotify_ID.equals("")) {
                        listenOn.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://open.spotify.com/track/" + Spotify_ID))));
                        final String url = "https://api.spotify.com/v1/tracks/" + Spotify_ID + "?market=ES";
                        loadWithSpotifyID(url);
                    } else {
                        itsYoutube();
                    }
                }
            } catch (JSONException ignored) {
            }
        }, error -> {
            Log.d("TAGD", "Error: " + error);
            // A failed request, such as an expired token, falls back to YouTube like a failed parse.
            itsYoutube();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                headers.put("User-Agent", "");
                headers.put("Host", "api.spotify.com");
                headers.put("Connection", "Keep-Alive");
                return headers;
            }
        };
        queue.add(mStringRequest);
    }

    /**
     * Looks up a track by Spotify id, where "album" sits at the root. Any JSONException, including
     * missing images, or a request error switches the screen to YouTube. Unlike the ISRC path, only
     * the artist icon is revealed, not the profile button.
     */
    void loadWithSpotifyID(final String Api_URL) {
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        // The queue serves this one request, so it stops once the request is finished.
        queue.addRequestEventListener((request, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop(); });
        final StringRequest mStringRequest = new StringRequest(Request.Method.GET, Api_URL, response -> {
            try {
                JSONObject jsonRootObject = new JSONObject(response);
                // A track lookup returns the track itself, so "album" sits at the root rather than
                // under tracks.items.
                JSONObject album = jsonRootObject.getJSONObject("album");
                try {
                    if (!album.getString("id").equals("")) {
                        final String albumID = album.getString("id");
                        if (!Spotify_ID.equals(""))
                            listenOn.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://open.spotify.com/track/" + Spotify_ID))));
                        else
                            listenOn.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://open.spotify.com/album/" + albumID))));
                        profileIntent.putExtra("song_spotify_id", album.getString("id"));
                        Artist.setVisibility(View.VISIBLE);
                        Artist.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.simple_anim));
                    }
                } catch (Exception ignored) {
                }
                // Get Album Type
                try {
                    profileIntent.putExtra("album_type", album.getString("album_type"));

                } catch (Exception ignored) {}

                // Get Artist ID
                try {
                    JSONArray artists = album.getJSONArray("artists");
                    JSONObject idObject = artists.getJSONObject(0);
                    profileIntent.putExtra("song_artist_id", idObject.getString("id"));
                } catch (Exception ignored) {}
                // A missing images array throws here and is handled by the outer catch, which
                // switches the screen to YouTube.
                final String preview_url = album.getJSONArray("images").getJSONObject(0).getString("url");
                profileIntent.putExtra("song_preview", preview_url);
                if (!put) {
                    SimpleDateFormat mdformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    mDatabaseHelper.addToHistory(preview_url, searchID, Title, Artists, Spotify_ID, Deezer_ID, Youtube_ID, mdformat.format(new Date()));
                }
                new Thread(() -> getBitmapFromURL(preview_url)).start();
            } catch (JSONException ignored) {
                itsYoutube();
            }
        }, error -> {
            Log.d("TAGD", "Error: " + error);
            // A failed request, such as an expired token, falls back to YouTube like a failed parse.
            itsYoutube();
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                headers.put("User-Agent", "");
                headers.put("Host", "api.spotify.com");
                headers.put("Connection", "Keep-Alive");
                return headers;
            }
        };
        queue.add(mStringRequest);
    }

    /**
     * Runs on a worker thread. An empty URL does nothing, and an IOException leaves the
     * placeholder image and background unchanged. If the stream does not decode, paintBackground
     * skips the null bitmap.
     */
    public void getBitmapFromURL(String strURL) {
        if (!strURL.equals("")) {
            try {
                URL url = new URL(strURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                runOnUiThread(() -> {
                    paintBackground(myBitmap);
                    RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(mResources, myBitmap);
                    // The corner radius is in bitmap pixels, so the visible rounding depends on
                    // the cover's resolution.
                    rbd.setCornerRadius(15.0f);
                    rbd.setAntiAlias(true);
                    musicImage.setImageDrawable(rbd);
                });
            } catch (IOException e) {
            }
        }
    }

    void paintBackground(Bitmap bit) {
        if (bit != null) {
            // The mask drops the alpha byte, so the parsed color is fully opaque; for example,
            // 0x80336699 becomes "#336699", which parses to 0xFF336699.
            String stCol = String.format("#%06X", (0xFFFFFF & getDominantColor(bit)));
            int color = Color.parseColor(stCol);
            // Giving both gradient stops the same color produces a flat fill.
            GradientDrawable setcol = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, color});
            setcol.setCornerRadius(0f);
            findViewById(R.id.back_find).setBackground(setcol);
        }
    }

    /**
     * Scales the bitmap down to a single filtered pixel and returns that pixel's ARGB value as a
     * rough overall color. The 1x1 copy is recycled after it is read.
     */
    public static int getDominantColor(Bitmap bitmap) {
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
        final int color = newBitmap.getPixel(0, 0);
        newBitmap.recycle();
        return color;
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width to dp for the adaptive banner; for example, 1080 px at density
     * 2.75 gives 392 dp after truncation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
    }

    // InterstitialAd
    InterstitialAd mInterstitialAd;
    /**
     * Stays false until the interstitial is dismissed, fails to show, or is absent; until then
     * onBackPressed shows the ad instead of closing.
     */
    boolean adDone = false;
    /**
     * Shows a loaded interstitial and closes the screen once it is dismissed or fails to show. With
     * no ad loaded it closes at once.
     */
    public void AD() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(Finded.this);
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Set before calling onBackPressed, so that call reaches super and closes the
                    // screen instead of showing the ad again.
                    adDone = true;
                    onBackPressed();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Cleared once the ad is showing, so a later back press cannot show the same
                    // ad again.
                    mInterstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // An ad that cannot show is dropped, and the screen closes as without one.
                    mInterstitialAd = null;
                    adDone = true;
                    onBackPressed();
                }
            });
        } else {
            adDone = true;
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press, from the button or the system, goes through AD, which sets adDone
        // and calls back here to close.
        if (!adDone) {
            AD();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Loads asynchronously; if back is pressed before loading finishes, mInterstitialAd is still
     * null and the screen closes without an ad.
     */
    private void prepareAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.ad_intersticial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    // Transparent status bar
    void Transparent(){
        // Lets the layout extend under the status bar while keeping the insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent-status flag is cleared because setStatusBarColor has no effect while
            // it is set.
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
    /**
     * Sets or clears the given bits in the window's layout flags and writes the attributes back;
     * for example, on=false with bits B leaves flags & ~B.
     */
    public static void setWindowFlag(final Activity activity, final int bits, boolean on) {
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams winParams = window.getAttributes();

        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        window.setAttributes(winParams);
    }
}
