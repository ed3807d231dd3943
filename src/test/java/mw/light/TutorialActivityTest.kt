/*
 * Tests the tutorial pager, whose page count depends on the overlay permission: four pages without
 * it and three with it. Without permission, the third page's Next button reads "Grant Permission",
 * opens the settings screen and moves on only after the result comes back. Done records
 * isFirstTime as false in MyAppPrefs, opens MainActivity and finishes the tutorial.
 */
package mw.light

import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.widget.Button
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class TutorialActivityTest {

    private fun launchTutorial(canDrawOverlays: Boolean): TutorialActivity {
        // The flag is set before the activity is built because the page count is fixed during
        // setup.
        ShadowSettings.setCanDrawOverlays(canDrawOverlays)
        return Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
    }

    @Test
    fun withoutPermissionTheThirdPageGrantsItAndDoneOpensTheMainScreen() {
        val activity = launchTutorial(canDrawOverlays = false)
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        val next = activity.findViewById<Button>(R.id.btnNext)
        assertEquals(4, pager.adapter!!.itemCount)
        // Previous is disabled on the first page.
        assertFalse(activity.findViewById<Button>(R.id.btnPrevious).isEnabled)

        next.performClick()
        next.performClick()
        assertEquals(2, pager.currentItem)
        assertEquals("Grant Permission", next.text.toString())
        // On the permission page, Next asks for the permission instead of advancing, so the pager
        // stays on page 2.
        next.performClick()
        assertEquals(2, pager.currentItem)
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.action)
        ShadowSettings.setCanDrawOverlays(true)
        // Once the permission is granted and the result arrives, the pager moves to the last page,
        // index 3.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null)
        assertEquals(3, pager.currentItem)
        assertEquals("Done", next.text.toString())

        next.performClick()
        // The read defaults to true, so the assertion passes only if Done actually stored false.
        assertFalse(activity.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getBoolean("isFirstTime", true))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withPermissionThereIsNoPermissionPage() {
        val activity = launchTutorial(canDrawOverlays = true)
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.itemCount)
        // With three pages, two Next taps reach the last page, which shows Done.
        activity.findViewById<Button>(R.id.btnNext).performClick()
        activity.findViewById<Button>(R.id.btnNext).performClick()
        assertEquals("Done", activity.findViewById<Button>(R.id.btnNext).text.toString())
    }
}
