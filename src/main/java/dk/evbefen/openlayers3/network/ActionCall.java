/*
 * Callback base class whose call method receives one value of type T.
 */
package dk.evbefen.openlayers3.network;

public abstract class ActionCall<T> {
    public abstract void call(T t);
}
