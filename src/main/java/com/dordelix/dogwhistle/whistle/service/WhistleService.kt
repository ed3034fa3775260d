/*
 * START_NOT_STICKY means the system does not recreate the service after killing its process, so
 * the tone is never restarted on its own; onBind returning null refuses binding.
 */
package com.dordelix.dogwhistle.whistle.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.renredex.tone.TonePlayer

/**
 * Plays the shared tone while the service is started; stopping the service stops the tone.
 */
class WhistleService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        TonePlayer.getInstance().start()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        TonePlayer.getInstance().stop()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
