package com.zalvanex.canciones;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app as a launcher would: the MAIN/LAUNCHER screen named by -Dscreen (default: the
 * first in the manifest), with the web API replacement, then prints the texts it shows. The plain
 * test run does not pick it up; the README's start command names it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    static List<ResolveInfo> launchers() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
    }

    static Activity launch(ResolveInfo launcher) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class)).setup().get();
    }

    @Test
    public void start() throws Exception {
        TestSupport.api();
        String wanted = System.getProperty("screen", "");
        for (ResolveInfo launcher : launchers()) {
            if (launcher.activityInfo.name.endsWith(wanted)) {
                Activity screen = launch(launcher);
                TestSupport.idleFor(1000);
                System.out.println("== " + launcher.activityInfo.name);
                print(screen.getWindow().getDecorView());
                return;
            }
        }
        fail("No launcher screen is named " + wanted);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
