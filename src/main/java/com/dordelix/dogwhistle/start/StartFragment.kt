/*
 * Acts as a routing screen: each time it starts, it checks the first-run flag in shared
 * preferences and navigates to either the welcome screen or the whistle screen.
 */
package com.dordelix.dogwhistle.start

import android.content.Context.MODE_PRIVATE
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.dordelix.dogwhistle.Constants.SHARED_PREFS
import com.dordelix.dogwhistle.Constants.SHARED_PREFS_KEY_FIRST_RUN
import com.dordelix.dogwhistle.R
import com.dordelix.dogwhistle.safeNavigate

class StartFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_start, container, false)
    }

    override fun onStart() {
        super.onStart()

        if (isFirstRun())
            safeNavigate(findNavController(), StartFragmentDirections.actionStartFragmentToWelcomeFragment())
        else
            safeNavigate(findNavController(), StartFragmentDirections.actionStartFragmentToWhistleFragment())
    }

    private fun isFirstRun(): Boolean {
        val sharedPreferences = requireContext().getSharedPreferences(SHARED_PREFS, MODE_PRIVATE)
        // An absent key counts as a first run, so a fresh install goes to the welcome screen; this
        // class only reads the flag and never writes it.
        return sharedPreferences.getBoolean(SHARED_PREFS_KEY_FIRST_RUN, true)
    }

}
