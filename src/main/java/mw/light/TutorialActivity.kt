/*
 * Shows a paged image tutorial and, when the app cannot yet draw overlays, inserts an extra step
 * that sends the user to the system overlay-permission screen. tutorialSteps and
 * permissionStepIndex are fixed once in onCreate, then read by the Next button listener, the
 * page-change callback and the result launcher. The Next button requests the permission on that
 * step, otherwise advances, and on the last page stores isFirstTime as false in MyAppPrefs and
 * opens MainActivity. When the user returns from settings with the permission granted, the
 * launcher moves past the permission step.
 */
package mw.light

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Button

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

class TutorialActivity : AppCompatActivity() {

    private lateinit var tutorialSteps: List<TutorialStepFragment>
    /**
     * A value of -1 means there is no permission step; it becomes 2 only in the branch that builds
     * the four-page list, which is the position of step_3.
     */
    private var permissionStepIndex = -1

    /**
     * Registered in a property initializer so the launcher exists before the activity reaches
     * STARTED, which the Activity Result API requires.
     */
    private val overlayPermissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The returned result is ignored and the grant is read from Settings.canDrawOverlays;
            // the page only moves if the user is still on the permission step, for example from
            // index 2 to 3.
            if (Settings.canDrawOverlays(this) && permissionStepIndex != -1) {
                // Permission has been granted
                if (viewPager.currentItem == permissionStepIndex) {
                    // Automatically go to the next step
                    viewPager.currentItem = viewPager.currentItem + 1
                }
            }
        }

    private lateinit var viewPager: ViewPager2
    private lateinit var btnPrevious: Button
    private lateinit var btnNext: Button
    private lateinit var tutorialAdapter: TutorialAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)

        viewPager = findViewById(R.id.viewPager)
        btnPrevious = findViewById(R.id.btnPrevious)
        btnNext = findViewById(R.id.btnNext)

        // Check for overlay permission and update tutorial steps accordingly
        tutorialSteps = if (Settings.canDrawOverlays(this)) {
            listOf(
                TutorialStepFragment.newInstance(R.drawable.step_1),
                TutorialStepFragment.newInstance(R.drawable.step_2),
                TutorialStepFragment.newInstance(R.drawable.step_4)
            )
        } else {
            permissionStepIndex = 2
            listOf(
                TutorialStepFragment.newInstance(R.drawable.step_1),
                TutorialStepFragment.newInstance(R.drawable.step_2),
                TutorialStepFragment.newInstance(R.drawable.step_3),
                TutorialStepFragment.newInstance(R.drawable.step_4)
            )
        }

        // The adapter takes its item count and per-page arguments from this list, so the list's
        // order sets the page order.
        tutorialAdapter = TutorialAdapter(this, tutorialSteps)
        viewPager.adapter = tutorialAdapter

        btnPrevious.setOnClickListener {
            if (viewPager.currentItem > 0) {
                viewPager.currentItem = viewPager.currentItem - 1
            }
        }

        btnNext.setOnClickListener {
            val currentItem = viewPager.currentItem
            val lastIndex = tutorialSteps.lastIndex

            // Handle overlay permission request separately
            if (permissionStepIndex != -1 && currentItem == permissionStepIndex && !Settings.canDrawOverlays(this)) {
                requestOverlayPermission()
                return@setOnClickListener
            }

            // With four pages, indices 0 to 2 advance and index 3 finishes the tutorial.
            if (currentItem < lastIndex) {
                viewPager.currentItem = viewPager.currentItem + 1
            } else {
                // Last step, go to Main Activity
                val sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE)
                sharedPreferences.edit().putBoolean("isFirstTime", false).apply()

                val intent = Intent(this, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                // Finishing removes the tutorial from the back stack, so pressing Back in
                // MainActivity does not return here.
                finish()
            }
        }

        // Add a page change listener to update button texts
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Update Previous button
                btnPrevious.isEnabled = position > 0

                // Update Next button text
                btnNext.text = when {
                    // This case is checked first; on the four-page list the permission step is
                    // index 2 and the last page is 3, so the two cases never match the same page.
                    position == tutorialSteps.lastIndex -> "Done"
                    position == permissionStepIndex && !Settings.canDrawOverlays(this@TutorialActivity) -> "Grant Permission"
                    else -> "Next"
                }
            }
        })
    }

    private fun requestOverlayPermission() {
        // The package URI opens the overlay setting for this app rather than the list of all apps.
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName"))
        overlayPermissionLauncher.launch(intent)
    }
}
