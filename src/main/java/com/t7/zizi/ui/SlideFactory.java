/*
 * An intro fragment that inflates whatever layout resource id newInstance stored in its arguments.
 */
package com.t7.zizi.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * An intro slide that shows one layout.
 */
public class SlideFactory extends Fragment {
    private static final String ARG_LAYOUT = "layout";

    public static SlideFactory newInstance(int layout) {
        SlideFactory slide = new SlideFactory();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layout);
        // Kept in arguments rather than a field, so the id survives when the system re-creates the
        // fragment through its no-argument constructor.
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException if the fragment was built without
        // newInstance.
        return inflater.inflate(requireArguments().getInt(ARG_LAYOUT), container, false);
    }
}
