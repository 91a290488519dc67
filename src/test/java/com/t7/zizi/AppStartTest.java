/*
 * Checks that the app boots as its manifest declares. The Robolectric application must be
 * MyApplication, and the package manager's launch intent names the launcher activity. That
 * activity is built through setup and must be ZiziIntro, and the visible text gathered from its
 * window must contain the welcome line. texts walks the view tree depth first and prints what it
 * collects.
 */
package com.t7.zizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the app as the manifest declares it, up to its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsOnItsLauncherActivity() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.t7.zizi");
        // The class name comes from the manifest, so asSubclass fails with ClassCastException if
        // it does not name an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible, so its layout is
        // inflated and attached before texts reads it.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(ZiziIntro.class, activity.getClass());
        StringBuilder screen = new StringBuilder();
        texts(activity.getWindow().getDecorView(), screen);
        System.out.println("Started " + launcher.getName() + ", on screen:" + screen);
        assertTrue(screen.toString().contains("Chào mừng đến với Zizi"));
    }

    private static void texts(View view, StringBuilder out) {
        // An invisible or gone view is pruned together with all its children, even visible ones.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append("\n  [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
