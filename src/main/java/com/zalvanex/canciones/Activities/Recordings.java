/*
 * Lists the audio recordings saved in the app's AudioFiles directory and shows an adaptive banner
 * ad below them. onCreate makes the status bar transparent and wires the views. LoadSongs then
 * turns each file into a SongOffline item and hands the list to AdapterSongOffline, and loadBanner
 * sizes and loads the ad last. The adapter calls back into updateTitle after a deletion, and into
 * the static startPlayer and removePlayer, which forward playback to the myApplication instance
 * passed as context. The activity asks for the player to be removed on back, resume, restart and
 * destroy.
 */
package com.zalvanex.canciones.Activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalvanex.canciones.Class.AdapterSongOffline;
import com.zalvanex.canciones.Constructors.SongOffline;
import com.zalvanex.canciones.Helpers.TimeAgo;
import com.zalvanex.canciones.Helpers.myApplication;
import com.zalvanex.canciones.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Recordings extends AppCompatActivity {
    AdapterSongOffline adapterSong;
    RecyclerView recycleSongs;
    ImageView Back;
    ProgressBar progLoading;
    TextView txCount;
    /**
     * Absolute folder scanned by LoadSongs; each item's audio path is this string plus "/" and the
     * file name.
     */
    String  path = "/data/data/com.zalvanex.canciones/AudioFiles";

    private AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordings);
        Transparent();
        adContainerView = findViewById(R.id.banner_frame);
        // The view is attached to banner_frame here but gets its size and request only in
        // loadBanner, which onCreate calls after LoadSongs.
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.ad_banner));
        adContainerView.addView(adView);

        txCount = findViewById(R.id.txAudioCount);
        recycleSongs = findViewById(R.id.recycler_view);
        progLoading = findViewById(R.id.progressBar);
        Back = findViewById(R.id.opt_back);
        Back.setOnClickListener(v -> onBackPressed());
        // LoadSongs runs synchronously on the main thread before onCreate returns, so the bar
        // stays hidden from the start.
        progLoading.setVisibility(View.INVISIBLE);
        LoadSongs();
        loadBanner();
    }

    void LoadSongs(){
        TimeAgo timeAgo = new TimeAgo();
        ArrayList<SongOffline> list = new ArrayList<>();
        File folder = new File(path);
        File[] listFile = folder.listFiles();
        // listFiles returns null when the folder does not exist or cannot be read; the list then
        // stays empty and the title reads "0 Audio Files".
        if (listFile!=null) {
            //Read list
            for (int i = 0; i < listFile.length; i++) {
                // Labels are 1-based in listFiles() order, and File gives no ordering guarantee.
                // Three files become "#1".."#3". The date text is derived from the file name, not
                // from the file's timestamps.
                list.add(new SongOffline("Audio file #"+ (i + 1), path +"/"+ listFile[i].getName(), timeAgo.covertTimeToText2(listFile[i].getName()),false));
            }
        }
        // Reverses the listing order, so files listed as a, b, c show as #3, #2, #1 from the top.
        Collections.reverse(list);
        // The activity is passed for updateTitle, and the application context for startPlayer and
        // removePlayer, which cast it to myApplication.
        adapterSong = new AdapterSongOffline(this, getApplicationContext(), list);
        recycleSongs.setHasFixedSize(true);
        recycleSongs.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Without an item animator, removals notified by the adapter after a delete apply without
        // the default animation; the cache keeps up to 40 off-screen rows bound.
        recycleSongs.setItemAnimator(null);
        recycleSongs.setItemViewCacheSize(40);
        recycleSongs.setAdapter(adapterSong);
        updateTitle();
    }

    /**
     * The count comes from the adapter's list, so it follows deletions: three files with one
     * deleted gives "2 Audio Files".
     */
    public void updateTitle(){
        txCount.setText(adapterSong.getItemCount() +" Audio Files");
    }

    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts the screen width to dp for the adaptive size, truncating: 1080 px at density
        // 2.75 gives 392.
        int adWidth = (int) (widthPixels / density);
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getApplicationContext(), adWidth);
    }

    void Transparent(){
        View decorView = getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(flags);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up the translucent-status flag is cleared, because a colour set with
            // setStatusBarColor is not applied while that flag is on.
            setWindowFlag(Recordings.this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sets or clears only the given bits in the window's flags and reapplies the attributes,
     * keeping every other flag.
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

    //Start player
    public static void startPlayer(Context context, AdapterSongOffline.ViewHolder viewHolder, AdapterSongOffline adapterSong, String urlSong, int position){
        ((myApplication)context).CreatePlayerLocal(viewHolder, adapterSong, urlSong, position);
    }

    //Remove player
    public static void removePlayer(Context context){
        ((myApplication)context).Remove();
    }

    @Override
    public void onBackPressed() {
        // The player is removed before super finishes the activity.
        removePlayer(getApplicationContext());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        removePlayer(getApplicationContext());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, including the first resume after onCreate.
        removePlayer(getApplicationContext());
        super.onResume();
    }

    @Override
    protected void onRestart() {
        removePlayer(getApplicationContext());
        super.onRestart();
    }
}
