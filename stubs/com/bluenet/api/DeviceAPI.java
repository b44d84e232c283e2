// Stand-in for the camera SDK's device API (com.bluenet.api): the sound-wave Wi-Fi player.
package com.bluenet.api;

import voice.encoder.VoicePlayer;

public class DeviceAPI {
    public static VoicePlayer startVoicePlayer() {
        return new VoicePlayer();
    }
}
