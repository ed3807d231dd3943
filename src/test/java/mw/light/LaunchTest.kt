/*
 * Starts the app from its launcher entry under Robolectric, the same way a device would, and
 * follows the splash countdown on the main looper's test clock. It checks that the splash starts
 * MainActivity and finishes itself, then builds MainActivity from that intent and prints the texts
 * it shows.
 */
package mw.light

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app as Android does, from the manifest's launcher entry; the README's start command. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launcherEntryCountsDownThenOpensTheMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        // The application object must be MyApp, the class the manifest names.
        assertTrue(app is MyApp)
        // The splash class is read from the launcher intent, so the test never names it.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val splashClass = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() runs create, start and resume, which starts the countdown.
        val splash = Robolectric.buildActivity(splashClass, launch).setup().get()
        val timerText = splash.findViewById<TextView>(R.id.timerText)
        println("${splash.localClassName}: ${timerText.text}")
        assertEquals("Starting in 5...", timerText.text.toString())

        // The ticks drift a few milliseconds on the test clock, so the third one is due just after 3s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500))
        assertEquals("Starting in 2...", timerText.text.toString())
        // By 4.5 seconds on the test clock, the splash has already started the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // MainActivity is built from the same intent the splash sent.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        println("${main.localClassName}: ${shownTexts(main.window.decorView).joinToString(" | ")}")
        assertTrue(main.findViewById<View>(R.id.btn_show_overlay).isShown)
    }

    /**
     * Walks the tree depth-first, skips every subtree that is not shown, and collects TextView
     * text; since buttons are TextViews, their labels are included too.
     */
    private fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
