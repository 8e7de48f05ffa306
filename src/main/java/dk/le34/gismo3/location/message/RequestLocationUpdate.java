/*
 * Holds no fields or state, so an instance carries information only through its class type.
 */
package dk.le34.gismo3.location.message;

public class RequestLocationUpdate {

    public RequestLocationUpdate() {
    }

}
