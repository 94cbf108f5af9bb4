package app.crypto.token;

import java.io.Serializable;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

import javax.crypto.SecretKey;

import org.jetbrains.annotations.NotNull;

/**
 * Implementations are Serializable, so any non-transient field they hold must also be
 * serializable, or serializing an owner fails.
 */
public interface KeyDeriver extends Serializable {

    /**
     * Derives a symmetric key from an EC public key, an EC private key and context info.
     * @param pubKey the [ECPublicKey]
     * @param privKey the [ECPrivateKey]
     * @param info context specific info
     * @return the derived symmetric key
     */
    @NotNull
    SecretKey deriveKey(
            @NotNull ECPublicKey pubKey,
            @NotNull ECPrivateKey privKey,
            @NotNull String info);
}
