// Stand-in for the sound-wave Wi-Fi encoder library (voice.encoder): turns the SSID and password
// into the symbols that VoicePlayer plays, one hex digit a symbol.
package voice.encoder;

import java.nio.charset.Charset;

public class DataEncoder {
    /** SSID, a 0x01 separator and the password, as hex digits. */
    public static String encodeSSIDWiFi(String ssid, String pwd) {
        byte[] data = (ssid + "\u0001" + pwd).getBytes(Charset.forName("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
