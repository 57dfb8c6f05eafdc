/*
 * Shows an artist profile screen. It reads the song and artist passed in the launching intent,
 * fetches the artist record from a web API using a stored bearer token, and shows its image in the
 * header. It then builds a two-tab pager holding an album or single fragment and an artist
 * fragment. Playback held by the application object is stopped whenever the page changes or the
 * activity resumes, restarts, is destroyed or is backed out of. The first back press shows a
 * loaded interstitial ad, and the adDone flag lets the following back press actually close the
 * screen. A banner ad sized to the screen width is loaded during onCreate.
 */
package com.zalvanex.canciones.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.zalvanex.canciones.Class.AdapterSong;
import com.zalvanex.canciones.Class.ViewPagerAdapter;
import com.zalvanex.canciones.Fragments.Fragment_Album;
import com.zalvanex.canciones.Fragments.Fragment_Artist;
import com.zalvanex.canciones.Helpers.AppBarStateChangeListener;
import com.zalvanex.canciones.Helpers.myApplication;
import com.zalvanex.canciones.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtistProfile extends AppCompatActivity {

    ImageView Close;
    TextView artistName,songName;
    ProgressBar progLoading;
    AppBarLayout appBarLayout;
    TabLayout tabLayout;
    ViewPager viewPager;
    Fragment_Album fragment_album;
    Fragment_Artist fragment_artist;
    ViewPagerAdapter adapter ;
    ImageView imageSong;
    SharedPreferences prefs;
    /**
     * These four values stay empty when the intent carries no extras, and loadProfile still runs
     * with them.
     */
    String   p_name = "";
    String   p_artist = "";
    String   p_artist_id = "";
    String   p_spotiID = "";
    /**
     * Stays "single" unless the extras give another value; any other value labels the first tab
     * "ALBUM".
     */
    String type = "single";
    String token = "";
    /**
     * Stays false until the ad path has run; onBackPressed reads it to choose between showing the
     * ad and finishing.
     */
    boolean adDone = false;
    /**
     * Null until the load callback in prepareAd succeeds, and set back to null once the ad is
     * shown or fails to show, so it is shown at most once.
     */
    InterstitialAd mInterstitialAd;
    FrameLayout adContainerView;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_artist_profile);

        Transparent();

        // Banner that uses a custom ad request and ad size.

        adContainerView = findViewById(R.id.banner_frame);

        // The view is sized and loaded later in loadBanner, so the unit id has to be set before
        // that call.
        adView = new AdView(getApplicationContext());

        adView.setAdUnitId(getString(R.string.ad_banner));

        adContainerView.addView(adView);

        Close = findViewById(R.id.opt_back);

        Close.setOnClickListener(view -> onBackPressed());

        appBarLayout = findViewById(R.id.appbar);

        imageSong = findViewById(R.id.imageViewHolder);
        songName = findViewById(R.id.txt_songName);
        artistName = findViewById(R.id.txt_songArtist);
        viewPager = findViewById(R.id.masterViewPager);
        tabLayout = findViewById(R.id.tabLayout);
        progLoading = findViewById(R.id.progressBar);

        // Hidden from the start; nothing in this class makes it visible again.
        progLoading.setVisibility(View.GONE);

        fragment_album  = new Fragment_Album();
        fragment_artist = new Fragment_Artist();

        // Falls back to an empty string if no key was ever stored; the value is sent as the bearer
        // header and passed to both fragments.
        prefs = getSharedPreferences("token", Context.MODE_PRIVATE);
        token = prefs.getString("private_key", "");

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            p_name = extras.getString("song_name", "");                    
            p_artist = extras.getString("song_artist", "");                    
            p_artist_id = extras.getString("song_artist_id", "");                    
            p_spotiID = extras.getString("song_spotify_id", "");
            type = extras.getString("album_type", "single");

            // Only the album fragment gets the track id; the artist fragment receives its own
            // bundle in loadProfile.
            Bundle bundle = new Bundle();
            bundle.putString("song_spotify_id", p_spotiID);
            bundle.putString("private_key", token);

            fragment_album.setArguments(bundle);

            songName.setText(p_name);
            artistName.setText(p_artist);
        }


        // The adapter starts empty; loadProfile fills it, and the pager receives it only after the
        // request ends.
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int i) {

                // Switching tabs stops the current playback, so a song started in one tab does not
                // keep playing under the other.
                removePlayer();
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Compares the state by name; both text views are selected in every state except
                // COLLAPSED.
                switch (state.name()) {
                    case "EXPANDED": {
                        songName.setSelected(true);
                        artistName.setSelected(true);
                    break;
                    }
                    case "COLLAPSED": {
                        songName.setSelected(false);
                        artistName.setSelected(false);
                    break;
                    }
                    case "IDLE": {
                        songName.setSelected(true);
                        artistName.setSelected(true);
                    break;
                    }
                }
            }
        });

        // The artist id from the extras is appended to the path; with no extras the request still
        // goes out, without an id.
        loadProfile("https://api.spotify.com/v1/artists/"+p_artist_id);


        loadBanner();
        prepareAd();
    }

    /**
     * Playback is handed to the application object, and removePlayer is what stops it again.
     */
    public void startPlayer(AdapterSong.ViewHolder holder, AdapterSong adapter, String urlSong,int position){

        ((myApplication) this.getApplicationContext()).CreatePlayer(holder,adapter,urlSong,position);
    }

    public void removePlayer(){

        ((myApplication) this.getApplicationContext()).Remove();
    }

    /**
     * The album fragment is added before the request, so it is always the first tab; both request
     * callbacks append the artist fragment, so the order is always SINGLE or ALBUM, then ARTIST.
     */
    void loadProfile(String Api_URL){

        // Both callbacks capture this bundle; it always holds the artist id and key, and it holds
        // the name only when the response provides one.
        Bundle bundle = new Bundle();
        bundle.putString("song_artist_id",p_artist_id);
        bundle.putString("private_key",token);

        if (type.equals("single"))
            adapter.AddFragment(fragment_album,"SINGLE");
        else
            adapter.AddFragment(fragment_album,"ALBUM");


        RequestQueue requestQueue;

        StringRequest stringRequest = new StringRequest(   //lets prepare the media query request
                Request.Method.GET, Api_URL, response -> {
            try {
                JSONObject artist = new JSONObject(response);

                try {

                    // A missing name throws, is caught, and leaves the key absent for the artist
                    // fragment.
                    bundle.putString("artist_name",artist.getString("name"));

                } catch (Exception ignored) { }

                // Cargar la imagen del artista en miniatura
                try {

                    // Takes the first entry of the images array; an empty array or a missing key
                    // throws, and imageSong keeps its layout default.
                    String imageUrl = artist.getJSONArray("images").getJSONObject(0).getString("url");
                    Glide.with(getApplicationContext()).load(imageUrl).into(imageSong);

                } catch (Exception ignored) { }

            } catch (JSONException ignored) { }

            // The adapter is attached only here and in the error handler, so the pager has no
            // pages until the request finishes; a body that is not JSON still gets both tabs.
            fragment_artist.setArguments(bundle);
            adapter.AddFragment(fragment_artist,"ARTIST");
            // A limit of 3 is more than the two pages, so neither fragment is destroyed when
            // switching tabs.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(adapter);

            tabLayout.setupWithViewPager(viewPager);
        }, error -> {

            // On failure the artist fragment still gets the bundle, holding only the id and key.
            Log.d("TAGD","Error: "+error);

            fragment_artist.setArguments(bundle);
            adapter.AddFragment(fragment_artist,"ARTIST");
            viewPager.setOffscreenPageLimit(3);
            viewPager.setAdapter(adapter);

            tabLayout.setupWithViewPager(viewPager);

        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Built on each call, so the token read in onCreate is sent as the bearer value.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer "+token);
                headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                headers.put("User-Agent", "");
                headers.put("Host", "api.spotify.com");
                headers.put("Connection", "Keep-Alive");
                return headers;
            }
        };


        requestQueue    = Volley.newRequestQueue(getApplicationContext());             //lets prepare the request
        // The queue serves this one request, so it stops once the request is finished.
        requestQueue.addRequestEventListener((request, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestQueue.stop(); });

        requestQueue.add(stringRequest);

    }

    /**
     * Lets the layout draw behind the status bar, then clears the translucent flag and makes the
     * bar transparent.
     */
    void Transparent(){

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The status bar colour call exists only from API 21 onward, which is why this branch is
        // guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

    }

    /**
     * Sets or clears the given bits in the window's layout flags and applies them; for example,
     * flags 0b0110 with bits 0b0100 and on false gives 0b0010.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void AD(){

        if (mInterstitialAd != null) {

            // Each callback below ends in onBackPressed with adDone set, so the screen closes
            // after the ad whether it is dismissed or fails.
            mInterstitialAd.show(this);

            // Go back once the ad has been dismissed.
            mInterstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {

                            adDone = true;
                            ArtistProfile.this.onBackPressed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                            // An ad that cannot show is dropped, and the screen closes as without
                            // one.
                            mInterstitialAd = null;
                            adDone = true;
                            ArtistProfile.this.onBackPressed();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                            // Clearing it here means a later call takes the else branch instead of
                            // reusing a shown ad.
                            mInterstitialAd = null;
                        }
                    });

        } else {

            // With no ad loaded, the flag is set first so the nested onBackPressed reaches the
            // superclass instead of looping back here.
            adDone = true;
            onBackPressed();

        }
    }

    /**
     * The first press goes through AD; the ad callbacks or the no-ad branch then call back here
     * with adDone true, which finishes the screen. Playback is stopped on every pass.
     */
    @Override
    public void onBackPressed() {

        removePlayer();
        if (!adDone) AD();
        else super.onBackPressed();
    }

    /**
     * Runs only once, from onCreate, so after the ad is shown or fails no new one is loaded for
     * this screen.
     */
    private void prepareAd(){

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,getString(R.string.ad_intersticial_finded), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });

    }

    @Override
    protected void onDestroy() {

        // Stops playback when the screen is destroyed.
        removePlayer();
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        // Stops playback on every resume, including the first one after onCreate, so music started
        // elsewhere does not continue on this screen.
        removePlayer();
        super.onResume();
    }

    @Override
    protected void onRestart() {

        removePlayer();
        super.onRestart();
    }

    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Calculate the width and height of the ad.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad into the ad view.
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to density-independent units for the adaptive banner;
     * for example, 1080 pixels at density 2.75 gives 392.7, which the int cast truncates to 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / outMetrics.density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
    }
}
