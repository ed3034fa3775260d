/*
 * Supplies argument-free navigation directions for the two actions leaving the start screen; the
 * private constructor leaves only the companion factory functions usable.
 */
package com.dordelix.dogwhistle.start

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dordelix.dogwhistle.R

class StartFragmentDirections private constructor() {
  companion object {
    fun actionStartFragmentToWelcomeFragment(): NavDirections =
      ActionOnlyNavDirections(R.id.action_startFragment_to_welcomeFragment)
    fun actionStartFragmentToWhistleFragment(): NavDirections =
      ActionOnlyNavDirections(R.id.action_startFragment_to_whistleFragment)
  }
}
