/*
 * Builder interface that takes a completion callback for a T result and an error callback for a
 * Throwable.
 */
package dk.evbefen.openlayers3.network;

public interface OLRequestBuilder<T> {

    OLRequestBuilder setOnCompleteAction(ActionCall<T> onCompleteAction);

    OLRequestBuilder setOnErrorAction(ActionCall<Throwable> onErrorAction);
}
