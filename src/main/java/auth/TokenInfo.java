/*
 * Parses a token once in the constructor into a public Claims object. Callers read the expiry and
 * identity from that object, with no network call or signature check.
 */
package auth;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Reads the claims of a JWT (the Twilio chat token): its identity grant and expiry. A token that
 * cannot be read counts as already expired.
 */
public class TokenInfo {

    public static class Claims {
        public String identity;
        public Date expiresAt = new Date(0);
    }

    public final Claims claims = new Claims();

    public TokenInfo(String token) {
        try {
            // A JWT is header.payload.signature, and only the middle part is decoded.
            String[] parts = token.split("\\.");
            // JWT parts use the URL-safe Base64 alphabet without padding, so these flags must
            // match.
            String payload = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                    StandardCharsets.UTF_8);
            JSONObject json = new JSONObject(payload);
            // exp is in seconds, so it is scaled to milliseconds; 1000 becomes 1,000,000 ms.
            claims.expiresAt = new Date(json.getLong("exp") * 1000L);
            JSONObject grants = json.optJSONObject("grants");
            if (grants != null) {
                // identity stays null when the grants object lacks it.
                claims.identity = grants.optString("identity", null);
            }
        } catch (Exception ignore) {
        }
    }
}
