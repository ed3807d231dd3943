package mw.light

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {

    /**
     * The countdown shows 5, 4, 3, 2, 1 and opens the main screen right after showing 1, so the
     * visible wait is about four seconds.
     */
    private val splashDuration = 5 // seconds
    private var secondsLeft = splashDuration

    private lateinit var timerText: TextView
    private lateinit var countdownHandler: Handler
    private lateinit var countdownRunnable: Runnable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // Find the timer TextView
        timerText = findViewById(R.id.timerText)

        // Preload ads
        AdManager.loadInterstitial(this)
        AdManager.loadRewarded(this)

        // Start the countdown
        startCountdown()
    }

    private fun startCountdown() {
        // Bound to the main looper so run() can update timerText directly.
        countdownHandler = Handler(Looper.getMainLooper())

        countdownRunnable = object : Runnable {
            override fun run() {
                timerText.text = "Starting in $secondsLeft..."
                // Decrementing before the check means the final tick at 1 navigates at once
                // instead of posting again.
                secondsLeft--

                if (secondsLeft >= 1) {
                    countdownHandler.postDelayed(this, 1000) // Run again in 1 second
                } else {
                    // After countdown is done, go to the main app
                    goToMain()
                }
            }
        }

        // Kick off the countdown immediately
        countdownHandler.post(countdownRunnable)
    }

    private fun goToMain() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing removes the splash from the back stack, so Back from the main screen does not
        // return here.
        finish()
    }

    /**
     * Clean up in case the user exits or the app is killed early.
     */
    override fun onDestroy() {
        // Removing the pending runnable stops a later tick from calling goToMain after this
        // activity is gone.
        super.onDestroy()
        // Remove any pending timer callbacks to avoid memory leaks
        countdownHandler.removeCallbacks(countdownRunnable)
    }
}
