/*
 * Backs a RecyclerView whose rows mix data items with ad Views from AdManager2, showing data in
 * batches of at most eight. With ads on, setData parks the data in pendingItems, and insertAds
 * moves the first batch, plus any ad, into items. Each later bind of the last row appends another
 * ad and batch while data remains. Subclasses tell ad rows apart through getItem, which returns
 * null for Views. They must call super.onBindViewHolder so that paging continues.
 */
package com.lordavia.djmixer.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lordavia.ad.base.AdHelper;
import com.lordavia.common.util.Logger;
import com.lordavia.djmixer.application.MyApp;
import com.lordavia.djmixer.manager.AdManager2;
import com.lordavia.djmixerplayer.R;

import java.util.ArrayList;
import java.util.List;

public class AdListAdapter<T> extends RecyclerView.Adapter {


    /**
     * Visible rows in display order: data items of type T and ad Views.
     */
    private List<Object> items = new ArrayList <>();
    private List<Object> pendingItems = new ArrayList <>();
    final LayoutInflater inflater;
    private Context context;
    /**
     * Data size at setData; when pendingItems is empty and this is above zero, every batch is
     * already shown.
     */
    private int pendingCount=0;
    /**
     * Read once here, so later changes to MyApp.isAdEnabled() do not affect this adapter.
     */
    private boolean adsEnabled =true;


    AdListAdapter(Context context) {
        this.context=context;
        inflater=LayoutInflater.from(context);
        adsEnabled= MyApp.isAdEnabled();
    }

    public Context getContext() {
        return context;
    }


    public void setData(List<T> data) {
        items.clear();
        Logger.debug("onLoadAdView setData  data.size():" + (data == null ? 0 : data.size()));
        if(adsEnabled){
            pendingItems.clear();
            if(data != null){
                pendingItems.addAll(data);
            }
            pendingCount=pendingItems.size();
            // An ad returned at once goes first via insertAds; one that arrives later is placed by
            // insertView(0, ...), which puts it second when rows exist.
            View view = AdManager2.getInstance().getAdView(AdManager2.LIST_AD, new AdHelper.AdListener() {
                @Override
                public boolean onAdLoaded(View adView) {
                    Logger.debug("onLoadAdView setData  adView:" + adView);
                    return adView!=null &&insertView(0,adView);
                }

                @Override
                public void onAdFailed() {

                }
            });
            Logger.debug( "GetAllAudioTask setData showView");
            insertAds(0,view);
        }else{
            // Without ads the whole list shows at once, and onBindViewHolder never pages.
            if(data != null){
                items.addAll(data);
            }
            notifyDataSetChanged();
            Logger.debug( "GetAllAudioTask setData showView");

        }

    }

    /**
     * Only the visible rows change; pendingItems is untouched.
     */
    public void removeItem(int position){
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        if( MyApp.isGdtChannel() || MyApp.isGdtMarket())
            return new AdViewHolder(inflater.inflate(R.layout.express_gdt_ad_view_item, parent, false));
        else
            return new AdViewHolder(inflater.inflate(R.layout.express_ad_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType() == AD_PROVIDER_RECYCLER_ITEM){
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            View view = (View) items.get(position);
            // A View can have only one parent and addView throws otherwise, so the ad is detached
            // from a previous holder first.
            if( view.getParent() != null && view.getParent() instanceof LinearLayout){
                ((LinearLayout)view.getParent()).removeAllViews();
            }
            adViewHolder.adContainer.removeAllViews();
            adViewHolder.adContainer.addView(view);
        }

        if(adsEnabled){
            // Only data of more than eight entries needs paging. Example with an ad each time: 20
            // items show as [ad, 8 items]; binding row 8 calls loadAdsAt(9), which adds an ad and
            // 8 more; the next last-row bind adds an ad and the final 4.
            if(pendingCount > 8){
                if (position == items.size() - 1) {
                    loadAdsAt(position + 1);
                }
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        return AD_PROVIDER_RECYCLER_ITEM;
    }


    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

    public T getItem(int position) {
        Object object = items.get(position);
        // Ad rows yield null, which subclasses use to choose view types; the cast to T is
        // unchecked.
        return object instanceof View?null:(T)object;
    }

    /**
     * Position 0 puts the ad at index 1 when rows exist, keeping the first row in place. Any other
     * position must lie inside the list, or nothing is inserted and false is returned.
     */
    private boolean insertView(int position,View view){
        if(position==0){
            if(items.size()>0){
                items.add(1,view);
                position=1;
            }else {
                items.add(view);
            }
            notifyItemInserted(position);
        }else if(items.size()>position){
            items.add(position,view);
            notifyItemInserted(position);
        }else {
            return false;
        }
        return true;
    }




    private void loadAdsAt(int position){
        insertAds(position, null);
    }
    private final static int AD_PROVIDER_RECYCLER_ITEM = 1;

    private void insertAds(int position,View view){
        // With empty data pendingCount is 0, so the call still goes on and shows the ad alone.
        if(pendingCount > 0 && pendingItems.size() == 0){
            return;
        }
        int count = 0;
        final boolean usePosition=position!=0;
        // When paging, position equals items.size(), so appending puts the immediate ad exactly
        // there. A late ad is inserted only if the list has grown past position by then.
        if(position>0) {
                View adView = AdManager2.getInstance().getAdView(AdManager2.LIST_AD, new AdHelper.AdListener() {
                    @Override
                    public boolean onAdLoaded(View adView) {
                        Logger.debug("onLoadAdView position:" + position);
                        return insertView(position, adView);
                    }

                    @Override
                    public void onAdFailed() {
                    }
                });
                if (adView != null) {
                    count++;
                    Logger.debug("getAdView ad:" + adView + " position=" + position);
                    items.add(adView);
                }
        }else {
            Logger.debug("getAdView adView:" + view );
            if (view != null) {
                items.add(view);
                count++;
            }
        }
        //每次最多添加 8 条
        if (pendingItems.size() > 8) {
            for (int i = 0; i < 8; ++i){
                items.add(pendingItems.remove(0));
                ++count;
            }
        } else {
            count += pendingItems.size();
            items.addAll(pendingItems);
            pendingItems.clear();
        }
        final int insertedCount = count;
        // Posted rather than sent at once, because insertAds can run inside onBindViewHolder,
        // where RecyclerView rejects structural notifications during layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(usePosition){
                    notifyItemRangeInserted(position, insertedCount);
                }else {
                    notifyDataSetChanged();
                }
            }
        }, 3);
    }


    private class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adContainer;
        AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (LinearLayout) itemView.findViewById(R.id.root);
        }
    }


}
