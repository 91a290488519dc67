/*
 * An intro fragment that keeps no state: newInstance takes no arguments, and the only behaviour is
 * the button's click handler, which tries an app-store link first and then the web page.
 */
package com.t7.zizi.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.t7.zizi.R;

/**
 * The intro slide that tells of zPlayer, with a button to its store page.
 */
public class PromoSlideFactory extends Fragment {
    public static PromoSlideFactory newInstance() {
        return new PromoSlideFactory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.intro_promo, container, false);
        view.findViewById(R.id.promo_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // As in DownloadListActivity: the web store page when nothing handles market:.
                try {
                    // Raises ActivityNotFoundException when no installed activity takes the
                    // market: scheme, which sends control to the catch below.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.t7.zplayer")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.t7.zplayer")));
                }
            }
        });
        return view;
    }
}
