/*
 * Runs the welcome screen. The privacy policy button opens the policy address in an outside
 * viewer. The agree button first records that the first run is over, then asks the ads component
 * for consent. The move to the whistle screen happens only inside the consent callback, so the
 * screen stays put until that callback runs.
 */
package com.dordelix.dogwhistle.welcome

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.renredex.ads.Ads
import com.dordelix.dogwhistle.Constants
import com.dordelix.dogwhistle.R
import com.dordelix.dogwhistle.safeNavigate
import org.koin.android.ext.android.inject

@SuppressLint("NonConstantResourceId")
class WelcomeFragment : Fragment() {

    private val ads: Ads by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_welcome, container, false)
        view.findViewById<Button>(R.id.privacyPolicyButton).setOnClickListener {
            navigateToPrivacyPolicy()
        }

        view.findViewById<Button>(R.id.agreeButton).setOnClickListener {
            // This is written before the consent request, so the first-run flag is cleared even if
            // the consent callback never runs.
            writeFirstRunPref()
            ads.requestConsent(requireContext()) {
                navigate()
            }
        }
        return view
    }

    /**
     * Reached only from the consent callback. It passes the generated welcome-to-whistle action
     * through safeNavigate.
     */
    internal fun navigate() {
        safeNavigate(findNavController(), WelcomeFragmentDirections.actionWelcomeFragmentToWhistleFragment())
    }

    private fun writeFirstRunPref() {
        val preferences = requireContext().getSharedPreferences(Constants.SHARED_PREFS, Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean(Constants.SHARED_PREFS_KEY_FIRST_RUN, false)
        // apply changes the in-memory preferences at once and writes to disk in the background, so
        // the click handler does not wait on storage.
        editor.apply()
    }

    private fun navigateToPrivacyPolicy() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(Constants.URL_PRIVACY_POLICY)
        startActivity(intent)
    }

}
