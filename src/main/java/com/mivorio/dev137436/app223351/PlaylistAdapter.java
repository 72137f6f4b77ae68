/*
 * Shows the Playlist it holds as list rows. The count and items come straight from the playlist,
 * and each row shows the track's title and description, with a state icon only on the current
 * track. setPlaylist swaps the playlist and redraws the list.
 */
package com.mivorio.dev137436.app223351;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A screen's track rows: title and description, and on the current track a mark of the player's
 * state (playing, paused, or a plain current track).
 */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutRes;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutRes) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no playlist the list shows as empty.
        return this.playlist == null ? 0 : this.playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return this.playlist == null ? null : this.playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every branch below must set the state icon, clearing it on rows
        // that are not current; otherwise an old icon would remain.
        View row = convertView != null ? convertView : this.inflater.inflate(this.rowLayoutRes, parent, false);
        AudioItem item = getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
        ImageView state = (ImageView) row.findViewById(R.id.row_state);
        // Paused shows the pause icon, Stopped the plain current mark, and Preparing or Playing
        // the play icon.
        if (!this.playlist.isCurrentIndex(position)) {
            state.setImageDrawable(null);
        } else if (this.playlist.getPlaybackState() == PlaybackState.Paused) {
            state.setImageResource(R.drawable.ic_pause);
        } else if (this.playlist.getPlaybackState() == PlaybackState.Stopped) {
            state.setImageResource(R.drawable.ic_current);
        } else {
            state.setImageResource(R.drawable.ic_play);
        }
        return row;
    }
}
