/*
 * Initializes the Google Mobile Ads SDK once when the application process starts.
 */
package mw.light

import android.app.Application
import com.google.android.gms.ads.MobileAds

class MyApp : Application() {
    override fun onCreate() {
        super.onCreate()

        // AdMob
        MobileAds.initialize(this) { }
    }
}
