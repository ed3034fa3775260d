/*
 * Launching, navigation and preference helpers for the Robolectric tests share one rule: the main
 * looper runs only when idled, so waiting for a background result means pumping it in real time
 * through runLooper, which waitFor bounds at 10 s and turns into an assertion failure.
 */
package com.dordelix.dogwhistle

import adconfig.AdConfigServer
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import androidx.navigation.Navigation
import com.sun.net.httpserver.HttpServer
import java.nio.file.Path
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun prefs(name: String): SharedPreferences =
    RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun navController(activity: Activity) = Navigation.findNavController(activity, R.id.nav_host_fragment)

fun destination(activity: Activity) = navController(activity).currentDestination?.id

/** Runs the main looper, where background work such as the config fetch resumes, for a while. */
fun runLooper(millis: Long, until: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        // idle runs every task already due; the 20 ms sleep then gives other threads time to post
        // more.
        shadowOf(Looper.getMainLooper()).idle()
        if (until()) return
        Thread.sleep(20)
    }
}

fun waitFor(condition: () -> Boolean) {
    runLooper(10_000, condition)
    // The condition is checked once more after the loop, so one met at the very end still passes.
    if (!condition()) throw AssertionError("timed out")
}

/** Serves the stand-in server's config folder on 127.0.0.1 and points the ads library at it. */
fun serveAdConfig(folder: Path = Path.of("stubs/server/adconfig")): HttpServer =
    AdConfigServer.start(0, folder).also {
        // Port 0 makes the OS pick a free port, which is then written into the ads.baseUrl
        // property.
        System.setProperty("ads.baseUrl", "http://127.0.0.1:${it.address.port}/")
    }
