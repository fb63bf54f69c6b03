/*
 * Lists recorded Audio items with the audio_record_item layout and previews a recording through
 * one shared MediaPlayer. The roles are the reverse of AudioAdapter's: tapping the row body calls
 * togglePlayback, while the play button passes the position to the RecordItemListener. The playing
 * row shows animated bars; binding never changes the button's image. Non-null items are type 2,
 * and everything else goes to AdListAdapter.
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

public class RecordAdapter extends AdListAdapter<Audio> {
    /**
     * Adapter position of the row now playing. It is cleared together with player on stop, on
     * completion and on error.
     */
    private int playingPosition = -1; // not exist position
    private int selectedPosition = -1;
    /**
     * The one player for all rows; it is null whenever nothing is playing.
     */
    private MediaPlayer player;
    private RecordItemListener itemListener;
    private Activity activity;

    public RecordAdapter(Activity context) {
        super(context);
        activity = context;
    }
    public void setItemListener(RecordItemListener listener) {
        this.itemListener = listener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 is what getItemViewType returns for non-null items; other types are built by the
        // base class.
        if (viewType == 2) {
            return new RecordViewHolder(inflater.inflate(R.layout.audio_record_item, parent, false), itemListener);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder's own type picks the branch, so holders built by the base class only reach
        // super.
        int itemViewType = holder.getItemViewType();
        if (itemViewType == 2) {
            final RecordViewHolder viewHolder = (RecordViewHolder) holder;
            Audio audio = getItem(position);
            viewHolder.titleView.setText(audio.getTitle());
            viewHolder.albumView.setText(DurationFormatter.formatDuration(audio.getDuration()));
            viewHolder.artistView.setText(audio.getArtist());
            // Only the icon shows the playing state here; it is set in both branches because
            // recycled holders keep their old image.
            if (playingPosition == position) {
                animateBars(viewHolder.iconView, true);
            } else {
                viewHolder.iconView.setImageResource(R.drawable.type_music);
            }
            // The play button does not start playback in this adapter; it only reports the current
            // position, read at click time.
            viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemListener!=null){
                        itemListener.onItemClick(viewHolder.getAdapterPosition());
                    }
                }
            });
            // A tap on the whole row toggles playback for the row's current position.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayback(viewHolder.getAdapterPosition());
                }
            });
        }
        super.onBindViewHolder(holder, position);
    }
    @Override
    public int getItemViewType(int position) {
        // Any non-null item counts as a record row; null items fall through to the base class's
        // type.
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
     * Stops and releases the player, clears the playing state and rebinds the given row to its
     * plain icon. With no player it changes nothing.
     */
    private void stopPlayback(final int position) {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            playingPosition = -1;
            RecordAdapter.this.notifyItemChanged(position);
        }
    }
    /**
     * Tapping the playing row stops it; tapping another row stops the current one first, so at
     * most one recording plays. Example: row 0 is playing and row 1 is tapped; row 0 is stopped
     * and rebound, then row 1 starts.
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
                    // prepare() blocks until the source is ready, so start() can follow at once.
                    // Unreadable files raise an IOException, which the catch handles.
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
                            // position is saved first because the field is reset before that row
                            // is rebound.
                            mp.release();
                            player = null;
                            int lastPlayingPosition = playingPosition;
                            playingPosition = -1;
                            RecordAdapter.this.notifyItemChanged(lastPlayingPosition);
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
    private static class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView    titleView;
        TextView    artistView;
        TextView    albumView;
        ImageView   iconView;
        ImageButton playButton;
        View        rootView;
        RecordItemListener listener;

        RecordViewHolder(View itemView, RecordItemListener listener) {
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
     * Receives the adapter position of the row whose play button was pressed.
     */
    public interface RecordItemListener {
        void onItemClick(int position);
    }
}
