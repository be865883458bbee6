package com.tallevex.meditations.entity

/**
 * Data items
 */
data class TagsItem(var title:String,val id:Int,var isSelected:Boolean)
