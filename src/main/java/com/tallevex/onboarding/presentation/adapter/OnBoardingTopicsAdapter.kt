/*
 * Renders each Topic as an item_topic row through BaseQuickAdapter, which inflates the layout and
 * calls convert per item; the isSelected flag alone picks the row's overlay and checkmark.
 */
package com.tallevex.onboarding.presentation.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tallevex.onboarding.R
import com.tallevex.onboarding.presentation.entity.Topic

class OnBoardingTopicsAdapter(data: MutableList<Topic>) :
    BaseQuickAdapter<Topic, BaseViewHolder>(R.layout.item_topic, data) {

    override fun convert(holder: BaseViewHolder, item: Topic) {
        holder.setText(R.id.tv_title, item.title)
        holder.setImageResource(R.id.iv_background, item.background)
        // Both branches set the overlay and the checkmark because holders are recycled; setting
        // only one case would leave a previous row's selection showing on another item.
        if (item.isSelected) {
            holder.setBackgroundResource(R.id.v_gradient, R.drawable.gradient_nomal)
            holder.setVisible(R.id.iv_checkmark, true)
        } else {
            holder.setBackgroundResource(R.id.v_gradient, R.color.colorTopicNormalBg)
            holder.setVisible(R.id.iv_checkmark, false)
        }
    }
}
