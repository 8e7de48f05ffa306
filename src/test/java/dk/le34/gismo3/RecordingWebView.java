package dk.le34.gismo3;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WebView, keeping every URL and script that the app hands it (the map page's
 * JavaScript calls); robolectric.properties applies it.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /** Every script or URL given to any WebView, oldest first. */
    public static final List<String> CALLS = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        CALLS.add(url);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        CALLS.add(script);
    }
}
