/*
 * Tests of the privacy policy screen. They check what it loads and shows at start, how the page
 * finishing and links are handled, that the home button closes it, and that a load error shows a
 * toast.
 */
package dk.le34.gismo3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dk.le34.gismo3.R;

/** Robolectric's WebView loads no page: the page's side is played through the activity's WebViewClient. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void loadsThePolicyAndKeepsLinksInside() {
        // At start the screen loads the policy address from resources, titles the action bar and
        // hides the accept and decline bar. The progress bar stays visible until the page reports
        // it has finished.
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        String url = activity.getString(R.string.privacy_policy_url);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.privacy_policy), activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_accept_decline).getVisibility());
        View progress = activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());
        String link = "https://privacy.example/cookies";
        // A link returns true and is loaded in the same WebView, so no other activity is started.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The home button finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoadErrorIsShownAsAToast() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        // The request argument is null, and the error gives only a code and a description. The
        // toast is "Error:" followed directly by the description.
        shadowOf(web).getWebViewClient().onReceivedError(web, null, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertEquals("Error:net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }
}
