/*
 * Performs one connection-management step on a shared ConnectionState, chosen by a type code. The
 * steps are tearing down the output channel and HTTP connection, opening the current address,
 * closing the channel, bumping a counter, or moving to the next address. The open and switch paths
 * do not connect here. Instead they post an OpenTask named fireOpenConnection through the state's
 * post method.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.channels.Channel;

/**
 * Runs one of several connection actions on a {@link ConnectionState}, selected by {@code type}.
 */
public final class ConnectionTask implements Runnable {

    /**
     * Selects the action in run: 0, 1, 2 and 3 have their own cases, and every other value
     * switches address.
     */
    public final byte type;
    public final ConnectionState connection;

    public ConnectionTask(ConnectionState connection, byte type) {
        this.type = type;
        this.connection = connection;
    }

    @Override
    public final void run() {
        ConnectionState cs = connection;
        switch (type) {
            case 0: {
                // Destroy current connection
                // Closes outputChannel and httpConnection.
                OutputChannel output = cs.outputChannel;
                if (output != null) {
                    try {
                        // The compareAndSet closes each OutputChannel at most once, even if
                        // teardown runs again.
                        if (output.channel != null && output.closed.compareAndSet(false, true)) {
                            output.channel.close();
                        }
                    } catch (IOException e) {
                        // The failure is only logged, so the HTTP connection below is still
                        // disconnected.
                        Log.e("".concat(""), "Exception when closing OutputChannel", e);
                    }
                }
                HttpURLConnection httpConnection = cs.httpConnection;
                if (httpConnection != null) {
                    httpConnection.disconnect();
                    // Clearing the field keeps a later teardown from disconnecting the same
                    // connection twice.
                    cs.httpConnection = null;
                }
                break;
            }
            // Marks the current address as used before posting the OpenTask that opens it.
            case 1: {
                // Open connection
                cs.usedAddresses.add(cs.currentAddress);
                OpenCallback callback = new OpenCallback(cs, (byte) 0);
                cs.post("fireOpenConnection", new OpenTask(cs, callback, (byte) 0));
                break;
            }
            case 2: {
                // Close channel
                Channel channel = cs.channel;
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Nulled even when close throws, so a later run does not close the same
                    // channel again.
                    cs.channel = null;
                }
                break;
            }
            case 3:
                // Update counter
                cs.counter++;
                break;
            default: {
                // Switch to the next address
                cs.currentAddress = cs.nextAddress;
                cs.nextAddress = null;
                OpenCallback callback = new OpenCallback(cs, (byte) 0);
                cs.post("fireOpenConnection", new OpenTask(cs, callback, (byte) 0));
                break;
            }
        }
    }
}
