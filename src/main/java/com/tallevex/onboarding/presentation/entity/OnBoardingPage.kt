/*
 * Each slide pairs a title string and a description string with a drawable, and the entries'
 * ordinal order is the slide order.
 */
package com.tallevex.onboarding.presentation.entity

import com.tallevex.onboarding.R

/**
 * The onboarding slides, shown in declaration order.
 */
enum class OnBoardingPage(val titleResource: Int, val descriptionResource: Int, val logoResource: Int) {
    ONE(R.string.onboarding_title_one, R.string.onboarding_description_one, R.drawable.onboarding_one),
    TWO(R.string.onboarding_title_two, R.string.onboarding_description_two, R.drawable.onboarding_two),
    THREE(R.string.onboarding_title_three, R.string.onboarding_description_three, R.drawable.onboarding_three)
}
