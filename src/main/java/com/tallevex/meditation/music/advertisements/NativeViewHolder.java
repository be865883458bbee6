/*
 * Wraps a NativeAdsView as a RecyclerView row, exposing it as rootView, the same object passed as
 * itemView.
 */
package com.tallevex.meditation.music.advertisements;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class NativeViewHolder extends RecyclerView.ViewHolder {
    public NativeAdsView rootView;
    public NativeViewHolder(@NonNull NativeAdsView itemView) {
        super(itemView);
        this.rootView=itemView;
    }
}
