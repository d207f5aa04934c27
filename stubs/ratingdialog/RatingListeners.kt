/*
 * Stand-in for the rating dialog library's listeners, which no registry serves: what the dialog's
 * buttons call back (see RatingDialog.kt).
 */
package ratingdialog

/** A button was pressed. */
interface ClickListener {
    fun onClick()
}

/** The rating was confirmed with this many stars. */
interface RatingListener {
    fun onRated(rating: Float)
}
