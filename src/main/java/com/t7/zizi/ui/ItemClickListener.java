/*
 * Turns RecyclerView touches into row taps. A GestureDetector decides when a tap has ended, and
 * onInterceptTouchEvent then finds the row under the touch and passes its view and adapter
 * position to OnItemClickListener.
 */
package com.t7.zizi.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView item touch listener that reports a tap on a row with the row's position.
 */
public class ItemClickListener implements RecyclerView.OnItemTouchListener {
    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public ItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report true on the up event that ends a single
                // tap, which is the signal the intercept step waits for.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The null check comes first, so touches outside any row never reach the detector.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION (-1) for a row that is leaving the
            // adapter.
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            // Returning true intercepts the gesture for this listener, which is why onTouchEvent
            // below has nothing to do.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
