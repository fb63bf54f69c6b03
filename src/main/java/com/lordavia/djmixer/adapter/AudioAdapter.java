/*
 * Lists Audio items in a RecyclerView and previews one track at a time through a single shared
 * MediaPlayer. Each non-null item becomes a type-2 row built from the audio_item layout; other
 * view types and the rest of binding are left to AdListAdapter. A row's play button calls
 * togglePlayback, which stops any current track, starts the new one and records its position.
 * Binding then shows animated bars and a pause icon on that row. A tap on the row body goes to the
 * AudioItemListener, and the public stopPlayback lets the host release the player.
 */
package com.lordavia.djmixer.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.entiy.Audio;
import com.lordavia.util.media.DurationFormatter;
import com.lordavia.djmixerplayer.R;

import java.io.IOException;

public class AudioAdapter extends AdListAdapter<Audio> {
    /**
     * Adapter position of the row now playing. It is cleared together with player on stop, on
     * completion and on error, so a non-negative value goes with a live player.
     */
    private int playingPosition = -1; // not exist position
    private int selectedPosition = -1;
    /**
     * The one player for all rows; it is null whenever nothing is playing.
     */
    private MediaPlayer player;
    /**
     * Read at click time rather than taken from the holder, so it can be set or replaced after
     * rows exist.
     */
    private AudioItemListener itemListener;
    private Activity activity;

    public AudioAdapter(Activity context) {
        super(context);
        activity = context;
    }
    public void setItemListener(AudioItemListener listener) {
        this.itemListener = listener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 is what getItemViewType returns for non-null items; any other type is built by
        // the base class.
        if (viewType == 2) {
            return new AudioViewHolder(inflater.inflate(R.layout.audio_item, parent, false), itemListener);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder's own type picks the branch, so holders built by the base class skip the
        // audio binding and only reach super.
        int itemViewType = holder.getItemViewType();
        if (itemViewType == 2) {
            final AudioViewHolder viewHolder = (AudioViewHolder) holder;
            Audio audio = getItem(position);
            viewHolder.titleView.setText(audio.getTitle());
            viewHolder.albumView.setText(DurationFormatter.formatDuration(audio.getDuration()));
            viewHolder.artistView.setText(audio.getArtist());
            // Holders are recycled and keep their old images, so both branches set the icon and
            // the button image.
            if (playingPosition == position) {
                animateBars(viewHolder.iconView, true);
                viewHolder.playButton.setImageResource(android.R.drawable.ic_media_pause);
            } else {
                viewHolder.iconView.setImageResource(R.drawable.type_music);
                viewHolder.playButton.setImageResource(android.R.drawable.ic_media_play);
            }
            viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind time, so
                    // the toggle hits the row's current position after inserts or moves.
                    togglePlayback(viewHolder.getAdapterPosition());
                }
            });
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemListener!=null){
                        itemListener.onItemClick(viewHolder.getAdapterPosition());
                    }
                }
            });
        }
        super.onBindViewHolder(holder, position);
    }
    @Override
    public int getItemViewType(int position) {
        // Any non-null item counts as audio; null items fall through to the base class's type.
        if (getItem(position) != null) {
            return 2;
        }
        return super.getItemViewType(position);
    }

    public void stopPlayback()
    {
        // Does nothing when idle, so the host may call it any number of times.
        if(player != null && playingPosition != -1)
        {
            stopPlayback(playingPosition);
        }
    }
    /**
     * Only the true case does anything. It swaps in music_bar, which must be an AnimationDrawable
     * for the cast to hold, and starts it.
     */
    private void animateBars(ImageView imageView, boolean isContinue) {
        if (isContinue) {
            imageView.setImageResource(R.drawable.music_bar);
            AnimationDrawable drawableBars = (AnimationDrawable) imageView.getDrawable();
            drawableBars.start();
        }
    }
    /**
     * Stops and releases the player, clears the playing state and rebinds the given row so it
     * shows the idle icon and play button again. With no player it changes nothing.
     */
    private void stopPlayback(final int position) {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            playingPosition = -1;
            AudioAdapter.this.notifyItemChanged(position);
        }
    }
    /**
     * Tapping the playing row stops it; tapping another row stops the current track first, so at
     * most one plays. Example: row 3 is playing and row 5 is tapped; row 3 is stopped and rebound,
     * then row 5 becomes playingPosition and starts.
     */
    private void togglePlayback(final int position) {
        if (playingPosition == position) {
            stopPlayback(playingPosition);
        } else {
            stopPlayback(playingPosition);

            player = new MediaPlayer();
            final Audio audio = getItem(position);
            if (audio != null) {
                playingPosition = position;
                try {
                    player.setDataSource(audio.getPath());
                    // prepare() blocks until the source is ready, so start() can follow at once. A
                    // bad path or format raises an IOException here, which the catch handles.
                    player.prepare();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            notifyItemChanged(playingPosition);
                        }
                    });
                    player.start();
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // On natural end the player is released and the state cleared. The old
                            // position is saved first because the field is reset before the
                            // finished row is rebound to its idle look.
                            mp.release();
                            player = null;
                            int lastPlayingPosition = playingPosition;
                            playingPosition = -1;
                            AudioAdapter.this.notifyItemChanged(lastPlayingPosition);
                        }
                    });
                } catch (IOException e) {
                    // A failure resets all playing state so the next tap starts fresh, then logs
                    // the error and shows a toast.
                    player.release();
                    player = null;
                    playingPosition = -1;
                    Logger.error("mediaPlayer prepare() error", e);
                    Toast.makeText(activity, R.string.play_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Looks up the row's views once when the holder is created.
     */
    private static class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView    titleView;
        TextView    artistView;
        TextView    albumView;
        ImageView   iconView;
        ImageButton playButton;
        View        rootView;
        AudioItemListener listener;

        AudioViewHolder(View itemView, AudioItemListener listener) {
            super(itemView);
            this.listener= listener;
            titleView = (TextView) itemView.findViewById(R.id.fileName);
            artistView= (TextView) itemView.findViewById(R.id.artist);
            albumView = (TextView) itemView.findViewById(R.id.album);
            iconView  = (ImageView) itemView.findViewById(R.id.icon);
            playButton= (ImageButton) itemView.findViewById(R.id.playOrPause);
            rootView  = itemView;
        }

        @Override
        public void onClick(View v) {
        }
    }
    /**
     * Receives the adapter position of the clicked row.
     */
    public interface AudioItemListener {
        void onItemClick(int position);
    }
}
