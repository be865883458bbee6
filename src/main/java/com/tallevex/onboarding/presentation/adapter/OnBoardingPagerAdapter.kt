/*
 * Feeds a fixed array of onboarding pages to a RecyclerView-backed pager, one page per array
 * element, each inflated from PagerViewHolder.LAYOUT and filled by its bind.
 */
package com.tallevex.onboarding.presentation.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tallevex.onboarding.presentation.entity.OnBoardingPage

/**
 * Defaults to what OnBoardingPage.values() returns, in that order; passing another array changes
 * the page count and order.
 */
internal class OnBoardingPagerAdapter(
    private val onBoardingPageList :Array<OnBoardingPage> = OnBoardingPage.values()
): RecyclerView.Adapter<PagerViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PagerViewHolder {
        val rootView =
            LayoutInflater.from(parent.context)
                .inflate(PagerViewHolder.LAYOUT, parent, false)
        return PagerViewHolder(rootView)
    }

    override fun getItemCount() = onBoardingPageList.size

    override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
        holder.bind(onBoardingPageList[position])
    }
}
