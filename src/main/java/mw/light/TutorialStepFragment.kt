/*
 * Shows one tutorial image whose drawable id is carried in the fragment's arguments Bundle,
 * written by newInstance and read in onViewCreated. Because the id lives in the arguments, a fresh
 * instance given the same Bundle (as TutorialAdapter creates) shows the same image; if there are
 * no arguments, it falls back to 0.
 */
package mw.light

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment

class TutorialStepFragment : Fragment(R.layout.fragment_tutorial_step) {

    companion object {
        private const val ARG_IMAGE_RES_ID = "imageResId"

        fun newInstance(imageResId: Int): TutorialStepFragment {
            val fragment = TutorialStepFragment()
            val args = Bundle()
            args.putInt(ARG_IMAGE_RES_ID, imageResId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageView: ImageView = view.findViewById(R.id.tutorial_image)
        val imageResId = arguments?.getInt(ARG_IMAGE_RES_ID) ?: 0
        imageView.setImageResource(imageResId)
    }
}
