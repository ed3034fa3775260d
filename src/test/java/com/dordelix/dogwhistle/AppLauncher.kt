/*
 * Finds the launcher activity from the package's launch intent instead of naming MainActivity,
 * loads that class by name and drives it to resumed with setup. Three seconds of main-looper time
 * let navigation and background results land before the destination label and a depth-first dump
 * of the shown views are printed.
 */
package com.dordelix.dogwhistle

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app under Robolectric, its host: launches the manifest's launcher activity, runs the
 * main looper for a few seconds and prints what shows. Not a test; run it with
 * mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @After
    fun tearDown() {
        // Clears the global Koin context so another test in the same JVM can start one again.
        stopKoin()
    }

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        runLooper(3000)
        println("Screen: ${navController(activity).currentDestination?.label}")
        printViews(activity.window.decorView)
    }

    private fun printViews(view: View) {
        // isShown is false under any hidden ancestor, so whole hidden subtrees are skipped.
        if (!view.isShown) return
        // getResourceEntryName throws for NO_ID, so views without an id are filtered first.
        val id = if (view.id == View.NO_ID) null else view.resources.getResourceEntryName(view.id)
        val text = (view as? TextView)?.text
        if (id != null || text != null) println("  ${view.javaClass.simpleName} ${id ?: ""} ${text ?: ""}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i))
    }
}
