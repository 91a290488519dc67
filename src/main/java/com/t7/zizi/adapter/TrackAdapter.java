/*
 * Shows MediaItems as item_track rows with a title and an artist, and shows the status view only
 * when there are no rows. The offset stays at its initial 0, so each row position is the list
 * index.
 */
package com.t7.zizi.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.t7.zizi.R;
import com.media.source.MediaItem;

import java.util.List;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {
    private List<MediaItem> items;
    private TextView statusView;

    public TrackAdapter(List<MediaItem> items, TextView statusView) {
        this.items = items;
        this.statusView = statusView;
    }

    @Override
    public long getItemId(int position) {
        // The stable id is the hash of the item's id string.
        return this.items.get(position).id.hashCode();
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
		// With offset at 0, the row position and the list index are the same.
		MediaItem curItem = this.items.get(position + offset);
        holder.titleView.setText(curItem.title);
        holder.artistView.setText(curItem.artist);
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track, parent, false);
        return new TrackViewHolder(v);
    }

	private int offset = 0;
	
    @Override
    public int getItemCount() {
		// The count is clamped at zero. Each call also updates the status view's visibility, so it
		// tracks the list every time the RecyclerView asks for the count.
		int total = Math.max(0, this.items.size() - offset);
		if (total > 0) {
			statusView.setVisibility(View.GONE);
		} else {
			statusView.setVisibility(View.VISIBLE);
		}
        return total;
    }

    public static class TrackViewHolder extends 	RecyclerView.ViewHolder {

        public ImageView thumbView;
        public TextView titleView, artistView;

        public TrackViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.txt_title);
            artistView = view.findViewById(R.id.txt_artist);
            thumbView = view.findViewById(R.id.imageView);
        }
    }
}
