/*
 * Reports network state as one flow, built at construction by FlowKt.u from true; stop changes
 * nothing.
 */
package app.session;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import org.jetbrains.annotations.NotNull;

public final class NetworkStatus implements NetworkMonitor {

    @NotNull
    public final Flow<Boolean> state = FlowKt.u(true);

    @Override
    public void stop() {
        // Nothing to stop: the state is fixed.
    }

    @Override
    @NotNull
    public Flow<Boolean> getState() {
        // Every call returns the same flow instance, never a new one.
        return this.state;
    }
}
