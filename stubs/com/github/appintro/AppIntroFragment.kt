/*
 * Stand-in for the AppIntro library's slide (com.github.appintro), which no registry here serves:
 * a page with a title, an image and a description on a background colour.
 */
package com.github.appintro

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

class AppIntroFragment : Fragment() {
    companion object {
        fun newInstance(title: CharSequence, description: CharSequence, imageDrawable: Int,
                        backgroundColor: Int, titleColor: Int) = AppIntroFragment().apply {
            arguments = Bundle().apply {
                putCharSequence("title", title)
                putCharSequence("description", description)
                putInt("image", imageDrawable)
                putInt("background", backgroundColor)
                putInt("textColor", titleColor)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val page = LinearLayout(requireContext())
        page.orientation = LinearLayout.VERTICAL
        page.gravity = Gravity.CENTER
        page.setPadding(32, 32, 32, 32)
        page.setBackgroundColor(args.getInt("background"))
        val title = TextView(requireContext())
        title.text = args.getCharSequence("title")
        title.textSize = 24f
        val image = ImageView(requireContext())
        image.setImageResource(args.getInt("image"))
        val description = TextView(requireContext())
        description.text = args.getCharSequence("description")
        description.textSize = 16f
        // The title colour is given to the description as well; the library's slide takes a
        // separate colour for the description.
        for (text in listOf(title, description)) {
            text.gravity = Gravity.CENTER
            text.setTextColor(args.getInt("textColor"))
        }
        page.addView(title)
        page.addView(image, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        page.addView(description)
        return page
    }
}
