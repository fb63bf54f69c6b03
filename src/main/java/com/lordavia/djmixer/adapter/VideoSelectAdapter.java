/*
 * Lists videos between ad rows for multiple selection, showing each row's name, Glide thumbnail
 * and duration. Tapping a row toggles its VideoInfo in selectedVideos and re-binds the row. The
 * play button instead reports the position to OnVideoClickListener.onItemClick. Data rows use view
 * type 2, and super.onBindViewHolder keeps batch loading going.
 */
package com.lordavia.djmixer.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordavia.djmixer.entiy.VideoInfo;
import com.lordavia.util.media.DurationFormatter;
import com.lordavia.djmixerplayer.R;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectAdapter extends AdListAdapter<VideoInfo> {
    private Activity activity;
    private int lastPosition = RecyclerView.NO_POSITION;
    private int unusedPosition = RecyclerView.NO_POSITION;
    private OnVideoClickListener listener;
    /**
     * Selected videos in click order, kept as items so ad rows and later batches don't move them.
     */
    private List<VideoInfo> selectedVideos;

    public VideoSelectAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        selectedVideos = new ArrayList <>();
    }

    /**
     * Selected videos in click order.
     */
    public List<VideoInfo> getSelectedVideos() {
        // A copy, so edits to the returned list leave the selection unchanged.
        List<VideoInfo> videoInfos = new ArrayList <>();
        videoInfos.addAll(selectedVideos);

        return videoInfos;
    }

    /**
     * Called only from the play button, with the adapter position at click time; row taps change
     * the selection instead.
     */
    public static interface OnVideoClickListener {
        void onItemClick(int which);
    }

    public void setListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIDEO_RECYCLER_ITEM)
            return new VideoSelectViewHolder(inflater.inflate(R.layout.video_select_item, parent, false), this.listener);

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder.getItemViewType() == VIDEO_RECYCLER_ITEM) {
            final VideoSelectViewHolder holder = (VideoSelectViewHolder) viewHolder;
            VideoInfo video = getItem(position);
            holder.title.setText(video.getFilename());
            // thumbnail(0.3f) shows a 30%-size copy first while the full image loads.
            Glide.with(activity)
                    .load(video.getFilepath())
                    .thumbnail(0.3f)
                    .into(holder.icon);

            // This placeholder stays when the duration is null or not an integer, since any
            // exception while parsing or formatting is ignored.
            String duration = "??:??";
            try {
                duration = DurationFormatter.formatDuration(Integer.valueOf(video.getDuration()));
            } catch (Exception ignore) {

            }

            holder.duration.setText(duration);

            // contains uses equals, so the check follows the video even after insertions shift its
            // row.
            if (selectedVideos.contains(video)) {
                holder.selectBox.setChecked(true);
            } else {
                holder.selectBox.setChecked(false);
            }

            holder.playOrPauseButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onItemClick(holder.getAdapterPosition());
                }

            });
            // getAdapterPosition is read at click time because ad and batch insertions move rows
            // after they are bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(holder.getAdapterPosition());
                }
            });

        }
        // Needed for video rows too: the base class appends the next batch when the last row is
        // bound.
        super.onBindViewHolder(viewHolder, position);
    }

    /**
     * 视频类型
     */
    private final static int VIDEO_RECYCLER_ITEM = 2;

    /**
     * A null getItem result means an ad View, which is handled by the base type 1.
     */
    @Override
    public int getItemViewType(int position) {
        VideoInfo item = getItem(position);
        if (item != null)
            return VIDEO_RECYCLER_ITEM;
        else
            return super.getItemViewType(position);
    }

    /**
     * Caches the video_select_item views; duration text lands in the view with id album, and all
     * clicks are wired by the adapter.
     */
    private static class VideoSelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        OnVideoClickListener listener;

        TextView title;
        TextView artist;
        TextView duration;
        ImageView icon;
        RadioButton selectBox;
        ImageButton playOrPauseButton;
        View itemView;

        VideoSelectViewHolder(View itemView, OnVideoClickListener listener) {
            super(itemView);
            this.listener = listener;
            this.title = (TextView) itemView.findViewById(R.id.fileName);
            this.artist = (TextView) itemView.findViewById(R.id.artist);
            this.duration = (TextView) itemView.findViewById(R.id.album);// duration
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.selectBox = (RadioButton) itemView.findViewById(R.id.rbSelect);
            this.playOrPauseButton = (ImageButton) itemView.findViewById(R.id.playOrPause);
            this.itemView = itemView;
        }

        @Override
        public void onClick(View v) {

        }


    }

    /**
     * Removes the video if it is selected and appends it otherwise, then re-binds the row so its
     * radio button shows the new state. Example: taps on rows 3, 5 and 3 leave only row 5's video
     * selected.
     */
    private synchronized void toggleSelection(int position) {
        VideoInfo video = getItem(position);
        if(selectedVideos.contains(video))
            selectedVideos.remove(video);
        else
            selectedVideos.add(video);

        notifyItemChanged(position);
    }


}
