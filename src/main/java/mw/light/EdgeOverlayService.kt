/*
 * Draws a full-screen overlay window that shows four coloured bars along the screen edges while
 * letting touches and focus pass to the apps below. onCreate adds one empty FrameLayout window,
 * each onStartCommand rebuilds the bars inside it from the width, color and opacity extras, and
 * onDestroy removes the window again. Extras that are absent keep the values from the previous
 * start, and opacity arrives as a percentage that becomes the bars' alpha. The START_STICKY return
 * asks the system to restart the service with no intent, which then redraws the bars from the kept
 * values.
 */
package mw.light

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.FrameLayout

class EdgeOverlayService : Service() {

    /**
     * Both are set in onCreate, and onStartCommand relies on them being set before it runs.
     */
    private lateinit var windowManager: WindowManager
    private lateinit var overlayView: FrameLayout
    /**
     * Width is in pixels and only its integer part is used for the bars, so 30.7 draws 30-pixel
     * bars.
     */
    private var width = 20f
    private var color = "#000000"
    /**
     * Opacity is a percentage: 100 means fully opaque and is divided by 100 before use.
     */
    private var opacity = 100f

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        overlayView = FrameLayout(this)

        // The window covers the whole screen but takes neither focus nor touches, so the apps
        // below stay usable.
        val layoutParams = WindowManager.LayoutParams(
            MATCH_PARENT, MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            PixelFormat.TRANSLUCENT
        )
        // The window is added once per service instance, and later starts only swap its child.
        windowManager.addView(overlayView, layoutParams)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // On a sticky restart the intent is null, so the current width, color and opacity stay.
        intent?.let {
            width = it.getFloatExtra("width", width)
            color = it.getStringExtra("color") ?: color
            opacity = it.getFloatExtra("opacity", opacity)
        }
        // Clearing first makes each start replace the bar set instead of stacking another one on
        // top.
        overlayView.removeAllViews()
        // An opacity of 80 becomes an alpha of 0.8.
        overlayView.addView(createEdgeView(color, width.toInt(), opacity / 100f))
        return START_STICKY
    }

    /**
     * Four bars, each `width` pixels thick, along the top, bottom, left and right screen edges.
     */
    private fun createEdgeView(color: String, width: Int, alpha: Float): View {
        Log.d("EdgeOverlayService", "Creating edge view with color: $color, width: $width and opacity: $alpha")
        return FrameLayout(this).apply {
            // Setting alpha on the container fades all four bars together.
            this.alpha = alpha
            for (gravity in listOf(Gravity.TOP, Gravity.BOTTOM, Gravity.START, Gravity.END)) {
                // Top and bottom bars span the full width and are `width` tall, while left and
                // right bars span the full height and are `width` wide; with width 30, the top bar
                // is MATCH_PARENT by 30 and the left bar is 30 by MATCH_PARENT.
                val horizontal = gravity == Gravity.TOP || gravity == Gravity.BOTTOM
                // parseColor takes strings such as #FFD700 or #AARRGGBB.
                val edge = View(context).apply { setBackgroundColor(Color.parseColor(color)) }
                addView(edge, FrameLayout.LayoutParams(
                    if (horizontal) MATCH_PARENT else width,
                    if (horizontal) width else MATCH_PARENT,
                    gravity
                ))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The removal is skipped when the window manager was never set, and any error from
        // removeView is logged so that destroy still completes.
        if (::windowManager.isInitialized) {
            try {
                windowManager.removeView(overlayView)
            } catch (e: Exception) {
                Log.e("EdgeOverlayService", "Error removing edge view: ${e.message}")
            }
        }
    }
}
