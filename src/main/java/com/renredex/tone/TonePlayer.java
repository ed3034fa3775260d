/*
 * Plays a continuous tone as mono 16-bit PCM at 44100 Hz through an AudioTrack in stream mode. One
 * lazily created instance owns the track, a shared sample buffer and a generator preset to a 12000
 * Hz sine. start sets the volatile flag, starts the track and launches a producer thread that
 * refills the buffer and writes it until the flag clears. stop clears the flag, joins that thread
 * and stops the track; release also frees the track and clears the instance.
 */
package com.renredex.tone;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.renredex.tone.wave.SineWave;
import com.renredex.tone.wave.Wave;

public class TonePlayer {
    private static final int DEFAULT_FREQUENCY_HZ = 12000;
    public static final double MAX_FREQUENCY_HZ = 20000.0;
    private static final int SAMPLE_RATE = 44100;
    private static final int AUDIO_MODE = AudioTrack.MODE_STREAM;
    private static final int AUDIO_CHANNEL = AudioFormat.CHANNEL_OUT_MONO;
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * getMinBufferSize returns bytes; the same number sizes the track buffer and, as a count of
     * samples, the shared short array.
     */
    private static final int BUFFER_SIZE = AudioTrack.getMinBufferSize(SAMPLE_RATE, AUDIO_CHANNEL, AUDIO_ENCODING);

    /**
     * Volatile so the producer thread sees a stop written from the calling thread.
     */
    private volatile boolean playing = false;

    private final short[] audioBuffer = new short[BUFFER_SIZE];
    /**
     * Field initializers run before the constructor body, so each instance builds its track once,
     * before the generator is assigned.
     */
    private final AudioTrack audioTrack = initAudioTrack();
    private final WavePcmGenerator pcmGenerator;
    private AudioProducerThread producerThread;

    private static TonePlayer INSTANCE;

    private class AudioProducerThread extends Thread {

        @Override
        public void run() {

            // The flag is checked only between writes, and a stream-mode write blocks until the
            // track takes the data, so stopping waits for at most one buffer.
            while (playing) {
                pcmGenerator.generate(audioBuffer);
                audioTrack.write(audioBuffer, 0, audioBuffer.length);
            }

        }

    }

    private TonePlayer(WavePcmGenerator pcmGenerator) {
        this.pcmGenerator = pcmGenerator;
    }

    @SuppressWarnings("deprecation")
    private AudioTrack initAudioTrack() {
        AudioTrack track;

        // Lollipop and later describe format and usage with builders; older versions use the
        // stream-type constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioFormat format = new AudioFormat.Builder()
                    .setSampleRate(SAMPLE_RATE)
                    .setChannelMask(AUDIO_CHANNEL)
                    .setEncoding(AUDIO_ENCODING)
                    .build();

            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            track = new AudioTrack(attributes, format, BUFFER_SIZE, AUDIO_MODE, AudioManager.AUDIO_SESSION_ID_GENERATE);
        } else {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                    AUDIO_CHANNEL, AUDIO_ENCODING, BUFFER_SIZE, AUDIO_MODE);
        }

        return track;
    }

    public void start() {
        // A second start while playing does nothing, so at most one producer thread fills the
        // shared buffer.
        if (!playing) {
            playing = true;

            audioTrack.play();
            producerThread = new AudioProducerThread();
            producerThread.start();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        // Waits for the producer thread to finish its current write and exit, so that a start
        // that follows does not share the buffer with it.
        playing = false;
        if (producerThread != null) {
            try {
                producerThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status that join cleared.
                Thread.currentThread().interrupt();
            }
        }
        audioTrack.stop();
    }

    public void release() {
        if (playing) {
            stop();
        }
        audioTrack.release();
        // Clears the singleton only if this is still the current one, so the next getInstance
        // builds a fresh player with a new track.
        synchronized (TonePlayer.class) {
            if (INSTANCE == this) {
                INSTANCE = null;
            }
        }
    }

    public void setFrequency(int frequency) {
        if (pcmGenerator != null) {
            pcmGenerator.setFrequency(frequency);
        }
    }

    public int getFrequency() {
        return pcmGenerator.getFrequency();
    }

    public void setWave(Wave wave) {
        if (pcmGenerator != null) {
            pcmGenerator.setWave(wave);
        }
    }

    public Wave getWave() {
        return pcmGenerator.getWave();
    }

    public static TonePlayer getInstance() {
        // The check is repeated under the class lock so concurrent first calls create just one
        // instance.
        if (INSTANCE == null) {
            synchronized (TonePlayer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TonePlayer(new WavePcmGenerator(new SineWave(), SAMPLE_RATE, DEFAULT_FREQUENCY_HZ));
                }
            }
        }

        return INSTANCE;
    }

}
