/*
 * Runs the whistle screen. A seek arc sets the tone player's frequency and shows it in kilohertz.
 * A play button starts or stops WhistleService and swaps its icon to match. The playing flag is
 * read from the tone player each time the view is built and flipped after every click. The toggle
 * and the icon choice both read the flag before it flips, so they act on the same old state. On
 * stopping, a rating prompt is offered, and an interstitial shows only when that prompt does not.
 * A banner ad loads in a coroutine tied to the view's lifecycle.
 */
package com.dordelix.dogwhistle.whistle

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.renredex.ads.Ads
import com.renredex.tone.TonePlayer
import com.dordelix.dogwhistle.R
import com.dordelix.dogwhistle.RatingPrompt
import com.dordelix.dogwhistle.whistle.service.WhistleService
import com.triggertrap.seekarc.SeekArc
import com.triggertrap.seekarc.SeekArc.OnSeekArcChangeListener
import java.text.DecimalFormat
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

@SuppressLint("SetTextI18n", "StaticFieldLeak")
class WhistleFragment : Fragment() {
    private lateinit var seekArc: SeekArc
    private lateinit var playButton: Button
    /**
     * Changed only by the button, and reset from the tone player when the view is created.
     */
    var playing = false
    private val ads: Ads by inject()
    private val tonePlayer = TonePlayer.getInstance()

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_whistle, container, false)

        seekArc = view.findViewById(R.id.seekBar)
        // The arc starts at the player's current frequency, so a rebuilt screen matches the tone
        // already set. The listener is attached later, so this assignment does not trigger it.
        seekArc.progress = tonePlayer.frequency

        val frequencyTextView = view.findViewById<TextView>(R.id.frequency_textview)
        val decimalFormatter = DecimalFormat("0.0")
        // Progress is in hertz. For example, 18500 / 1000f = 18.5, which the "0.0" pattern formats
        // as "18.5 kHz".
        frequencyTextView.text = decimalFormatter.format(seekArc.progress / 1000f) + " kHz"
        seekArc.setOnSeekArcChangeListener(object : OnSeekArcChangeListener {
            override fun onProgressChanged(seekArc: SeekArc, progress: Int, fromUser: Boolean) {
                // fromUser is ignored, so any progress change after the listener is attached goes
                // straight to the player.
                tonePlayer.frequency = progress
                frequencyTextView.text =
                    decimalFormatter.format(progress / 1000f) + " kHz"
            }

            override fun onStartTrackingTouch(seekArc: SeekArc) {
                // Unused but necessary to implement
            }

            override fun onStopTrackingTouch(seekArc: SeekArc) {
                // Unused but necessary to implement
            }
        })
        val button = view.findViewById<Button>(R.id.playButton)
        button.setOnClickListener {
            // This runs before playing flips, so it sees the old state: false starts the service,
            // true stops it.
            toggleWhistleService()
            if (!playing) {
                // Not playing yet means this click starts the tone, so the active icon is shown.
                it.background = button.resources.getDrawable(R.drawable.ic_whistle_active)
            } else {
                it.background = button.resources.getDrawable(R.drawable.ic_whistle)
                // Only on stopping; the interstitial shows only when showDialog returns false.
                if (!RatingPrompt.showDialog(requireActivity())) {
                    ads.showInterstitial(requireActivity())
                }
            }

            playing = !playing
        }
        playButton = button

        // Taken from the player so that the icon and the next toggle agree with the tone's real
        // state when the view is built.
        playing = tonePlayer.isPlaying
        button.background =
            if (playing) {
                resources.getDrawable(R.drawable.ic_whistle_active)
            } else {
                resources.getDrawable(R.drawable.ic_whistle)
            }

        val adViewContainer = view.findViewById<LinearLayoutCompat>(R.id.adViewContainer)

        // The coroutine belongs to the view's lifecycle scope and is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            ads.loadBanner(requireContext(), adViewContainer)
        }

        return view
    }

    /**
     * Both branches build an explicit intent for WhistleService. The start or stop is sent only
     * when the fragment's context is present.
     */
    private fun toggleWhistleService() {
        if (playing) {
            context?.stopService(Intent(requireContext(), WhistleService::class.java))
        } else {
            context?.startService(Intent(requireContext(), WhistleService::class.java))
        }
    }
}
