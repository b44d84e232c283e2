// Stand-in for the sound-wave Wi-Fi encoder library (voice.encoder): the player's listener.
package voice.encoder;

public interface VoicePlayerListener {
    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
