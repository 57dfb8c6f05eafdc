/*
 * Checks through Start.launchers and Start.launch that the manifest's launcher entries are
 * FindedHistory and then Recordings, in that order. Each of the two screens, launched from its
 * entry, must hold an AdView as the first child of its banner frame.
 */
package com.zalvanex.canciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void bothLauncherScreensOpenThroughTheManifestWithTheirBanner() throws Exception {
        List<ResolveInfo> launchers = Start.launchers();
        assertEquals("com.zalvanex.canciones.Activities.FindedHistory", launchers.get(0).activityInfo.name);
        assertEquals("com.zalvanex.canciones.Activities.Recordings", launchers.get(1).activityInfo.name);
        for (ResolveInfo launcher : launchers) {
            Activity screen = Start.launch(launcher);
            // Only the frame's first child is checked, so other children after it are ignored.
            assertTrue(((ViewGroup) screen.findViewById(R.id.banner_frame)).getChildAt(0) instanceof AdView);
        }
    }
}
