/*
 * Lists audios between ad rows, letting the user check any number of them and preview one at a
 * time. Tapping a row toggles its Audio in selectedAudios and re-binds the row, so the check state
 * follows the Audio objects rather than row positions; getSelectedAudios hands out a copy. The
 * play button drives a single MediaPlayer through playAudio and stopPlayback. playingPosition
 * marks the row that shows the animated bar and the pause icon. Data rows use view type 2, and
 * super.onBindViewHolder keeps paging going.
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.entiy.Audio;
import com.lordavia.util.media.DurationFormatter;
import com.lordavia.djmixerplayer.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MultiSelectAdapter extends AdListAdapter<Audio> {

    /**
     * Row of the audio being previewed, or -1 when no preview plays.
     */
    private int playingPosition = -1;
    private int lastPosition = -1;

    /**
     * The one preview player; it is null whenever nothing plays and is set back to null on every
     * stop, completion or failure.
     */
    private MediaPlayer mediaPlayer;
    private OnAddGroupListener listener;
    private Activity activity;
    /**
     * Selected audios in click order, kept as items so ad rows and later batches don't move them.
     */
    private List<Audio> selectedAudios;

    public MultiSelectAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        selectedAudios = new ArrayList <>();
    }



    /**
     * Returns the selected audios in click order.
     */
    public List<Audio> getSelectedAudios() {
        // A copy, so changing the returned list leaves the selection untouched.
        List<Audio> audios = new ArrayList <>();
        audios.addAll(selectedAudios);

        return audios;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == AUDIO_RECYCLER_ITEM)
            return new AudioViewHolder(inflater.inflate(R.layout.audio_mutil_item, parent, false), this.listener);
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){

        if (viewHolder.getItemViewType() == AUDIO_RECYCLER_ITEM) {
            final AudioViewHolder holder = (AudioViewHolder) viewHolder;
            final Audio audio = getItem(position);
            holder.title.setText(audio.getTitle());
            holder.duration.setText(DurationFormatter.formatDuration(audio.getDuration()));
            holder.artist.setText(audio.getArtist());
            // The playing row starts the frame animation. Every other row gets the static icon,
            // which also replaces a bar left over from a recycled holder.
            if (playingPosition == position)
            {
                startBarAnimation(holder.icon, true);
                holder.playOrPauseButton.setImageResource(android.R.drawable.ic_media_pause);
            } else {
                holder.icon.setImageResource(R.drawable.type_music);
                holder.playOrPauseButton.setImageResource(android.R.drawable.ic_media_play);
            }
            // contains compares by equals, so the check state survives ad insertions that shift
            // the row.
            if (selectedAudios.contains(audio)) {
                holder.selectBox.setChecked(true);
            } else {
                holder.selectBox.setChecked(false);
            }

            holder.playOrPauseButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Both handlers pass getAdapterPosition at click time, since batch and ad
                    // insertions shift rows after binding.
                    playAudio(holder.getAdapterPosition());
                }

            });

            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    toggleSelect(holder.getAdapterPosition());

                }

            });
        }

        // Also needed for audio rows: the base class loads the next batch when the last row is
        // bound.
        super.onBindViewHolder(viewHolder, position);
    }

    public static interface OnAddGroupListener {
        void onAddToGroup(int position);
    }

    /**
     * 音频类型
     * */
    private final static int AUDIO_RECYCLER_ITEM = 2;
    /**
     * A null getItem result means an ad View, which is handled by the base type.
     */
    @Override
    public int getItemViewType(int position) {
        Audio item = getItem(position);
        if (item != null)
            return AUDIO_RECYCLER_ITEM;
        else
            return super.getItemViewType(position);
    }

    /**
     * Caches the audio_mutil_item views and handles the add-to-group button itself; duration text
     * goes into the view with id album.
     */
    private static class AudioViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{
        OnAddGroupListener listener;
        TextView title;
        TextView artist;
        TextView duration;
        ImageView icon;
        RadioButton selectBox;
        ImageButton playOrPauseButton;
        ImageButton addGroupButton;
        View itemView;
        AudioViewHolder(View itemView,OnAddGroupListener listener) {
            super(itemView);
            this.listener = listener;
            this.title = (TextView) itemView.findViewById(R.id.fileName);
            this.artist = (TextView)itemView.findViewById(R.id.artist);
            this.duration = (TextView)itemView.findViewById(R.id.album);// duration
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.selectBox = (RadioButton) itemView.findViewById(R.id.rbSelect);
            this.playOrPauseButton = (ImageButton) itemView.findViewById(R.id.playOrPause);
            this.addGroupButton = (ImageButton) itemView.findViewById(R.id.addgroup);
            this.itemView = itemView;
            this.addGroupButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.addgroup:
                    // Passes the adapter position at click time to the OnAddGroupListener, if one
                    // is set.
                    if(listener!=null)
                        listener.onAddToGroup(getAdapterPosition());
                    break;
            }
        }
    }



    /**
     * Does nothing when no preview plays; otherwise it stops and releases the player and clears
     * the playing row.
     */
    public void stopPlaying() {
        if (mediaPlayer != null && playingPosition != -1)   {
            stopPlayback(playingPosition);
        }

    }

    /**
     * Requires music_bar to be an animation drawable, since getDrawable is cast to
     * AnimationDrawable; with start false nothing happens.
     */
    private void startBarAnimation(ImageView icon, boolean start) {

        if (start) {
            icon.setImageResource(R.drawable.music_bar);
            AnimationDrawable animationDrawable = (AnimationDrawable) icon.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * Release frees the native player, and the null reset lets playAudio and stopPlaying see that
     * nothing plays. The given row is re-bound to its static icon.
     */
    private void stopPlayback(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

            playingPosition = -1;
            notifyItemChanged(position);
        }
    }

    /**
     * Adds the audio if absent and removes it if present, then re-binds the row so its check state
     * matches.
     */
    private synchronized void toggleSelect(int position) {
        Audio audio = getItem(position);
        if(selectedAudios.contains(audio))
            selectedAudios.remove(audio);
        else
            selectedAudios.add(audio);

        notifyItemChanged(position);
    }

    private void playAudio(int position) {
        // 点击正在播放的条目则停止播放
        if (playingPosition == position) {
            stopPlayback(playingPosition);
        } else {
            // Ends any other preview first, so the field holds at most one player; stopPlayback
            // does nothing when none plays.
            stopPlayback(playingPosition);
            mediaPlayer = new MediaPlayer();
            Audio audio = getItem(position);
            if (audio != null) {
                playingPosition = position;
                // 否则播放当前文件,并开始闪烁图标
                try {
                    mediaPlayer.setDataSource(audio.getPath());
                    // prepare() blocks until the file is ready, so start() can follow at once.
                    mediaPlayer.prepare();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            notifyItemChanged(playingPosition);
                        }
                    });
                    mediaPlayer.start();
                    // A natural end releases the player and clears the mark.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                            mediaPlayer = null;
                            int lastPlayingPosition = playingPosition;
                            playingPosition = -1;
                            notifyItemChanged(lastPlayingPosition);
                        }
                    });
                } catch (IOException e) {

                    // On a failed load the half-built player is released and the state reset, so
                    // the next tap starts fresh.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playingPosition = -1;
                    Logger.error("mediaPlayer prepare() error", e);
                    Toast.makeText(MultiSelectAdapter.this.activity, com.lordavia.djmixerplayer.R.string.play_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


}
