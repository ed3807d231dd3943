/*
 * Drives a screen-lighting overlay: the activity lets the user pick a mode, a colour, an opacity
 * and an edge width, then stops any running overlay service and starts FloatingComponentService
 * for box mode or EdgeOverlayService for edges mode, passing those values as intent extras.
 * Overlay permission is checked on create and before each start. When it is missing, the settings
 * screen is opened through an activity-result launcher whose callback hides the permission banner
 * once access is granted. Choosing edges mode offers a rewarded ad until adWatched is set, box
 * mode starts behind an interstitial, and each start is logged to Firebase Analytics.
 */
package mw.light

import android.app.Dialog
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.slider.Slider
import com.google.firebase.analytics.FirebaseAnalytics

class MainActivity : AppCompatActivity() {
    private val TAG = "MainActivity"
    /**
     * Assigned in onCreate and also read by the permission launcher callback, so that callback
     * relies on onCreate having run first.
     */
    private lateinit var permissionAlert: ConstraintLayout
    /**
     * Either "box" or "edges"; updateOverlayService uses it to decide which service to start.
     */
    var selectedMode = "box"

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Set from the rewarded-ad callback; while it stays false, each tap on the edges option shows
     * the ad dialog again.
     */
    var adWatched = false
    /**
     * Six uppercase hex digits without '#', with alpha masked off: 0xFFFFFFFF and 0xFFFFFF gives
     * "ffffff", which becomes "FFFFFF". padStart keeps a value such as 0x00FF00 as "00FF00" rather
     * than "FF00".
     */
    var selectedColor: String =
        Integer.toHexString(Color.parseColor("#FFFFFF") and 0xFFFFFF).uppercase().padStart(6, '0')

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        //Ui Elements
        val showOver = findViewById<Button>(R.id.btn_show_overlay)
        val stopOver = findViewById<Button>(R.id.btn_stop_service)
        val whiteBox = findViewById<LinearLayout>(R.id.white_box)
        val whiteEdge = findViewById<RelativeLayout>(R.id.white_edges)
        permissionAlert = findViewById(R.id.permission_alert)
        val opacity = findViewById<Slider>(R.id.opacity)
        val edgeWidth = findViewById<Slider>(R.id.width)
        val widthLabel = findViewById<TextView>(R.id.txtWidth)

        // Check overlay permission
        if (!Settings.canDrawOverlays(this)) {
            permissionAlert.visibility = View.VISIBLE
            permissionAlert.setOnClickListener {
                requestOverlayPermission()
            }
        } else {
            permissionAlert.visibility = View.GONE
        }

        // Box mode is the default, so the width slider and its label start hidden.
        whiteBox.isSelected = true
        edgeWidth.visibility = View.GONE
        widthLabel.visibility = View.GONE


        whiteBox.setOnClickListener {
            whiteBox.isSelected = true
            whiteEdge.isSelected = false
            selectedMode = "box"
            edgeWidth.visibility = View.GONE
            widthLabel.visibility = View.GONE
        }

        whiteEdge.setOnClickListener {
            whiteBox.isSelected = false
            whiteEdge.isSelected = true
            selectedMode = "edges"
            edgeWidth.visibility = View.VISIBLE
            widthLabel.visibility = View.VISIBLE
            // A new non-cancelable dialog is built on each tap. Only its two buttons can close it.
            val dialog = Dialog(this)
            val view = layoutInflater.inflate(R.layout.dialog_ad, null)
            dialog.setContentView(view)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(false)

            val watchAdButton = view.findViewById<Button>(R.id.btnWatchAd)
            val cancelButton = view.findViewById<Button>(R.id.btnCancel)

            watchAdButton.setOnClickListener {
                // The dialog is dismissed right after the ad is requested, whether or not the
                // reward callback runs.
                AdManager.showRewarded(this) {
                    adWatched = true // Mark that the ad was watched
                }
                dialog.dismiss()
            }

            // Cancel reverts every edges-mode change made above, back to box mode.
            cancelButton.setOnClickListener {
                whiteBox.isSelected = true
                whiteEdge.isSelected = false
                selectedMode = "box"
                edgeWidth.visibility = View.GONE
                widthLabel.visibility = View.GONE
                dialog.dismiss()
            }

            if(!adWatched){
                dialog.show()
            }
        }

        // Both services are stopped, since either one may be the one currently running.
        stopOver.setOnClickListener {
            stopService(Intent(this, EdgeOverlayService::class.java))
            stopService(Intent(this, FloatingComponentService::class.java))
            stopOver.visibility = View.GONE
        }

        showOver.setOnClickListener {
            if (Settings.canDrawOverlays(this)) {
                // In box mode the service starts only inside the interstitial callback, while
                // edges mode starts at once.
                if(selectedMode =="box"){
                    AdManager.showInterstitial(this){
                        updateOverlayService(edgeWidth.value, opacity.value, selectedColor, selectedMode)
                        stopOver.visibility = View.VISIBLE
                    }
                }else{
                    updateOverlayService(edgeWidth.value, opacity.value, selectedColor, selectedMode)
                    stopOver.visibility = View.VISIBLE
                }

            } else {
                requestOverlayPermission()
            }
        }

        // Colors
        val colorViews = listOf(
            findViewById<View>(R.id.color1),
            findViewById<View>(R.id.color2),
            findViewById<View>(R.id.color3),
            findViewById<View>(R.id.color4),
            findViewById<View>(R.id.color5)
        )
        // The order matches colorViews, so the same index picks a view and its colour.
        val colors = listOf(
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#FFF5E1"),
            Color.parseColor("#FFD700"),
            Color.parseColor("#FFA500"),
            Color.parseColor("#FF0000")
        )
        // Tracks the highlighted swatch so that its tick can be cleared when another swatch is
        // chosen.
        var selectedView: View? = colorViews[0]
        colorViews.forEachIndexed { index, view ->
            val isSelected = index == 0
            view.background = getCircleDrawable(colors[index], isSelected)

            view.setOnClickListener {
                // The old swatch's colour is found through its index in colorViews, and its circle
                // is redrawn without a tick.
                selectedView?.background =
                    getCircleDrawable(colors[colorViews.indexOf(selectedView)], false)
                view.background = getCircleDrawable(colors[index], true)
                selectedView = view
                selectedColor =
                    Integer.toHexString(colors[index] and 0xFFFFFF).uppercase().padStart(6, '0')
            }
        }
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Returning true marks the item as handled. Unknown ids return false.
        bottomNavigationView.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.tutorial -> {
                    startActivity(Intent(this, TutorialActivity::class.java))
                    true
                }

                R.id.rate -> {
                    startActivity(
                        Intent(Intent.ACTION_VIEW, "market://details?id=$packageName".toUri())
                    )
                    true
                }

                R.id.privacy_policy -> {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            "https://apps.example/p/privacy-policy-light.html".toUri()
                        )
                    )
                    true
                }

                else -> false
            }
        }
    }

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the activity starts. The result code is only logged, and the grant is read again from
     * canDrawOverlays.
     */
    private val overlayPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // Log result for debugging
            Log.d(TAG, "Overlay permission result: ${result.resultCode}")
            if (Settings.canDrawOverlays(this)) {
                permissionAlert.visibility = View.GONE
                Log.d(TAG, "Permission granted after request")
            } else {
                Log.e(TAG, "Overlay permission denied")
            }
        }

    /**
     * Opens the system overlay-permission screen for this package, with the result handled by
     * overlayPermissionLauncher.
     */
    private fun requestOverlayPermission() {
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            "package:$packageName".toUri()
        )
        overlayPermissionLauncher.launch(intent)
    }

    /**
     * Returns a custom drawable that fills a circle whose diameter is the bounds width and, when
     * selected, draws the check_mark drawable in the centre.
     */
    private fun getCircleDrawable(color: Int, isSelected: Boolean = false): Drawable {
        return object : Drawable() {
            override fun draw(canvas: Canvas) {
                val paint = Paint().apply {
                    isAntiAlias = true
                    this.color = color
                }
                // The radius comes from the width only, so the circle is drawn for square bounds.
                val radius = bounds.width() / 2f
                canvas.drawCircle(
                    bounds.centerX().toFloat(),
                    bounds.centerY().toFloat(),
                    radius,
                    paint
                )

                // Draw check mark if selected
                if (isSelected) {
                    val tickDrawable = ResourcesCompat.getDrawable(
                        resources, R.drawable.check_mark, null
                    ) ?: return
                    // The tick takes up 60% of the width, centred. With 200-pixel bounds it is 120
                    // pixels wide and spans 40 to 160 on each axis.
                    val tickSize = bounds.width() * 0.6f
                    tickDrawable.setBounds(
                        (bounds.centerX() - tickSize / 2).toInt(),
                        (bounds.centerY() - tickSize / 2).toInt(),
                        (bounds.centerX() + tickSize / 2).toInt(),
                        (bounds.centerY() + tickSize / 2).toInt()
                    )
                    tickDrawable.draw(canvas)
                }
            }

            /**
             * Alpha and colour filters are ignored. TRANSLUCENT is reported because the corners
             * outside the circle stay transparent.
             */
            override fun setAlpha(alpha: Int) {}
            override fun setColorFilter(colorFilter: ColorFilter?) {}
            override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
        }.apply {
            // This is an initial 200-pixel square, and a view that uses the drawable as its
            // background resizes the bounds to its own size.
            setBounds(0, 0, 200, 200)
        }
    }

    /**
     * Stops both services first so that at most one overlay runs, then starts the one chosen by
     * selectedMode. If permission is missing, it requests it instead.
     */
    fun updateOverlayService(width: Float, opacity: Float, color: String, selectedMode: String) {
        if (Settings.canDrawOverlays(this)) {
            stopService(Intent(this, EdgeOverlayService::class.java))
            stopService(Intent(this, FloatingComponentService::class.java))

            val serviceIntent: Intent = if (selectedMode == "box") {
                Intent(this, FloatingComponentService::class.java)
            } else {
                Intent(this, EdgeOverlayService::class.java)
            }.apply {
                // The slider value is doubled, so a width of 10 is sent as 20.0. The colour gains
                // its '#' here.
                putExtra("width", width * 2)
                putExtra("opacity", opacity)
                putExtra("color", "#$color")
            }

            startService(serviceIntent)

            // Log service start event with parameters
            val bundle = Bundle().apply {
                putString("width", (width * 2).toString())
                putString("opacity", opacity.toString())
                putString("color", "#$color")
                putString("mode", selectedMode)
            }
            firebaseAnalytics.logEvent("service_started", bundle)
        }else{
            Log.d(TAG, "Requesting overlay permission")
            requestOverlayPermission()
        }
    }
}
