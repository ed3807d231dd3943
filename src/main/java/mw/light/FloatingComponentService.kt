/*
 * Shows a draggable, resizable overlay window filled with a translucent colour and keeps it on
 * screen while the service runs. onCreate inflates the layout and adds it to the WindowManager as
 * an application overlay. onStartCommand reads a colour and an opacity percentage from the intent
 * and layers a coloured view into the container. One touch listener handles both moving and
 * resizing. On each press it saves the window geometry and picks a mode from where the finger
 * landed, and later move events change layoutParams relative to that saved state before pushing it
 * back through updateViewLayout.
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
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout

class FloatingComponentService : Service() {

    private lateinit var windowManager: WindowManager
    private lateinit var floatingView: View
    private var layoutParams: WindowManager.LayoutParams? = null

    /**
     * Window position and size as they were at ACTION_DOWN, plus the raw finger position at that
     * press. Every move event measures its offset from these, so offsets never build up across
     * events.
     */
    private var initialX = 0
    private var initialY = 0
    private var initialWidth = 0
    private var initialHeight = 0
    private var touchX = 0f
    private var touchY = 0f
    /**
     * Chosen once per press by getResizeMode and kept until the next ACTION_DOWN.
     */
    private var resizeMode = ResizeMode.NONE
    /**
     * Hex colour string and opacity in percent (0 to 100). A restart with a null intent reuses
     * whatever values these fields already hold.
     */
    private var color = "#000000"
    private var opacity = 100f

    /**
     * Floor in pixels for every resize. Left and top resizes also cap how far the edge can travel,
     * so the opposite edge stays in place.
     */
    private val MIN_WIDTH = 200
    private val MIN_HEIGHT = 150

    /**
     * Which edge or corner a drag changes. MOVE drags the whole window, and NONE ignores moves.
     */
    private enum class ResizeMode {
        MOVE, RESIZE_RIGHT, RESIZE_BOTTOM, RESIZE_BOTTOM_RIGHT,
        RESIZE_LEFT, RESIZE_TOP, RESIZE_TOP_LEFT, RESIZE_TOP_RIGHT,
        RESIZE_BOTTOM_LEFT, NONE
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val inflater = LayoutInflater.from(this)
        floatingView = inflater.inflate(R.layout.floating_component, null)

        // The window starts 400 by 300 px at (100, 200). FLAG_NOT_FOCUSABLE keeps key input going
        // to the app underneath.
        layoutParams = WindowManager.LayoutParams(
            400, 300,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            // With START or TOP gravity, x and y are offsets of the window's top-left corner.
            // getResizeMode and the move arithmetic depend on this.
            gravity = Gravity.START or Gravity.TOP
            x = 100
            y = 200
        }

        windowManager.addView(floatingView, layoutParams)
        // Stopping the service leads to onDestroy, which takes the window off the screen.
        floatingView.findViewById<Button>(R.id.btnClose).setOnClickListener { stopSelf() }
        floatingView.setOnTouchListener(touchListener)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            color = it.getStringExtra("color") ?: "#000000"
            opacity = it.getFloatExtra("opacity", 100f)
        }
        // Each start command adds another child to the container. Earlier colour views stay
        // beneath it, so their alphas stack.
        applyColorAndOpacity()
        return START_STICKY
    }

    private fun applyColorAndOpacity() {
        val colorView = createColorView(color, opacity / 100f)
        floatingView.findViewById<FrameLayout>(R.id.floatingContainer).addView(colorView)
    }

    /**
     * Opacity 50 gives alpha 0.5. Color.parseColor throws on a string it cannot read, and that
     * exception comes out of onStartCommand.
     */
    private fun createColorView(color: String, alpha: Float): View {
        Log.d("FloatingComponentService", "Creating color view with color: $color and opacity: $alpha")
        return FrameLayout(this).apply {
            setBackgroundColor(Color.parseColor(color))
            this.alpha = alpha
        }
    }

    /**
     * Returning true claims the gesture, so this listener keeps getting move events after
     * ACTION_DOWN. Actions other than down and move are ignored.
     */
    private val touchListener = View.OnTouchListener { _, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                initialX = layoutParams!!.x
                initialY = layoutParams!!.y
                initialWidth = layoutParams!!.width
                initialHeight = layoutParams!!.height
                touchX = event.rawX
                touchY = event.rawY
                resizeMode = getResizeMode(event.rawX, event.rawY)
            }

            MotionEvent.ACTION_MOVE -> {
                when (resizeMode) {
                    ResizeMode.MOVE -> {
                        layoutParams!!.x = initialX + (event.rawX - touchX).toInt()
                        layoutParams!!.y = initialY + (event.rawY - touchY).toInt()
                    }

                    ResizeMode.RESIZE_RIGHT -> {
                        layoutParams!!.width = (initialWidth + (event.rawX - touchX)).toInt().coerceAtLeast(MIN_WIDTH)
                    }

                    ResizeMode.RESIZE_BOTTOM -> {
                        layoutParams!!.height = (initialHeight + (event.rawY - touchY)).toInt().coerceAtLeast(MIN_HEIGHT)
                    }

                    ResizeMode.RESIZE_BOTTOM_RIGHT -> {
                        layoutParams!!.width = (initialWidth + (event.rawX - touchX)).toInt().coerceAtLeast(MIN_WIDTH)
                        layoutParams!!.height = (initialHeight + (event.rawY - touchY)).toInt().coerceAtLeast(MIN_HEIGHT)
                    }

                    ResizeMode.RESIZE_LEFT -> {
                        val deltaX = (event.rawX - touchX).toInt()
                        // The drag to the right is capped at initialWidth minus MIN_WIDTH. For
                        // example, with x=100, width 400 and a 300 px drag, deltaX becomes 200, so
                        // x=300 and width=200, and the right edge stays at 500.
                        layoutParams!!.x = initialX + deltaX.coerceAtMost(initialWidth - MIN_WIDTH)
                        layoutParams!!.width = (initialWidth - deltaX).coerceAtLeast(MIN_WIDTH)
                    }

                    ResizeMode.RESIZE_TOP -> {
                        val deltaY = (event.rawY - touchY).toInt()
                        // Same clamp as the left edge, applied vertically, so the bottom edge does
                        // not move.
                        layoutParams!!.y = initialY + deltaY.coerceAtMost(initialHeight - MIN_HEIGHT)
                        layoutParams!!.height = (initialHeight - deltaY).coerceAtLeast(MIN_HEIGHT)
                    }

                    ResizeMode.RESIZE_TOP_LEFT -> {
                        val deltaX = (event.rawX - touchX).toInt()
                        val deltaY = (event.rawY - touchY).toInt()
                        layoutParams!!.x = initialX + deltaX.coerceAtMost(initialWidth - MIN_WIDTH)
                        layoutParams!!.y = initialY + deltaY.coerceAtMost(initialHeight - MIN_HEIGHT)
                        layoutParams!!.width = (initialWidth - deltaX).coerceAtLeast(MIN_WIDTH)
                        layoutParams!!.height = (initialHeight - deltaY).coerceAtLeast(MIN_HEIGHT)
                    }

                    // The left edge follows the clamped-left rule and the bottom edge follows the
                    // plain grow rule. RESIZE_TOP_RIGHT below mirrors this.
                    ResizeMode.RESIZE_BOTTOM_LEFT -> {
                        val deltaX = (event.rawX - touchX).toInt()
                        layoutParams!!.x = initialX + deltaX.coerceAtMost(initialWidth - MIN_WIDTH)
                        layoutParams!!.width = (initialWidth - deltaX).coerceAtLeast(MIN_WIDTH)
                        layoutParams!!.height = (initialHeight + (event.rawY - touchY)).toInt().coerceAtLeast(MIN_HEIGHT)
                    }

                    ResizeMode.RESIZE_TOP_RIGHT -> {
                        val deltaY = (event.rawY - touchY).toInt()
                        layoutParams!!.y = initialY + deltaY.coerceAtMost(initialHeight - MIN_HEIGHT)
                        layoutParams!!.height = (initialHeight - deltaY).coerceAtLeast(MIN_HEIGHT)
                        layoutParams!!.width = (initialWidth + (event.rawX - touchX)).toInt().coerceAtLeast(MIN_WIDTH)
                    }

                    ResizeMode.NONE -> {}
                }
                // Runs for every move, including mode NONE, and pushes the changed layoutParams to
                // the visible window.
                windowManager.updateViewLayout(floatingView, layoutParams)
            }
        }
        true
    }

    /**
     * Compares raw screen coordinates with the window's rectangle. A touch within 40 px of an edge
     * resizes that edge.
     */
    private fun getResizeMode(x: Float, y: Float): ResizeMode {
        val left = layoutParams!!.x.toFloat()
        val top = layoutParams!!.y.toFloat()
        val right = left + layoutParams!!.width
        val bottom = top + layoutParams!!.height
        val padding = 40f

        // Corners are tested before edges so that a touch near two edges resizes both. For a
        // window at (100, 200) sized 400 by 300, a touch at (480, 490) gives RESIZE_BOTTOM_RIGHT,
        // and a touch at (300, 350) gives MOVE.
        return when {
            // Bottom right
            x > right - padding && y > bottom - padding -> ResizeMode.RESIZE_BOTTOM_RIGHT
            // Top left
            x < left + padding && y < top + padding -> ResizeMode.RESIZE_TOP_LEFT
            // Top right
            x > right - padding && y < top + padding -> ResizeMode.RESIZE_TOP_RIGHT
            // Bottom left
            x < left + padding && y > bottom - padding -> ResizeMode.RESIZE_BOTTOM_LEFT
            // Right
            x > right - padding -> ResizeMode.RESIZE_RIGHT
            // Bottom
            y > bottom - padding -> ResizeMode.RESIZE_BOTTOM
            // Left
            x < left + padding -> ResizeMode.RESIZE_LEFT
            // Top
            y < top + padding -> ResizeMode.RESIZE_TOP
            // Move
            else -> ResizeMode.MOVE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check guards against onCreate having failed before windowManager was set. removeView
        // throws if the view is not attached, so the error is logged instead of crashing teardown.
        if (::windowManager.isInitialized) {
            try {
                windowManager.removeView(floatingView)
            } catch (e: Exception) {
                Log.e("FloatingComponentService", "Error removing floating view: ${e.message}")
            }
        }
    }
}
