package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the two client values sent with every API request as one query value.
 */
public class UrlUtils {
    /** Base64 (no wrap) of "first:second". */
    public static String encodeParams(String first, String second) {
        return Base64.encodeToString((first + ":" + second).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
