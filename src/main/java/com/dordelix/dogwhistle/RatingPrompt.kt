package com.dordelix.dogwhistle

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dordelix.dogwhistle.Constants.SHARED_PREFS
import com.dordelix.dogwhistle.Constants.SHARED_PREFS_KEY_RATING_PROMPT_CALLS

object RatingPrompt {

    private const val CALLS_BEFORE_PROMPT = 3

    /**
     * Counts each call and asks for a rating on the third one only, so it shows at most once.
     * Returns whether the dialog was shown.
     */
    fun showDialog(activity: Activity): Boolean {
        val preferences = activity.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE)
        val calls = preferences.getInt(SHARED_PREFS_KEY_RATING_PROMPT_CALLS, 0) + 1
        preferences.edit().putInt(SHARED_PREFS_KEY_RATING_PROMPT_CALLS, calls).apply()
        // With 1 stored, this call saves 2 and returns false; the next call saves 3 and shows the
        // dialog.
        if (calls != CALLS_BEFORE_PROMPT) return false

        AlertDialog.Builder(activity)
            .setTitle(R.string.rating_title)
            .setMessage(R.string.rating_message)
            .setPositiveButton(R.string.rating_rate) { _, _ ->
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
                )
            }
            .setNegativeButton(R.string.rating_later, null)
            .show()
        return true
    }
}
