/*
 * Navigates only when the current destination defines the action in directions, and otherwise
 * silently does nothing, including when there is no destination.
 */
package com.dordelix.dogwhistle

import androidx.navigation.NavController
import androidx.navigation.NavDirections

fun safeNavigate(navController: NavController, directions: NavDirections) {
    val currentNode = navController.currentDestination
    if (currentNode != null && currentNode.getAction(directions.actionId) != null) {
        navController.navigate(directions)
    }
}
