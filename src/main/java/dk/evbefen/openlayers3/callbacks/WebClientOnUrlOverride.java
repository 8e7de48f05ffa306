package dk.evbefen.openlayers3.callbacks;

/**
 * Lets the caller decide, for each URL, whether the WebView loads it.
 */
public interface WebClientOnUrlOverride {
	/**
	 * Implement the URL overrides here. Return false if the WebView is supposed
	 * to handle this url itself.
	 *
	 * @param url The URL that which will be loaded.
	 * @return The result of this action, true if this view will handle the url, false if next class will.
	 */
	boolean onUrlOverride(String url);
}
