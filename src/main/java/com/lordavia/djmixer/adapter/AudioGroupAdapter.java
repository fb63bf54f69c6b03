/*
 * Lists audio groups as data rows between the ad rows managed by AdListAdapter, and forwards taps
 * to an OnGroupClickListener. getItemViewType marks every non-ad item with GROUP_RECYCLER_ITEM,
 * and onCreateViewHolder inflates group_item for that type. onBindViewHolder fills the group row,
 * then hands off to the base class.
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

import com.lordavia.djmixer.entiy.AudioGroup;
import com.lordavia.djmixerplayer.R;

public class AudioGroupAdapter extends AdListAdapter<AudioGroup> {
    /**
     * The bound row whose radio button is checked; NO_POSITION leaves every row unchecked.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private OnGroupClickListener listener;
    private Activity activity;
    public AudioGroupAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }
    public void setListener(OnGroupClickListener listener) {
        this.listener = listener;
    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position){

        if (holder.getItemViewType() == GROUP_RECYCLER_ITEM) {
            final GroupViewHolder groupHolder = (GroupViewHolder) holder;
            // Non-null here, since this branch runs only for rows whose getItem result was
            // non-null.
            AudioGroup info = getItem(position);
            groupHolder.groupName.setText(info.getGroup_name());
            groupHolder.time.setText(info.getCreatetime());
            groupHolder.icon.setImageResource(R.drawable.icon_musiclist);
            // Shows the number of audios in the group, followed by a fixed unit suffix.
            groupHolder.countText.setText(info.getAudiolists().size() + " \u9996");
            if (selectedPosition == position) {
                groupHolder.radioButton.setChecked(true);
            } else {
                groupHolder.radioButton.setChecked(false);
            }

            // Listeners read getAdapterPosition at click time rather than the bound position,
            // because later ad and batch insertions shift rows without re-binding them. The value
            // can be NO_POSITION while a full data change is pending.
            groupHolder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.onGroupClick(groupHolder.getAdapterPosition());
                }
            });

            groupHolder.audioListButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onGroupEdit(groupHolder.getAdapterPosition());
                }
            });

            groupHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onGroupRemove(groupHolder.getAdapterPosition());
                }
            });
        }
        // Runs for every row, not just ads, because the base class pages in the next batch when
        // the last row is bound.
        super.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == GROUP_RECYCLER_ITEM){
            return new GroupViewHolder(inflater.inflate(R.layout.group_item, parent, false));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Callbacks receive adapter positions, which count ad rows too; map them back with getItem.
     */
    public static interface OnGroupClickListener {
        void onGroupEdit(int position);
        void onGroupRemove(int position);
        void onGroupClick(int position);
    }

    /**
     * 分组类型
     * */
    private final static int GROUP_RECYCLER_ITEM = 2;
    /**
     * Value 2 keeps group rows apart from the base ad type 1; a null getItem result marks an ad
     * View.
     */
    @Override
    public int getItemViewType(int position) {
        AudioGroup item = getItem(position);
        if (item != null)
            return GROUP_RECYCLER_ITEM;
        else
            return super.getItemViewType(position);
    }


    /**
     * Caches the group_item views; countText is the view with id album.
     */
    private static class GroupViewHolder extends RecyclerView.ViewHolder{
        TextView groupName;
        TextView countText;
        TextView time;
        ImageView icon;
        RadioButton radioButton;
        ImageButton audioListButton;
        View itemView;
        ImageButton deleteButton;

        GroupViewHolder(View itemView) {

            super(itemView);
            this.groupName = (TextView) itemView.findViewById(R.id.groupname);
            time=(TextView)itemView.findViewById(R.id.time);
            countText = (TextView)itemView.findViewById(R.id.album);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            radioButton = (RadioButton) itemView.findViewById(R.id.rbSelect);
            this.audioListButton = (ImageButton) itemView.findViewById(R.id.audiolist);
            this.deleteButton = (ImageButton) itemView.findViewById(R.id.audiodelete);
            this.itemView = itemView;
        }

    }

}
