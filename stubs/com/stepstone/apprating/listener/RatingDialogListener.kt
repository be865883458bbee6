// Small working replacement for com.stepstone apprating, which no registry here serves.
package com.stepstone.apprating.listener

interface RatingDialogListener {
    fun onPositiveButtonClicked(rate: Int, comment: String)
    fun onNegativeButtonClicked()
    fun onNeutralButtonClicked()
}
