/*
 * Wraps one WebServerStatusResponse in a holder with a final field, so a server error's message
 * and status code travel together as a single object.
 */
package dk.le34.gismo3.network;

public class ServerErrorEvent {
    public final WebServerStatusResponse statusResponse;

    public ServerErrorEvent(WebServerStatusResponse statusResponse) {
        this.statusResponse = statusResponse;
    }
}
