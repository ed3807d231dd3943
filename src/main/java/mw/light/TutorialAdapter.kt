package mw.light

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class TutorialAdapter(
    fragmentActivity: FragmentActivity,
    private val tutorialSteps: List<TutorialStepFragment>
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = tutorialSteps.size

    /**
     * Returns a new fragment with the arguments of the prebuilt one at that position, so page order
     * matches the list given to the constructor and a page removed offscreen comes back fresh.
     */
    override fun createFragment(position: Int): Fragment {
        return TutorialStepFragment().apply { arguments = tutorialSteps[position].arguments }
    }
}
