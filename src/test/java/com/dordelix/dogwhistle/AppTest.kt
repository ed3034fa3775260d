/*
 * Robolectric tests of the first-run screens. Each test launches MainActivity afresh, then checks
 * the navigation destination and the preferences that the welcome screen's buttons leave behind,
 * including the consent dialog and the case where an older consent record in my_prefs lets the ads
 * library skip it.
 */
package com.dordelix.dogwhistle

import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import com.dordelix.dogwhistle.start.StartFragmentDirections
import com.dordelix.dogwhistle.welcome.WelcomeFragmentDirections
import com.renredex.ads.Ads
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun firstRunOpensWelcomeAndLaterRunsOpenWhistle() {
        assertEquals(R.id.welcomeFragment, destination(launchMain()))
        // commit writes synchronously, so the second launch already reads FIRST_RUN as false.
        prefs("my_prefs").edit().putBoolean("FIRST_RUN", false).commit()
        assertEquals(R.id.whistleFragment, destination(launchMain()))
    }

    @Test
    fun privacyPolicyButtonOpensThePolicyAddress() {
        val activity = launchMain()
        activity.findViewById<Button>(R.id.privacyPolicyButton).performClick()
        // Robolectric records the intent passed to startActivity instead of starting anything, and
        // nextStartedActivity pops it.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Constants.URL_PRIVACY_POLICY, intent.dataString)
    }

    @Test
    fun agreeAsksForConsentStoresItAndOpensWhistle() {
        val activity = launchMain()
        activity.findViewById<Button>(R.id.agreeButton).performClick()
        assertFalse(prefs("my_prefs").getBoolean("FIRST_RUN", true))
        // The agree click clears FIRST_RUN and opens the consent dialog; its positive answer must
        // end as adConsent true in the library's own "ads" preferences.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Personalized ads", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idles the main looper for 100 ms so the work the answer triggers can store consent and
        // navigate before the checks.
        runLooper(100)
        assertTrue(prefs("ads").getBoolean("adConsent", false))
        assertEquals(R.id.whistleFragment, destination(activity))
    }

    @Test
    fun consentMigratedFromMyPrefsSkipsTheDialog() {
        prefs("my_prefs").edit().putBoolean("AD_CONSENT", false).commit()
        val activity = launchMain()
        val ads = GlobalContext.get().get<Ads>()
        // Waits up to 10 s until consent has been emitted, so by the agree click the migrated
        // answer is known and no dialog is needed.
        waitFor { ads.consentManager.adConsent.replayCache.isNotEmpty() }
        activity.findViewById<Button>(R.id.agreeButton).performClick()
        runLooper(100)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(prefs("ads").getBoolean("adConsent", true))
        assertEquals(R.id.whistleFragment, destination(activity))
    }

    @Test
    fun safeNavigateNavigatesOnlyWhenTheDestinationHasTheAction() {
        val activity = launchMain()
        val navController = navController(activity)
        // The start screen's action is not available on welcomeFragment, so this call must change
        // nothing, while the welcome action then navigates.
        safeNavigate(navController, StartFragmentDirections.actionStartFragmentToWhistleFragment())
        assertEquals(R.id.welcomeFragment, destination(activity))
        safeNavigate(navController, WelcomeFragmentDirections.actionWelcomeFragmentToWhistleFragment())
        assertEquals(R.id.whistleFragment, destination(activity))
    }
}
