package dk.le34.gismo3.network;

/**
 * This class is used to represent the status of a response from the GIS34 WEB server.
 * Gives info on what went wrong on server side if there are any problems.
 */

public class WebServerStatusResponse {

    /**
     * Both fields are final, so an instance never changes after construction.
     */
    public final String message;
    public final int statusCode;

    public WebServerStatusResponse(String message, int statusCode) {
        this.message = message;
        this.statusCode = statusCode;
    }
}
