/*
 * Shows the first-run slide show: five layout slides, plus a promotion slide when the player app
 * package is not installed. Done and Skip both open MainActivity and finish this activity, so the
 * intro is not left on the back stack.
 */
package com.t7.zizi;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.t7.zizi.ui.PromoSlideFactory;
import com.t7.zizi.ui.SlideFactory;

public class ZiziIntro extends AppIntro {
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
        // activities above it are removed, rather than a second instance being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addSlide(SlideFactory.newInstance(R.layout.intro_1));
        addSlide(SlideFactory.newInstance(R.layout.intro_2));
        addSlide(SlideFactory.newInstance(R.layout.intro_3));
        addSlide(SlideFactory.newInstance(R.layout.intro_4));
        addSlide(SlideFactory.newInstance(R.layout.intro_5));

        // A null launch intent means the package is not installed on this device, which is the
        // only case that adds the promotion slide.
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage("com.t7.zplayer");
        if (launchIntentForPackage == null) {
            addSlide(PromoSlideFactory.newInstance());
        }

        showSkipButton(true);
        setProgressButtonEnabled(true);
    }

    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        openMainActivity();
        finish();
    }

    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        openMainActivity();
        finish();
    }
}
