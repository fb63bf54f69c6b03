/*
 * Lists videos between ad rows, each showing its file name, a thumbnail loaded by Glide from the
 * file path, and a formatted duration. Taps on the row and on its play button go to separate
 * OnVideoActionListener callbacks with the row's adapter position. Data rows use view type 2, and
 * super.onBindViewHolder keeps the base class's batch loading going.
 */
package com.lordavia.djmixer.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordavia.djmixer.entiy.VideoInfo;
import com.lordavia.util.media.DurationFormatter;
import com.lordavia.djmixerplayer.R;

public class VideoListAdapter extends AdListAdapter<VideoInfo> {
    private Activity activity;
    private int lastPosition = RecyclerView.NO_POSITION;
    private int unusedPosition = RecyclerView.NO_POSITION;
    private OnVideoActionListener listener;

    public VideoListAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }


    /**
     * Both callbacks receive adapter positions, which count ad rows too; getItem maps them back to
     * a VideoInfo.
     */
    public static interface OnVideoActionListener {
        void onItemClick(int which);
        void onPlayClick(int which);
    }

    public void setListener(OnVideoActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        if (viewType == VIDEO_RECYCLER_ITEM)
            return new VideoViewHolder(inflater.inflate(R.layout.video_item, parent, false), this.listener);
        return super.onCreateViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){

        if (viewHolder.getItemViewType() == VIDEO_RECYCLER_ITEM) {
            final VideoViewHolder holder = (VideoViewHolder) viewHolder;
            VideoInfo video = getItem(position);
            holder.title.setText(video.getFilename());
            // thumbnail(0.3f) first shows a copy at 30% of the requested size while the full image
            // loads.
            Glide.with(activity)
                    .load(video.getFilepath())
                    .thumbnail(0.3f)
                    .into(holder.icon);

            // This placeholder stays whenever the duration string is null or not an integer, since
            // any exception from parsing or formatting is swallowed.
            String duration = "??:??";
            try {
                duration = DurationFormatter.formatDuration(Integer.valueOf(video.getDuration()));
            } catch (Exception ignore) {

            }
            holder.duration.setText(duration);

            // The listener and the position are both read at click time. A listener set after
            // binding is therefore used, and rows shifted by insertions report their current
            // place.
            holder.playButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onPlayClick(holder.getAdapterPosition());
                }

            });
            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onItemClick(holder.getAdapterPosition());
                }
            });

        }
        // Runs for every row, so reaching the last row loads the next batch.
        super.onBindViewHolder(viewHolder, position);
    }

    /**
     * 视频类型
     * */
    private final static int VIDEO_RECYCLER_ITEM = 2;
    /**
     * Value 2 marks video rows; a null getItem result means an ad View and falls through to the
     * base type.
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
     * Caches the video_item views; duration text goes into the view with id album, and clicks are
     * wired by the adapter rather than by this holder.
     */
    private static class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        OnVideoActionListener listener;
        TextView title;
        TextView artist;
        TextView duration;
        ImageView icon;
        ImageButton playButton;
        View itemView;
        VideoViewHolder(View itemView,OnVideoActionListener listener) {
            super(itemView);
            this.listener = listener;
            this.title = (TextView) itemView.findViewById(R.id.fileName);
            this.artist = (TextView)itemView.findViewById(R.id.artist);
            this.duration = (TextView)itemView.findViewById(R.id.album);// duration
            this.icon = (ImageView) itemView.findViewById(R.id.icon);
            this.playButton = (ImageButton) itemView.findViewById(R.id.playOrPause);
            this.itemView =itemView;
        }

        @Override
        public void onClick(View v) {

        }


    }

}
