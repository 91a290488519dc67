/*
 * Checks the intro activity built on AppIntro. It has six slides when the com.t7.zplayer package
 * has no launcher activity and five when it has one. The last slide shows Done, the promo button
 * starts a market details link for com.t7.zplayer, and Skip and Done each start MainActivity with
 * CLEAR_TOP and finish the intro. Buttons are found by the framework ids the AppIntro base gives
 * them: button1 is Done, button2 is Skip and button3 is Next.
 */
package com.t7.zizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ZiziIntroTest {
    /** Walks with Next to the last slide and returns how many slides there were. */
    private static int walk(ZiziIntro intro) {
        // Starts at 1 for the slide shown at creation. Next is GONE on the last slide, so six
        // slides take five clicks and give 6.
        int slides = 1;
        while (intro.findViewById(android.R.id.button3).getVisibility() == View.VISIBLE) {
            intro.findViewById(android.R.id.button3).performClick();
            slides++;
        }
        return slides;
    }

    private static void assertOpensMainActivity(ZiziIntro intro) {
        Intent started = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(intro.isFinishing());
    }

    /** Installs zPlayer with a launcher activity, which getLaunchIntentForPackage finds. */
    static ComponentName installZPlayer() {
        ComponentName zPlayer = new ComponentName("com.t7.zplayer", "com.t7.zplayer.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The MAIN/LAUNCHER filter added below is what makes this activity a launcher activity.
        packages.addActivityIfNotPresent(zPlayer);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(zPlayer, launcher);
        return zPlayer;
    }

    @Test
    public void withoutZPlayerSixSlidesEndOnThePromoAndDoneOpensMain() {
        ZiziIntro intro = Robolectric.buildActivity(ZiziIntro.class).setup().get();
        assertEquals(6, walk(intro));
        assertEquals(View.VISIBLE, intro.findViewById(android.R.id.button1).getVisibility());

        intro.findViewById(R.id.promo_button).performClick();
        // getNextStartedActivity removes this intent from the queue, so assertOpensMainActivity
        // then sees the intent Done starts.
        assertEquals("market://details?id=com.t7.zplayer", shadowOf(intro).getNextStartedActivity().getDataString());

        intro.findViewById(android.R.id.button1).performClick();
        assertOpensMainActivity(intro);
    }

    @Test
    public void withZPlayerFiveSlidesAndSkipOpensMain() {
        installZPlayer();

        // Skip is hidden on the last slide, so the Skip check below uses a fresh intro still on
        // its first slide.
        assertEquals(5, walk(Robolectric.buildActivity(ZiziIntro.class).setup().get()));

        ZiziIntro intro = Robolectric.buildActivity(ZiziIntro.class).setup().get();
        intro.findViewById(android.R.id.button2).performClick();
        assertOpensMainActivity(intro);
    }
}
