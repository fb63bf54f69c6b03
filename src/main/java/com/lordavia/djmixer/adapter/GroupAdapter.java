/*
 * Shows a mixed list of Audio and VideoInfo items, each non-null item as a type-2 row built from
 * the audio_item_group layout. Audio rows preview sound through one shared MediaPlayer, show a
 * selection radio driven by selectedPosition and have a delete button. Video rows show their file
 * path and open the file in an outside viewer through the app's FileProvider. On both kinds,
 * delete stops playback if that row is playing and then passes the position to the
 * GroupItemListener, which does the removal. Other view types and the rest of binding are left to
 * AdListAdapter.
 */
package com.lordavia.djmixer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.entiy.Audio;
import com.lordavia.djmixer.entiy.VideoInfo;
import com.lordavia.util.media.DurationFormatter;
import com.lordavia.djmixer.GenericFileProvider;
import com.lordavia.djmixerplayer.R;

import java.io.File;
import java.io.IOException;

public class GroupAdapter extends AdListAdapter<Object> {
    /**
     * Adapter position of the audio row now playing. It is cleared together with player on stop,
     * on completion and on error.
     */
    private int playingPosition = -1; // not exist position
    /**
     * Binding checks the radio only on the row whose position equals this value; at -1 no radio is
     * checked.
     */
    private int selectedPosition = -1;
    /**
     * The one player for all audio rows; it is null whenever nothing is playing.
     */
    private MediaPlayer player;
    private GroupItemListener itemListener;
    private Activity activity;

    public GroupAdapter(Activity context) {
        super(context);
        activity = context;
    }
    public void setItemListener(GroupItemListener listener) {
        this.itemListener = listener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 is what getItemViewType returns for any non-null item, audio or video; other
        // types are built by the base class.
        if (viewType == 2) {
            return new GroupViewHolder(inflater.inflate(R.layout.audio_item_group, parent, false),itemListener);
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
            final GroupViewHolder viewHolder = (GroupViewHolder) holder;
            // Items must be Audio or VideoInfo, since anything that is not Audio is cast to
            // VideoInfo in the else branch. The item is fetched by the holder's adapter position.
            if(getItem(viewHolder.getAdapterPosition()) instanceof Audio) {
                final Audio audio = (Audio) getItem(viewHolder.getAdapterPosition());
                viewHolder.titleView.setText(audio.getTitle());
                viewHolder.albumView.setText(DurationFormatter.formatDuration(audio.getDuration()));
                viewHolder.artistView.setText(audio.getArtist());
                // Holders are recycled, so both branches set the icon and the button image.
                if (playingPosition == position) {
                    animateBars(viewHolder.iconView, true);
                    viewHolder.playButton.setImageResource(android.R.drawable.ic_media_pause);
                } else {
                    viewHolder.iconView.setImageResource(R.drawable.type_music);
                    viewHolder.playButton.setImageResource(android.R.drawable.ic_media_play);
                }
                // Both branches set the radio because a recycled holder keeps its previous checked
                // state.
                if (selectedPosition == position) {
                    viewHolder.selectRadio.setChecked(true);
                } else {
                    viewHolder.selectRadio.setChecked(false);
                }
                viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so the toggle targets the row's
                        // current place in the list.
                        togglePlayback(viewHolder.getAdapterPosition());
                    }
                });
                // The player is stopped before the listener is called. This way a row the listener
                // then removes is not left playing, and the shared state is cleared first.
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null ) {
                            if(viewHolder.getAdapterPosition() == playingPosition){
                                stopPlayback(playingPosition);
                            }
                            itemListener.onItemClick(viewHolder.getAdapterPosition());
                        }
                    }
                });
            }else{
                // Video rows reuse the audio layout: the title slot shows the file name and the
                // artist slot shows the path.
                final VideoInfo info = (VideoInfo) getItem(viewHolder.getAdapterPosition());
                viewHolder.titleView.setText(info.getFilename());
                // The duration is converted with Long.valueOf and formatted as milliseconds, the
                // same as for audio rows.
                viewHolder.albumView.setText(DurationFormatter.formatDuration(Long.valueOf(info.getDuration())));
                viewHolder.artistView.setText(info.getFilepath());
                viewHolder.iconView.setImageResource(R.drawable.icon_movie);
                viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        // The file goes out through the app's FileProvider, as in VideoListFragment.
                        Uri uri = FileProvider.getUriForFile(getContext(),
                                GenericFileProvider.AUTHORITY, new File(info.getFilepath()));
                        it.setDataAndType(uri, "video/*");
                        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        getContext().startActivity(it);
                    }
                });
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null ) {
                            if(viewHolder.getAdapterPosition() == playingPosition){
                                stopPlayback(playingPosition);
                            }
                            itemListener.onItemClick(viewHolder.getAdapterPosition());
                        }
                    }
                });
            }
        }
        super.onBindViewHolder(holder, position);
    }
    @Override
    public int getItemViewType(int position) {
        // Any non-null item, audio or video, counts as a type-2 row; null items fall through to
        // the base class's type.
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
     * idle look. With no player it changes nothing.
     */
    private void stopPlayback(final int position) {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            playingPosition = -1;
            GroupAdapter.this.notifyItemChanged(position);
        }
    }
    /**
     * Tapping the playing row stops it; tapping another row stops the current track first, so at
     * most one plays. Example: row 2 is playing and row 4 is tapped; row 2 is stopped and rebound,
     * then row 4 becomes playingPosition and starts.
     */
    private void togglePlayback(final int position) {
        if (playingPosition == position) {
            stopPlayback(playingPosition);
        } else {
            stopPlayback(playingPosition);

            player = new MediaPlayer();
            // The cast relies on only audio rows' play buttons calling togglePlayback; video rows
            // open an outside viewer instead.
            final Audio audio = (Audio) getItem(position);
            if (audio != null) {
                playingPosition = position;
                try {
                    player.setDataSource(audio.getPath());
                    // prepare() blocks until the source is ready, so start() can follow at once. A
                    // bad path or format raises an IOException, which the catch handles.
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
                            GroupAdapter.this.notifyItemChanged(lastPlayingPosition);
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
     * Looks up the row's views once when the holder is created, including the radio and the delete
     * button that only this layout has.
     */
    private static class GroupViewHolder extends RecyclerView.ViewHolder{
        TextView    titleView;
        TextView    artistView;
        TextView    albumView;
        ImageView   iconView;
        RadioButton selectRadio;
        ImageButton playButton;
        ImageButton deleteButton;
        View        rootView;
        GroupItemListener listener;

        GroupViewHolder(View itemView, GroupItemListener listener) {
            super(itemView);
            this.listener= listener;
            titleView = (TextView) itemView.findViewById(R.id.fileName);
            artistView= (TextView) itemView.findViewById(R.id.artist);
            albumView = (TextView) itemView.findViewById(R.id.album);
            iconView  = (ImageView) itemView.findViewById(R.id.icon);
            selectRadio = (RadioButton) itemView.findViewById(R.id.rbSelect);
            playButton= (ImageButton) itemView.findViewById(R.id.playOrPause);
            deleteButton= (ImageButton) itemView.findViewById(R.id.deleleitem);
            rootView  = itemView;
        }
    }
    /**
     * Receives the adapter position of the row whose delete button was pressed.
     */
    public interface GroupItemListener {
        void onItemClick(int position);
    }
}
