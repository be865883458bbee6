package com.tallevex.onboarding.presentation.entity

/**
 * One onboarding topic: its title, its background image and whether the user picked it.
 */
data class Topic(val title: String, val background: Int, var isSelected: Boolean)
