/*
 * Stand-in for the rating dialog library's listeners (shrunk names wd.d_2, wd.b_2), which no
 * registry serves: what the dialog's buttons call back (see xd/RatingDialog.kt).
 */
package wd

/** A button was pressed. */
interface d_2 {
    fun z()
}

/** The rating was confirmed with this many stars. */
interface b_2 {
    fun F(rating: Float)
}
