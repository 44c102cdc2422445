// Stand-in for ExoPlayer 1's AudioCapabilitiesReceiver: tells its listener the audio capabilities on register() and when HDMI audio changes.
package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioCapabilities newAudioCapabilities = AudioCapabilities.getCapabilities(intent);
            if (!newAudioCapabilities.equals(audioCapabilities)) {
                audioCapabilities = newAudioCapabilities;
                listener.onAudioCapabilitiesChanged(audioCapabilities);
            }
        }
    };
    private AudioCapabilities audioCapabilities;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Starts listening, passes the current capabilities to the listener and returns them. */
    public AudioCapabilities register() {
        audioCapabilities = AudioCapabilities.getCapabilities(context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG)));
        // Calls the listener on every register, unlike ExoPlayer 1, whose register only returns
        // the capabilities and calls the listener just on a later change.
        listener.onAudioCapabilitiesChanged(audioCapabilities);
        return audioCapabilities;
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
