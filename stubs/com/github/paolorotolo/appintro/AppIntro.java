/*
 * Stand-in for the AppIntro library, served only as a support-library build that AndroidX code can't
 * use: an activity that shows the added slides one at a time, with Skip, Next and Done.
 */
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class AppIntro extends AppCompatActivity {
    private final List<Fragment> slides = new ArrayList<>();
    private int current;
    private boolean skipShown = true;
    private boolean progressShown = true;
    private Button skip;
    private Button next;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.custom);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        skip = button(bar, android.R.id.button2, "Bỏ qua", v -> onSkipPressed(slides.get(current)));
        next = button(bar, android.R.id.button3, "Tiếp", v -> show(current + 1));
        done = button(bar, android.R.id.button1, "Xong", v -> onDonePressed(slides.get(current)));
        root.addView(bar);
        setContentView(root);
    }

    private Button button(LinearLayout bar, int id, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        show(0);
    }

    private void show(int index) {
        current = index;
        // Slides swap by fragment replacement, with no swiping or page indicator, unlike the
        // library's ViewPager.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.custom, slides.get(index)).commitNow();
        boolean last = index == slides.size() - 1;
        skip.setVisibility(skipShown && !last ? View.VISIBLE : View.INVISIBLE);
        next.setVisibility(progressShown && !last ? View.VISIBLE : View.GONE);
        done.setVisibility(progressShown && last ? View.VISIBLE : View.GONE);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
    }

    public void showSkipButton(boolean show) {
        skipShown = show;
    }

    public void setProgressButtonEnabled(boolean enabled) {
        progressShown = enabled;
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }
}
