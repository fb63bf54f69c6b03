/*
 * Shows a plain list of audio or video entries, with no ads, and marks one row as playing.
 * setItems replaces the list and refreshes everything. Each tap moves the playing mark through
 * setPlayingPosition and then reports the position to the OnItemClickListener, unless clicks are
 * turned off with setClickable.
 */
package com.lordavia.djmixer.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.djmixer.entiy.Audio;
import com.lordavia.djmixer.entiy.VideoInfo;
import com.lordavia.util.media.DurationFormatter;
import com.lordavia.djmixerplayer.R;

import java.util.List;

public class MediaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;

    public List getItems() {
        return items;
    }

    /**
     * Raw list holding Audio or VideoInfo objects. It must be set through setItems before the view
     * lays out, since getItemCount reads its size.
     */
    private List items;

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private int playingPosition = RecyclerView.NO_POSITION; // 正在播放的位置
    private int unusedPosition = RecyclerView.NO_POSITION;
    private OnItemClickListener listener; // 列表item点击监听
    boolean clickable = true; // 是否可点击

    public MediaListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaViewHolder(activity.getLayoutInflater().inflate(R.layout.audio_item_main, parent, false), this.listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        MediaViewHolder holder = (MediaViewHolder) viewHolder;
        // Any item that is not an Audio is cast to VideoInfo.
        if(items.get(position) instanceof  Audio){
            Audio audio = (Audio) getItem(position);
            holder.title.setText(audio.getTitle());
            holder.duration.setText(DurationFormatter.formatDuration(audio.getDuration()));
            holder.artist.setText(audio.getArtist());
        }
        else {
            VideoInfo info= (VideoInfo) getItem(position);
            holder.title.setText(info.getFilename());
            // The video's duration string must parse as a long; otherwise Long.parseLong throws
            // NumberFormatException.
            holder.duration.setText(DurationFormatter.formatDuration(Long.parseLong(info.getDuration())));
            holder.artist.setText(info.getFilepath());
        }

        // Only the playing row shows the icon; INVISIBLE keeps its space, so the row layout does
        // not shift.
        if(playingPosition == position) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.icon_main_play);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable) {
                    // The position is read at click time, so it reflects the row's current place.
                    setPlayingPosition(holder.getAdapterPosition());
                    if (listener != null)
                        listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });

    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    private Object getItem(int position) {
        return items.get(position);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Re-binds both the old and the new row so that the icon moves. Example: with row 2 playing, a
     * tap on row 5 refreshes rows 2 and 5; row 2 hides its icon and row 5 shows it.
     */
    public void setPlayingPosition(int newPosition) {
        int oldPlayingPosition = playingPosition;
        playingPosition = newPosition;
        notifyItemChanged(oldPlayingPosition);
        notifyItemChanged(playingPosition);
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    /**
     * Caches the audio_item_main views; duration text goes into the view with id album.
     */
    private static class MediaViewHolder extends RecyclerView.ViewHolder {
        OnItemClickListener listener;
        TextView title;
        TextView artist;
        TextView duration;
        ImageView icon;
        View root;
        MediaViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            this.listener = listener;
            this.title = (TextView) itemView.findViewById(R.id.fileName);
            this.artist = (TextView)itemView.findViewById(R.id.artist);
            this.duration = (TextView)itemView.findViewById(R.id.album);// duration
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.root = itemView.findViewById(R.id.root);
        }

    }

    /**
     * Receives the tapped row's adapter position after the playing mark has moved there.
     */
    public static interface OnItemClickListener {
        void onItemClick(int position);
    }
}
