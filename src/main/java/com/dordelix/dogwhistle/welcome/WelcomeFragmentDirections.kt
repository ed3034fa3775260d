/*
 * Builds the argument-free navigation action from the welcome screen to the whistle screen. The
 * private constructor leaves the companion factory as the only way in.
 */
package com.dordelix.dogwhistle.welcome

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dordelix.dogwhistle.R

class WelcomeFragmentDirections private constructor() {
  companion object {
    public fun actionWelcomeFragmentToWhistleFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_welcomeFragment_to_whistleFragment)
  }
}
