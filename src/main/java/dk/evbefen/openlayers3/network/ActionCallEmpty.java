/*
 * Callback that does nothing with its value, for places that require a callback but need no
 * action.
 */
package dk.evbefen.openlayers3.network;

public class ActionCallEmpty<T> extends ActionCall<T> {
    @Override
    public void call(T t) {

    }
}
