/*
 * Binds each tag to one item_tag row, showing its title and a background that reflects whether the
 * tag is selected.
 */
package com.tallevex.meditations.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tallevex.meditations.R
import com.tallevex.meditations.entity.TagsItem

class MeditationTagsRVAdapter(data:MutableList<TagsItem>): BaseQuickAdapter<TagsItem, BaseViewHolder>(R.layout.item_tag, data) {

    override fun convert(holder: BaseViewHolder, item: TagsItem) {

        holder.setText(R.id.tv_tagTitle,item.title)

        // Both branches set a background, so a recycled row never keeps the previous tag's
        // selected look.
        if(item.isSelected)
            holder.setBackgroundResource(R.id.tv_tagTitle,R.drawable.tag_selected_bg)
        else
            holder.setBackgroundResource(R.id.tv_tagTitle,R.drawable.tag_unselected_bg)

    }


}
