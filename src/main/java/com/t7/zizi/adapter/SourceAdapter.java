/*
 * Binds a list of MediaItems to item_track rows and can hide the first item through an offset that
 * shifts every bound position by one. getItemCount also toggles the status view, hiding it when
 * there are rows and showing it when there are none. Each row's icon is picked from the item's
 * source string.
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

public class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.SourceViewHolder> {
    private List<MediaItem> items;
    private TextView statusView;

    public SourceAdapter(List<MediaItem> items, TextView statusView) {
        this.items = items;
        this.statusView = statusView;
    }

    @Override
    public long getItemId(int position) {
        // The item id is the hash of the MediaItem's id string.
        return this.items.get(position).id.hashCode();
    }

    @Override
    public SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track, parent, false);
        return new SourceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SourceViewHolder holder, int position) {
		// Adapter position 0 maps to list index offset, so with skipping on, row 0 shows the
		// second item.
		MediaItem curItem = this.items.get(position + offset);
        holder.titleView.setText(curItem.title);
        holder.artistView.setText(curItem.artist);
        // Only the "zingMp3" and "NCT" sources get an icon; any other source clears the image so
        // that a recycled row does not keep an old icon.
        if (curItem.source.equals("zingMp3")) {
            holder.thumbView.setImageResource(R.drawable.ic_favorite_black_24dp);
        } else if (curItem.source.equals("NCT")) {
            holder.thumbView.setImageResource(R.drawable.ic_clear_black_24dp);
        } else {
            holder.thumbView.setImageBitmap(null);
        }
    }
	
	// Number of leading items hidden from the list
	private int offset = 0;
	public void setSkipFirst(boolean skip) {
		offset = skip ? 1 : 0;
		// Every visible position shifts when the offset changes, so the whole list is refreshed.
		notifyDataSetChanged();
	}
	
    @Override
    public int getItemCount() {
		// Math.max keeps the count at zero when the offset exceeds the list size, so an empty list
		// with skipping on reports 0 rather than -1.
		int total = Math.max(0, this.items.size() - offset);
		if (total > 0) {
			statusView.setVisibility(View.GONE);
		} else {
			statusView.setVisibility(View.VISIBLE);
		}
        return total;
    }

    public static class SourceViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbView;
        public TextView titleView, artistView;

        public SourceViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.txt_title);
            artistView = view.findViewById(R.id.txt_artist);
            thumbView = view.findViewById(R.id.imageView);
        }
    }
}
