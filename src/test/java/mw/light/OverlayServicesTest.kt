/*
 * Runs both overlay services end to end: MainActivity sets the choices, showLight captures the
 * intent that Show produces, and Robolectric builds the service with that intent as the system
 * would. The overlay windows are read from the shadow window manager's list of added views, and
 * the newest one is the service's window. The floating box test moves the box, shrinks it to its
 * minimum size, widens it from the left edge and closes it. The edges test checks that the four
 * bars carry the chosen width, colour and opacity, that touches pass through the window, and that
 * a sticky restart keeps the bars.
 */
package mw.light

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class OverlayServicesTest {

    /**
     * Views come back in the order they were added, so last() is the newest window.
     */
    private fun overlayWindows(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(RuntimeEnvironment.getApplication().getSystemService(WindowManager::class.java)).views

    /**
     * The result is [x, y, width, height], taken from the window's layout params.
     */
    private fun View.bounds() = (layoutParams as WindowManager.LayoutParams).let { listOf(it.x, it.y, it.width, it.height) }

    /**
     * Sends one gesture made of down, a single move and up, 10 ms apart; the points are in screen
     * terms, so a box at (150, 250) sized 400 by 300 has its bottom-right corner at (550, 550).
     */
    private fun View.drag(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val time = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, toX, toY, 0))
        dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, toY, 0))
    }

    @Test
    fun floatingBoxMovesResizesDownToItsFloorAndCloses() {
        val activity = launchMain()
        activity.findViewById<View>(R.id.color5).performClick()
        activity.findViewById<Slider>(R.id.opacity).value = 50f
        // The service is created, then started with the intent that Show sent.
        val service = Robolectric.buildService(FloatingComponentService::class.java, showLight(activity))
            .create().startCommand(0, 1)
        val window = overlayWindows().last()
        // The box first appears at (100, 200), sized 400 by 300.
        assertEquals(listOf(100, 200, 400, 300), window.bounds())
        val light = window.findViewById<FrameLayout>(R.id.floatingContainer).getChildAt(0)
        // color5 gives red, and opacity 50 gives an alpha of 0.5.
        assertEquals(Color.RED, (light.background as ColorDrawable).color)
        assertEquals(0.5f, light.alpha)

        // A press inside the box moves it by the drag: +50 on each axis takes it from (100, 200)
        // to (150, 250), and its size stays the same.
        window.drag(300f, 350f, 350f, 400f)
        assertEquals(listOf(150, 250, 400, 300), window.bounds())
        // Bottom-right corner (550, 550), dragged far up and left: both sizes stop at their floor.
        window.drag(540f, 540f, 240f, 240f)
        // Without a floor, a drag of -300 on each axis would make the box 100 by 0; the width
        // stops at 200 and the height at 150.
        assertEquals(listOf(150, 250, 200, 150), window.bounds())
        // Left edge, dragged 50px left: the box grows and its right edge (350) stays put.
        window.drag(160f, 325f, 110f, 325f)
        // x goes from 150 to 100 and the width from 200 to 250, so 100 + 250 keeps the right edge
        // at 350.
        assertEquals(listOf(100, 250, 250, 150), window.bounds())

        window.findViewById<Button>(R.id.btnClose).performClick()
        // Close stops the service itself, but the test must still drive destroy, which removes the
        // window.
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        assertFalse(overlayWindows().contains(window))
    }

    @Test
    fun edgesLightPaintsFourEdgesInTheChosenWidthColourAndOpacity() {
        val activity = launchMain()
        activity.findViewById<View>(R.id.white_edges).performClick()
        activity.findViewById<View>(R.id.color3).performClick()
        // The slider value 15 reaches the intent as a width of 30.
        activity.findViewById<Slider>(R.id.width).value = 15f
        activity.findViewById<Slider>(R.id.opacity).value = 80f
        val intent = showLight(activity)
        assertEquals(EdgeOverlayService::class.java.name, intent.component!!.className)
        assertEquals(30f, intent.getFloatExtra("width", -1f))
        val service = Robolectric.buildService(EdgeOverlayService::class.java, intent).create().startCommand(0, 1)

        val window = overlayWindows().last()
        val flags = (window.layoutParams as WindowManager.LayoutParams).flags
        // Touches pass through the edges window to the apps below.
        assertTrue(flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0)
        // A sticky restart brings no intent and keeps what was painted.
        service.get().onStartCommand(null, 0, 2)
        // The window view is the service's FrameLayout, and its first child holds the four bars.
        val edges = (window as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals(0.8f, edges.alpha)
        assertEquals(4, edges.childCount)
        val thickness = (0 until 4).map { edges.getChildAt(it).layoutParams }.map { maxOf(it.width, it.height) } // the other side is MATCH_PARENT, -1
        assertEquals(listOf(30, 30, 30, 30), thickness)
        // color3 gives #FFD700 on every bar.
        assertTrue((0 until 4).all { (edges.getChildAt(it).background as ColorDrawable).color == Color.parseColor("#FFD700") })

        service.destroy()
        // Destroy takes the window off the window manager.
        assertFalse(overlayWindows().contains(window))
    }
}
