package net.lorronix.android.irplus.infrared;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.Arrays;

import net.lorronix.android.irplus.loader.DeviceLoader;
import net.lorronix.android.irplus.util.ArrayUtils;
import net.lorronix.android.oceco.R;

/**
 * Emits the IR signal as an audio wave. silent stops the key feedback sound from playing.
 */
public class AudioTrackEmitter extends IREmitter {

    private AudioManager audioManager;
    private AudioTrack track;
    private byte[] lastSamples;

    AudioTrackEmitter(Context context) {
        this.context = context;
        this.silent = true;
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
    }

    /**
     * Raises the music stream to its maximum volume before playing. A failed volume change is only
     * printed; a failed playback is also reported through errors.
     */
    private void playWave(int irFrequency, int[] sequence) {
        try {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (cur < max) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            boolean isBuffered = false;
            if (track != null) {
                // The playback head counts frames, and a 16-bit stereo frame is 4 bytes. A
                // 4000-byte clip is done at frame 1000; until then a new code is dropped, not
                // queued.
                if (track.getPlaybackHeadPosition() == (lastSamples.length / 4)) {
                    // last sampling data done?
                    track.release();
                } else {
                    isBuffered = true;
                }
            }
            if (!isBuffered) {
                // The pilot wave is played ahead of the signal in the same buffer.
                byte[] pilotWave = new DeviceLoader(context).readAsset("wave/pilot.wav");
                double[] data = ArrayUtils.toDoubles(sequence);
                byte[] samples = ArrayUtils.concat(pilotWave,
                        synthesizeWave(irFrequency, data, 48000, 16, 2, false, false, false, false));
                AudioTrack audioTrack;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    audioTrack = new AudioTrack.Builder()
                            .setAudioAttributes(new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_GAME)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build())
                            .setAudioFormat(new AudioFormat.Builder()
                                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                    .setSampleRate(48000)
                                    .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO)
                                    .build())
                            .setBufferSizeInBytes(samples.length)
                            .build();
                } else {
                    //noinspection deprecation
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            48000,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            samples.length,
                            AudioTrack.MODE_STATIC);
                }
                // The buffer size equals the clip length, so the whole clip is written in one call
                // before play().
                audioTrack.write(samples, 0, samples.length);
                audioTrack.play();
                track = audioTrack;
                lastSamples = samples;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errors.add(context.getResources().getString(R.string.error_bad_ir_code));
        }
    }

    /**
     * Helper method for synthesizing an audio signal for the given
     * ir signal
     *
     * @param frequency     the frequency of the ir signal in Hz
     * @param pulses        the signal pulses as array of int where
     *                      the int at the even indices contain pulse lengths
     *                      and the int on the odd indices contain space lengths
     *                      in microseconds
     * @param sampleRate    the audio sample rate in Hz
     * @param bitsPerSample number of bits per sample, e.g. 8 or 16
     * @param numChannels   number of audio channels, use 1 for mono or 2 for stereo
     * @param isBigEndian   true for big endian, false for little endian
     * @param ignoreLast    true if the last space length should be ignored
     * @param isSquareWave  true if the generated wave should be a square wave instead
     *                      of a sinus wave
     * @param useHalfCycles if half the number of cycles should be used for audio synthesis
     * @return the byte array containing the audio samples, or null if there are no pulses
     */
    private byte[] synthesizeWave(double frequency, double pulses[], int sampleRate, int bitsPerSample, int numChannels, boolean isBigEndian, boolean ignoreLast, boolean isSquareWave, boolean useHalfCycles) {
        if (pulses == null || pulses.length == 0) {
            return null;
        }
        // At 48000 Hz this is 0.048 samples per µs, so a 560 µs pulse becomes round(26.88) = 27
        // samples.
        double samplesPerUs = sampleRate / 1.0E6;
        int pulsesInSamples[] = new int[ignoreLast ? (pulses.length - 1) : pulses.length];
        int totalSamples = 0;


        for (int i = 0; i < pulsesInSamples.length; i++) {
            pulsesInSamples[i] = (int) Math.round(Math.abs(pulses[i] * samplesPerUs));
            totalSamples += pulsesInSamples[i];
        }
        // For example, 48000 / 38000 ≈ 1.26 samples per carrier cycle.
        double samplesPerCycle = sampleRate / frequency;
        // For example, 27 samples at 16 bit stereo take 27 * 2 * 2 = 108 bytes.
        byte audio[] = new byte[totalSamples * bitsPerSample / 8 * numChannels];
        int index = 0;


        // Walks pulse/space pairs. With an odd length, the last pulse is counted in the size above
        // but never written, so its bytes stay 0.
        for (int i = 0; i < pulses.length - 1; i += 2) {
            for (int j = 0; j < pulsesInSamples[i]; j++) {
                // Half cycles double the cycle length, which halves the tone frequency.
                double cycle = j / (useHalfCycles ? 2 * samplesPerCycle : samplesPerCycle);
                double frac = cycle - (int) cycle;
                double value;


                if (isSquareWave) {
                    if (frac < 0.5) {
                        value = -1.0;
                    } else {
                        value = 1.0;
                    }
                } else {
                    value = Math.sin(frac * 2 * Math.PI);
                }
                if (bitsPerSample == 8) {
                    int val = (int) Math.round(value * 0x7F);
                    audio[index++] = (byte) val;
                    if (numChannels == 2) {
                        // The second channel is the negated first, so the two channels are in
                        // opposite phase.
                        audio[index++] = (byte) -val;
                    }


                } else {
                    int val = (int) Math.round(value * 0x7FFF);
                    byte b1 = (byte) (val & 0xFF);
                    // val >> 8 is the high byte; little endian writes the low byte first.
                    byte b2 = (byte) (val >> 8);
                    audio[index++] = (isBigEndian ? b2 : b1);
                    audio[index++] = (isBigEndian ? b1 : b2);
                    if (numChannels == 2) {
                        val = -val;
                        b1 = (byte) (val & 0xFF);
                        b2 = (byte) (val >> 8);
                        audio[index++] = (isBigEndian ? b2 : b1);
                        audio[index++] = (isBigEndian ? b1 : b2);
                    }
                }
            }
            // With ignoreLast, the space of the final pair is skipped, matching the shorter size
            // above.
            if (!ignoreLast || i < (pulses.length - 2)) {
                for (int j = 0; j < pulsesInSamples[i + 1]; j++) {
                    for (int k = 0; k < numChannels; k++) {
                        // Spaces are a constant small value, not 0: 1 for 8 bit and 0x0101 (257)
                        // for 16 bit.
                        audio[index++] = 1;
                        if (bitsPerSample == 16) {
                            audio[index++] = 1;
                        }
                    }
                }
            }
        }
        return audio;
    }

    @Override
    protected boolean sendCode(int irFrequency, String irCode) {
        try {
            boolean handled = super.sendCode(irFrequency, irCode);
            if (!handled) {
                int[] irSequence = IrEncoder.decode(irCode);
                // Drops the first and last entries. A sequence with fewer than two entries throws
                // and is reported as a bad code.
                int[] irToSend = Arrays.copyOfRange(irSequence, 1, irSequence.length - 1);
                for (int i = 0; i < irToSend.length; i++) {
                    // Integer scale factor: a first entry of 40 multiplies by 25. A first entry of
                    // 0 throws, and one above 1000000 gives 0.
                    irToSend[i] *= (1000000 / irSequence[0]);
                }
                playWave(irFrequency, irToSend);
            }
        } catch (Exception e) {
            errors.add(context.getResources().getString(R.string.error_bad_ir_code));
        }
        // Always true; failures are reported through errors.
        return true;
    }
}
