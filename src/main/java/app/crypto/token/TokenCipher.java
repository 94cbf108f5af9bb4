/*
 * Declares a serializable contract that turns a JSON payload and a secret key into a string token,
 * and a string token and key back into a JSON object, which can also fail with a protocol
 * exception.
 */
package app.crypto.token;

import com.nimbusds.jose.JOSEException;

import java.io.Serializable;
import java.text.ParseException;

import javax.crypto.SecretKey;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public interface TokenCipher extends Serializable {

    @NotNull
    String encrypt(@NotNull JSONObject payload, @NotNull SecretKey key)
            throws JSONException, JOSEException;

    @NotNull
    JSONObject decrypt(@NotNull String token, @NotNull SecretKey key)
            throws ParseException, JOSEException, JSONException, app.protocol.ProtocolException;
}
