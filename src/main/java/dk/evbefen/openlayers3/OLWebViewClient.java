/*
 * Forwards WebView page events to the map code. When a page finishes loading it posts a
 * MapLoadedEvent on the Otto bus, then fires the initialization callback once with true. URL loads
 * go to a WebClientOnUrlOverride when one has been set.
 */
package dk.evbefen.openlayers3;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.squareup.otto.Bus;

import dk.evbefen.openlayers.events.MapLoadedEvent;
import dk.evbefen.openlayers3.callbacks.WebClientOnUrlOverride;
import dk.evbefen.openlayers3.network.ActionCall;

class OLWebViewClient  extends WebViewClient {
		private final Bus communicationBus;
		private boolean useSSL = true;
		private WebClientOnUrlOverride onUrlOverride;
		
		private ActionCall<Boolean> onInitializedCallback;
	
		/**
		 * Without an initialization callback, a finished page load only posts the bus event.
		 */
		OLWebViewClient(Bus bus) {
			this.communicationBus = bus;
		}
	
        public OLWebViewClient(Bus communicationBus, ActionCall<Boolean> onInitializedCallback) {
            this.communicationBus = communicationBus;
            this.onInitializedCallback = onInitializedCallback;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
			if (communicationBus != null) {
				communicationBus.post(new MapLoadedEvent());
			}
			// Because the callback is cleared after it runs, any later page load only posts the
			// bus event.
			if (onInitializedCallback != null) {
				onInitializedCallback.call(true);
                //don't hold for the callback! set it to null. (that way the GC will clear it out.)
				onInitializedCallback = null;
            }
		}
	
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}
	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself; with no override set,
			// the default WebViewClient behavior applies.
			if(onUrlOverride != null) {
				return onUrlOverride.onUrlOverride(url);
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
	
		public void setSSL(boolean useSSL) {
			this.useSSL = useSSL;
		}
	
		public void setOnUrlOverride(WebClientOnUrlOverride onUrlOverride) {
			this.onUrlOverride = onUrlOverride;
		}
}
