/*
 * Lists the stored history rows from DatabaseHelper.getH in a RecyclerView through AdapterHistory
 * and shows how many there are. It also loads an adaptive banner into the banner frame and draws
 * the layout under a transparent status bar.
 */
package com.zalvanex.canciones.Activities;

import android.app.Activity;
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
import com.zalvanex.canciones.Class.AdapterHistory;
import com.zalvanex.canciones.Helpers.DatabaseHelper;
import com.zalvanex.canciones.R;

public class FindedHistory extends AppCompatActivity {
    // Utilities Variables
    TextView txCount;
    ImageView Back;
    DatabaseHelper mDatabaseHelper;
    RecyclerView recycleSongs;
    ProgressBar progLoading;
    AdapterHistory adapterHistory;
    // Banner
    private AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        Transparent();
        // Banner
        adContainerView = findViewById(R.id.banner_frame);
        adView = new AdView(getApplicationContext());
        adView.setAdUnitId(getString(R.string.ad_banner));
        adContainerView.addView(adView);
        // Utilities
        Back = findViewById(R.id.opt_back);
        Back.setOnClickListener(v -> onBackPressed());
        txCount = findViewById(R.id.txBeatCount);
        recycleSongs = findViewById(R.id.recycler_view);
        progLoading = findViewById(R.id.progressBar);
        // Hidden from the start because the history is read directly in onCreate rather than
        // loaded in the background.
        progLoading.setVisibility(View.INVISIBLE);
        mDatabaseHelper = new DatabaseHelper(getApplicationContext());
        // The list keeps a fixed size, runs no item animations, and caches up to 20 off-screen
        // item views.
        recycleSongs.setHasFixedSize(true);
        recycleSongs.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycleSongs.setItemAnimator(null);
        recycleSongs.setItemViewCacheSize(20);
        adapterHistory = new AdapterHistory(getApplicationContext(), mDatabaseHelper.getH());
        recycleSongs.setAdapter(adapterHistory);
        // The count comes from the adapter; for example, 3 rows show "3 Songs". It is set once and
        // not refreshed later on this screen.
        txCount.setText(adapterHistory.getItemCount() + " Songs");
        // Banner
        loadBanner();
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Banner width in dp is the pixel width divided by density, truncated, for example 1080 px at
     * density 3.0 gives 360 dp.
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

    // Transparent status bar
    void Transparent(){
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Cleared because setStatusBarColor has no effect while the translucent-status flag is
            // set.
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
    /**
     * Sets or clears the given bits in the window flags and writes the attributes back so the
     * change takes effect.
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
