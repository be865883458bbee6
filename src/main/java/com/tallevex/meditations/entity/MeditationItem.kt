package com.tallevex.meditations.entity

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Data items
 */
@Parcelize
data class MeditationItem(val meditationId:Int,
                          val audio: String,
                          val image: String,
                          var title: String,
                          val description: String,
                          val duration: String,
                          val gradient: String,
                          var isPremium: Boolean
                          ):Parcelable
