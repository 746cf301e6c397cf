package app.crypto;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request headers: the entries sorted by key and joined as k=v with '&', HMAC-SHA256 keyed
 * with the app secret, as lower-case hex. An empty string when the platform lacks the algorithm.
 */
public class HmacSigner {

    public static String sign(Map<String, String> data, String secret) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(data).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Charset utf8 = Charset.forName(HashConstants.CHARSET_NAME);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(utf8), "HmacSHA256"));
            byte[] digest = mac.doFinal(text.toString().getBytes(utf8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                int ii = b & 0xFF;
                if (ii < HashConstants.HEX_BASE) builder.append("0");
                builder.append(Integer.toString(ii, HashConstants.HEX_BASE));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
