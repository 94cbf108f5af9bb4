/*
 * Declares a handler that consumes protocol messages, plus a serializable factory that builds one
 * from a session id and session options.
 */
package app.session;

import app.config.SessionOptions;
import app.protocol.ProtocolMessage;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public interface MessageHandler {

    void handle(@NotNull ProtocolMessage message);

    interface Factory extends Serializable {

        @NotNull
        MessageHandler create(
                @NotNull String sessionId, @NotNull SessionOptions options
        );
    }
}
