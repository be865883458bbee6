/*
 * Holds one onboarding page view and fills its title, description and image from an
 * OnBoardingPage's resource ids; the pager adapter inflates LAYOUT and calls bind for each
 * position.
 */
package com.tallevex.onboarding.presentation.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tallevex.onboarding.R
import com.tallevex.onboarding.presentation.entity.OnBoardingPage

 internal class PagerViewHolder(private val root :View):
    RecyclerView.ViewHolder(root) {

    companion object {
        val LAYOUT = R.layout.item_page_onboarding
    }

    fun bind(onBoardingPage: OnBoardingPage) = with(root) {
        val res = context.resources
        // The text views use safe calls and are skipped if absent, but img has none, so the layout
        // must contain it.
        findViewById<TextView>(R.id.titleTv)?.text = res.getString(onBoardingPage.titleResource)
        findViewById<TextView>(R.id.descTV)?.text = res.getString(onBoardingPage.descriptionResource)
        findViewById<ImageView>(R.id.img).setImageResource(onBoardingPage.logoResource)
    }
}
