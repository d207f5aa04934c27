package views

import android.widget.TextView

/** Sets the text only when it differs, so an unchanged text costs no new layout. */
fun TextView.updateText(text: CharSequence) {
    if (this.text.toString() != text.toString()) this.text = text
}
