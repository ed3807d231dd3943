/*
 * Robolectric tests for MainActivity's controls: the overlay-permission alert, the box and edges
 * modes with the ad dialog, the colour and opacity that Show passes to the light service, the Stop
 * button and the bottom navigation. The helpers launchMain and showLight are top-level functions,
 * so other test classes in the package use them too. No ad ever loads in these tests, so AdManager
 * always takes its no-ad path: the interstitial callback runs at once and the reward callback
 * never runs.
 */
package mw.light

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.Button
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.slider.Slider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

/**
 * The permission flag is set before the activity is built because the activity reads it during
 * setup. Its default of true keeps the alert hidden in most tests.
 */
fun launchMain(canDrawOverlays: Boolean = true): MainActivity {
    ShadowSettings.setCanDrawOverlays(canDrawOverlays)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Taps Show and returns the intent the app started its light with. */
fun showLight(activity: MainActivity): Intent {
    activity.findViewById<Button>(R.id.btn_show_overlay).performClick()
    // nextStartedService removes the oldest recorded service start from the application's queue
    // and returns it, or returns null when there is none.
    return shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun permissionAlertAsksForOverlayPermissionAndHidesOnceGranted() {
        val activity = launchMain(canDrawOverlays = false)
        val alert = activity.findViewById<View>(R.id.permission_alert)
        assertEquals(View.VISIBLE, alert.visibility)

        alert.performClick()
        // Tapping the alert opens the system overlay-permission screen for a result, with its data
        // pointing at this app's package.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.action)
        assertEquals("package:mw.light", request.dataString)
        // Without permission, Show asks for permission again instead of starting a light.
        activity.findViewById<Button>(R.id.btn_show_overlay).performClick()
        assertEquals(request.action, shadowOf(activity).nextStartedActivityForResult.intent.action)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)

        ShadowSettings.setCanDrawOverlays(true)
        // The result code here is CANCELED, yet the alert still hides, because the activity
        // re-checks the permission itself rather than relying on the result code.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertEquals(View.GONE, alert.visibility)
    }

    @Test
    fun edgesModeShowsTheWidthSliderBehindTheAdDialog() {
        val activity = launchMain()
        val box = activity.findViewById<View>(R.id.white_box)
        val edges = activity.findViewById<View>(R.id.white_edges)
        val widthControls = listOf(activity.findViewById<View>(R.id.width), activity.findViewById(R.id.txtWidth))
        // Box mode is selected at launch, and the width controls appear only in edges mode.
        assertTrue(box.isSelected)
        assertTrue(widthControls.all { it.visibility == View.GONE })

        edges.performClick()
        assertEquals("edges", activity.selectedMode)
        assertTrue(edges.isSelected && !box.isSelected)
        assertTrue(widthControls.all { it.visibility == View.VISIBLE })
        // Choosing edges opens a dialog, and the mode is already "edges" while the dialog shows.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Cancel reverts to box mode and hides the width controls again.
        dialog.findViewById<Button>(R.id.btnCancel).performClick()
        assertFalse(dialog.isShowing)
        assertEquals("box", activity.selectedMode)
        assertTrue(box.isSelected && !edges.isSelected)
        assertTrue(widthControls.all { it.visibility == View.GONE })

        // No ad server here: the rewarded ad never loads, so the reward never comes.
        AdManager.loadRewarded(activity)
        edges.performClick()
        val again = ShadowDialog.getLatestDialog()
        // Watch ad closes the dialog and keeps edges selected, while adWatched stays false because
        // the reward never arrives.
        again.findViewById<Button>(R.id.btnWatchAd).performClick()
        assertFalse(again.isShowing)
        assertEquals("edges", activity.selectedMode)
        assertFalse(activity.adWatched)
    }

    @Test
    fun tappedColourIsTheColourTheLightStartsWith() {
        val activity = launchMain()
        activity.findViewById<View>(R.id.color4).performClick()
        // color4 is passed to the light as #FFA500.
        assertEquals("#FFA500", showLight(activity).getStringExtra("color"))
    }

    @Test
    fun showInBoxModeStartsTheFloatingBoxAfterTheInterstitial() {
        val activity = launchMain()
        val stop = activity.findViewById<View>(R.id.btn_stop_service)
        assertEquals(View.GONE, stop.visibility)
        // The slider value 40 reaches the intent unchanged as the float extra "opacity".
        activity.findViewById<Slider>(R.id.opacity).value = 40f

        // No interstitial has loaded, so showInterstitial goes straight on to the light.
        AdManager.loadInterstitial(activity)
        val light = showLight(activity)
        // Box mode starts FloatingComponentService, with white as the colour when none was tapped.
        assertEquals(FloatingComponentService::class.java.name, light.component!!.className)
        assertEquals("#FFFFFF", light.getStringExtra("color"))
        assertEquals(40f, light.getFloatExtra("opacity", -1f))
        assertEquals(View.VISIBLE, stop.visibility)
    }

    @Test
    fun stopStopsBothLightsAndHidesItself() {
        val activity = launchMain()
        showLight(activity)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Show can record stops of its own, so the queue is drained first and only the stops from
        // the Stop tap are counted.
        while (app.nextStoppedService != null) Unit
        val stop = activity.findViewById<View>(R.id.btn_stop_service)

        stop.performClick()
        // The sequence ends at the first null, giving the stopped services in order: the edge
        // service, then the floating one.
        val stopped = generateSequence { app.nextStoppedService?.component?.className }.toList()
        assertEquals(listOf(EdgeOverlayService::class.java.name, FloatingComponentService::class.java.name), stopped)
        assertEquals(View.GONE, stop.visibility)
    }

    @Test
    fun bottomNavigationOpensTutorialRatingAndPrivacyPolicy() {
        val activity = launchMain()
        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Each selection is followed by popping the activity it started, so the list holds the
        // tutorial, rating and privacy-policy intents in that order.
        val opened = listOf(R.id.tutorial, R.id.rate, R.id.privacy_policy).map {
            navigation.selectedItemId = it
            shadowOf(activity).nextStartedActivity
        }
        assertEquals(TutorialActivity::class.java.name, opened[0].component!!.className)
        assertEquals(Intent.ACTION_VIEW, opened[1].action)
        assertEquals("market://details?id=mw.light", opened[1].dataString)
        assertEquals(Intent.ACTION_VIEW, opened[2].action)
        assertEquals("https://apps.example/p/privacy-policy-light.html", opened[2].dataString)
    }
}
