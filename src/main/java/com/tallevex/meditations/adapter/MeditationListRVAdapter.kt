/*
 * BaseQuickAdapter inflates the item layout once per holder and calls convert on each bind, which
 * fills the image, title, duration and lock from one item.
 */
package com.tallevex.meditations.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tallevex.meditations.R
import com.tallevex.meditations.entity.MeditationItem

/**
 * Binds each MeditationItem into R.layout.item_meditation; the lock shows only on premium items.
 */
class MeditationListRVAdapter(data: MutableList<MeditationItem>) :
    BaseQuickAdapter<MeditationItem, BaseViewHolder>(R.layout.item_meditation, data) {

    override fun convert(holder: BaseViewHolder, item: MeditationItem) {
        // Glide ties the load to the row's view and replaces any earlier load on the same
        // ImageView, so a reused row does not keep the previous image.
        Glide.with(holder.itemView).load(item.image).centerCrop().into(holder.getView<ImageView>(R.id.iv_image))
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_duration, item.duration)
        // Set on every bind, to hidden too, because holders are reused across items.
        holder.setVisible(R.id.iv_lock, item.isPremium)
    }
}
