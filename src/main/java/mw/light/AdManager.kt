package mw.light

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Keeps one interstitial and one rewarded ad, loaded by the splash screen and shown by the main
 * screen. The ad unit ids are Google's public test ids.
 */
object AdManager {
    private const val INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"
    private const val REWARDED_AD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917"

    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null

    // The application context is kept, so the splash screen is not held after it finishes.
    fun loadInterstitial(context: Context) {
        interstitialAd = InterstitialAd(context.applicationContext).apply {
            adUnitId = INTERSTITIAL_AD_UNIT_ID
            loadAd(AdRequest.Builder().build())
        }
    }

    fun loadRewarded(context: Context) {
        rewardedAd = RewardedAd(context.applicationContext, REWARDED_AD_UNIT_ID).apply {
            loadAd(AdRequest.Builder().build(), RewardedAdLoadCallback())
        }
    }

    /**
     * Runs onClosed once the interstitial closes, or at once when none is loaded, so the caller
     * always goes on.
     */
    fun showInterstitial(activity: Activity, onClosed: () -> Unit) {
        val ad = interstitialAd
        if (ad == null || !ad.isLoaded) {
            onClosed()
            return
        }
        ad.adListener = object : AdListener() {
            override fun onAdClosed() = onClosed()
        }
        ad.show()
    }

    /**
     * Runs onRewarded only when the user earns the reward; with no ad loaded it never runs.
     */
    fun showRewarded(activity: Activity, onRewarded: () -> Unit) {
        val ad = rewardedAd
        if (ad == null || !ad.isLoaded) return
        ad.show(activity, object : RewardedAdCallback() {
            override fun onUserEarnedReward(reward: RewardItem) = onRewarded()
        })
    }
}
