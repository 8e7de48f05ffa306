/*
 * Runs the log-on screen. On first start a blocking dialog shows the privacy policy in a WebView
 * until the user accepts it, and a stored TOKEN preference skips straight to
 * ConfigurationActivity. The OK button and the password field's Done key both run versionCheck,
 * which asks the server for the latest app version and then, whether that succeeds, fails or the
 * user chooses to carry on, calls loginUser. Log-on and forgot-password requests go to
 * Gismo3Service as intents, and m_Receiver, registered in onResume and removed in onPause, reacts
 * to the result broadcasts. m_Progress is the progress dialog shared by all of these steps.
 */
package dk.le34.gismo3.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import dk.le34.gismo3.BuildConfig;
import dk.le34.gismo3.Gismo3Service;
import dk.le34.gismo3.R;
import dk.le34.gismo3.Utils;
import dk.le34.gismo3.network.model.GetLatestAppVersionRequest;
import dk.le34.gismo3.network.model.GetLatestAppVersionResult;
import dk.le34.gismo3.network.retrofit.OKHttpDependency;
import dk.le34.gismo3.network.retrofit.RetrofitAdapter;
import dk.le34.gismo3.utilities.CrashlyticsUtils;
import dk.le34.gismo3.utilities.LayerHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogOnActivity extends BaseActivity
{
    @BindView(R.id.logon_email)
    protected EditText m_EditEmail;

    @BindView(R.id.logon_password)
    protected EditText m_EditPassword;

    @BindView(R.id.checkbox_remember)
    protected CheckBox m_CheckBoxRemember;

    /**
     * Null until the first request opens a dialog, which is why every receiver branch checks it
     * before dismissing.
     */
    private ProgressDialog  m_Progress;

    private SharedPreferences   m_Pref;

    /**
     * Handles the five actions registered in onResume. Each final result dismisses the progress
     * dialog, while LOG_ON_INFO only replaces its text, so the dialog stays up through a
     * multi-step log-on.
     */
    private BroadcastReceiver m_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final int statusKode;
            final String statusTekst;
            Utils.log("Receiver modtog " + intent.getAction());
            if (intent.getAction().equals("dk.le34.gismo.LOG_ON_OK"))
            {
                if (m_Progress != null)
                {
                    m_Progress.dismiss();
                }
                // On success the layer defaults are cleared, and this screen is finished so Back
                // won't return to it, before configuration starts.
                LayerHelper.clearDefaults();
                finish();
                Intent configurationIntent = new Intent(getBaseContext(), ConfigurationActivity.class);
                startActivity(configurationIntent);
            }
            else if (intent.getAction().equals("dk.le34.gismo.LOG_ON_INFO"))
            {
                if (m_Progress != null)
                {
                    String info = intent.getStringExtra("INFO");
                    m_Progress.setMessage(info);
                }
            }
            else if (intent.getAction().equals("dk.le34.gismo.LOG_ON_FAILED"))
            {
                if (m_Progress != null)
                {
                    m_Progress.dismiss();
                }
                // A missing STATUS_KODE reads as -1 and so takes the status-text branch. Codes
                // below 200 show STATUS_TEKST as sent: code 100 shows the text, while 401 shows
                // the generic failure string.
                statusKode = intent.getIntExtra("STATUS_KODE", -1);
                statusTekst = intent.getStringExtra("STATUS_TEKST");
                if (statusKode < 200)
                {
                    showToast(statusTekst);
                }
                else
                {
                    showToast(getString(R.string.logging_in_failed));
                }
            }
            else if (intent.getAction().equals("dk.le34.gismo.FORGOT_PASSWORD_OK"))
            {
                if (m_Progress != null)
                {
                    m_Progress.dismiss();
                }
                showToast(getString(R.string.email_password_sent));


            }
            else if (intent.getAction().equals("dk.le34.gismo.FORGOT_PASSWORD_FAILED"))
            {
                if (m_Progress != null)
                {
                    m_Progress.dismiss();
                }
                // Same pattern with a threshold of 400: code 250 shows STATUS_TEKST, while 500
                // shows the generic sending-error string.
                statusKode = intent.getIntExtra("STATUS_KODE", -1);
                statusTekst = intent.getStringExtra("STATUS_TEKST");
                if (statusKode < 400)
                {
                    showToast(statusTekst);
                }
                else
                {
                    showToast(getString(R.string.error_shipping));
                }
            }
        }
    };

    @Override
    protected boolean isHomeAsUpEnabled()
    {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, because Android rejects it once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.material_login);
        // ButterKnife.bind fills m_EditEmail, m_EditPassword and m_CheckBoxRemember and wires the
        // click and editor handlers. onResume uses these fields, so binding has to happen here in
        // onCreate.
        ButterKnife.bind(this);

        // m_Pref is set here and read in onResume, which the lifecycle always runs after onCreate.
        m_Pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

            showPrivacyPolicy();
    }

    /**
     * Shown only while IS_PRIVACY_ACCEPTED is false or absent. The dialog is not cancelable, so
     * the user must either accept, which stores the flag, or decline, which closes the task.
     */
    private void showPrivacyPolicy() {
        if (!m_Pref.getBoolean("IS_PRIVACY_ACCEPTED",false)){
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();  // deprecated
            int height = wm.getDefaultDisplay().getHeight();
            final Dialog dialog = new Dialog(LogOnActivity.this, R.style.MyDialog);
            View v = LayoutInflater.from(LogOnActivity.this).inflate(R.layout.activity_privacy_policy, null);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.setContentView(v);

            WebView webView = v.findViewById(R.id.webView);
            ProgressBar progressBar = v.findViewById(R.id.progressBar);
            LinearLayout ll_accept_decline = v.findViewById(R.id.ll_accept_decline);
            Toolbar toolbar = v.findViewById(R.id.toolbar);
            ll_accept_decline.setVisibility(View.VISIBLE);

            toolbar.setTitle(getString(R.string.privacy_policy));

            // Wide viewport with overview mode zooms the remote policy page out to fit the
            // dialog's width.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);

            progressBar.setVisibility(View.VISIBLE);

            // Constructing MyWebClient already calls loadUrl on the policy URL, so this line both
            // attaches the client and starts the page load.
            webView.setWebViewClient(new MyWebClient(getString(R.string.privacy_policy_url), dialog.getContext(), progressBar ,webView));


            v.findViewById(R.id.bt_accept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editPrefs = m_Pref.edit();
                    editPrefs.putBoolean("IS_PRIVACY_ACCEPTED", true);
                    // commit writes synchronously, so the flag is saved before the dialog closes
                    // and the policy is not shown on the next start.
                    editPrefs.commit();
                    dialog.dismiss();
                }
            });

            v.findViewById(R.id.bt_decline).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in the task, leaving
                    // the app without accepting.
                    finishAffinity();
                }
            });

            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @OnClick(R.id.text_forgot_password)
    public void onForgotPasswordClicked()
    {
        // The emptiness check trims the text, but the email is sent to the service exactly as
        // typed.
        String txtEmail = m_EditEmail.getText().toString();
        if (txtEmail.trim().equals(""))
        {
            showToast(getString(R.string.login_error));
        }
        else
        {
            showProgressDialog(getString(R.string.please_wait), getString(R.string.connects_server));
            Intent intent = new Intent(this, Gismo3Service.class);
            // The category marks this as a forgot-password request to Gismo3Service. m_Receiver
            // handles the FORGOT_PASSWORD_OK and FORGOT_PASSWORD_FAILED actions that close the
            // progress dialog.
            intent.addCategory("dk.le34.gismo.FORGOT_PASSWORD");
            intent.putExtra("EMAIL", txtEmail);
            startService(intent);
        }
    }

    @OnEditorAction(R.id.logon_password)
    public boolean onLoginEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Only the Done action starts the log-on and consumes the event. Returning false for other
        // actions leaves their default handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            versionCheck();
            return true;
        }
        return false;
    }



    @OnClick(R.id.button_ok)
    public void onOkButtonClicked()
    {
        versionCheck();
    }

    /**
     * Runs after versionCheck has already shown the progress dialog. That dialog stays up until
     * m_Receiver gets LOG_ON_OK or LOG_ON_FAILED. Both fields are trimmed, so input of only
     * whitespace counts as empty.
     */
    private void loginUser()
    {
        String email = m_EditEmail.getText().toString().trim();
        String password = m_EditPassword.getText().toString().trim();
        if (email.equals("") || password.equals(""))
        {
            Toast.makeText(this, getString(R.string.login_email_password_validation), Toast.LENGTH_LONG).show();
        }
        else
        {
            // LOG_ON_DATE is saved before the request is sent, so it records the attempt whatever
            // the result.
            m_Pref.edit().putString("LOG_ON_DATE", getCurrentDate()).apply();
            Intent logonIntent = new Intent(this, Gismo3Service.class);
            logonIntent.addCategory("dk.le34.gismo.LOG_ON");
            logonIntent.putExtra("EMAIL", email);
            logonIntent.putExtra("PASSWORD", password);
            // REMEMBER goes with the request, and onResume reads REMEMBER, EMAIL and PASSWORD from
            // preferences to prefill the form.
            logonIntent.putExtra("REMEMBER", m_CheckBoxRemember.isChecked());

            startService(logonIntent);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // If Google Play services are unavailable, the library's own error dialog is shown, but
        // the screen carries on.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getBaseContext());
        if (resultCode != ConnectionResult.SUCCESS)
        {
            Dialog dialog = apiAvailability.getErrorDialog(this, resultCode, 10);
            dialog.show();
        }

        // An empty TOKEN means not logged on. In that case the receiver is registered for the
        // log-on and forgot-password results, and the form is filled from stored values when
        // REMEMBER is set and cleared when it is not.
        if (m_Pref.getString("TOKEN", "").equals(""))
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("dk.le34.gismo.LOG_ON_OK");
            filter.addAction("dk.le34.gismo.LOG_ON_FAILED");
            filter.addAction("dk.le34.gismo.LOG_ON_INFO");
            filter.addAction("dk.le34.gismo.FORGOT_PASSWORD_OK");
            filter.addAction("dk.le34.gismo.FORGOT_PASSWORD_FAILED");
            // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this
            // receiver.
            registerReceiver(m_Receiver, filter, RECEIVER_NOT_EXPORTED);
            String email;
            String password;
            boolean remember;
            remember = m_Pref.getBoolean("REMEMBER", false);
            email=m_Pref.getString("EMAIL","");
            password=m_Pref.getString("PASSWORD","");
            m_CheckBoxRemember.setChecked(remember);
            if (remember) {
                m_EditEmail.setText(email);
                m_EditPassword.setText(password);
            }
            else{
                m_EditEmail.setText("");
                m_EditPassword.setText("");
            }
        }
        else
        {
            // we are logged in, get outta here
            finish();
            // Finishing before starting ConfigurationActivity keeps this screen off the back
            // stack.
            Intent configurationIntent = new Intent(this, ConfigurationActivity.class);
            startActivity(configurationIntent);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // When onResume took the logged-on branch, the receiver was never registered and
        // unregisterReceiver throws IllegalArgumentException. The catch logs that instead of
        // crashing.
        try
        {
            unregisterReceiver(m_Receiver);
        }
        catch (Exception ex)
        {
            CrashlyticsUtils.logE(ex);
        }
    }

    /**
     * Shows the progress dialog and then asks the customer service for the latest version. Every
     * failure path still calls loginUser, so the check can delay log-on but never block it.
     */
    private void versionCheck()
    {
        showProgressDialog(getString(R.string.please_wait), getString(R.string.logging_in));

        RetrofitAdapter adapter = new RetrofitAdapter();
        adapter.setupCustomerService();

        Call<GetLatestAppVersionResult.GetLatestAppVersionResultWrapper> call = adapter.getCustomerService().getLatestVersion(new GetLatestAppVersionRequest());

        call.enqueue(new Callback<GetLatestAppVersionResult.GetLatestAppVersionResultWrapper>()
        {
            @Override
            public void onResponse(Call<GetLatestAppVersionResult.GetLatestAppVersionResultWrapper> call, final Response<GetLatestAppVersionResult.GetLatestAppVersionResultWrapper> response)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final GetLatestAppVersionResult.GetLatestAppVersionResultWrapper body = response.body();
                        // A null body, an unsuccessful HTTP status or a nonzero result.statusCode
                        // all count as a failed check.
                        if (body == null || !response.isSuccessful() || response.body().result.statusCode != 0)
                        {
                            // version check failed; log the reason and continue with login
                            if (body != null)
                                CrashlyticsUtils.logE(new Exception(response.body().result.statusText));
                            else
                                CrashlyticsUtils.logE(new Exception("Unknown exception during version check"));

                            loginUser();
                            return;
                        }

                        // Example: with VERSION_CODE 42, a server version of 42 or lower logs on
                        // directly, while 45 falls through to the update prompt.
                        if (BuildConfig.VERSION_CODE >= body.result.version) // current version OK or newer than that returned from the server, login
                        {
                            loginUser();
                            return;
                        }

                        // the server has a newer version, ask the user whether they want to go to the Play Store or use the app.

                        if (m_Progress != null && m_Progress.isShowing() && !isDestroyed())
                        {
                            // This code already runs on the UI thread, so runOnUiThread dismisses
                            // at once. The guard skips the dismissal once the activity is
                            // destroyed.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    m_Progress.dismiss();
                                }
                            });
                        }

                        new AlertDialog.Builder(LogOnActivity.this)
                                .setMessage(R.string.version_check_newer_version_message)
                                .setPositiveButton(R.string.version_check_newer_version_go_to_store, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        m_Progress.dismiss();
                                        try
                                        {
                                            // A device with no handler for the market scheme
                                            // throws ActivityNotFoundException. It is logged, and
                                            // the dialog still closes.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dk.geonote.drikkevand")));
                                        }
                                        catch (Exception ex)
                                        {
                                            CrashlyticsUtils.logE(ex);
                                        }
                                        dialog.dismiss();
                                    }
                                })
                                .setNeutralButton(R.string.version_check_newer_version_go_to_application, new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Continuing with the installed version logs on the same
                                        // way as when the check passes.
                                        loginUser();
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                });
            }

            @Override
            public void onFailure(Call<GetLatestAppVersionResult.GetLatestAppVersionResultWrapper> call, Throwable ex)
            {
                CrashlyticsUtils.logE(ex);

                // A network or parsing failure is logged, and log-on goes ahead as for any other
                // failed check.
                loginUser();
            }
        });
    }

    /**
     * Each call replaces m_Progress with a new dialog; an earlier dialog is dismissed first.
     */
    private void showProgressDialog(String title, String message)
    {
        if (m_Progress != null)
        {
            m_Progress.dismiss();
        }
        m_Progress = new ProgressDialog(this);
        // Cancelling the dialog, for example with Back, stops every queued and running call on the
        // dispatcher of the client returned by OKHttpDependency.provideOKHttp.
        m_Progress.setCancelable(true);
        m_Progress.setTitle(title);
        m_Progress.setMessage(message);
        m_Progress.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                OKHttpDependency.provideOKHttp().dispatcher().cancelAll();
            }
        });
        m_Progress.show();
    }

    private void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the policy page in the dialog's WebView and hides its progress bar when a page
     * finishes. The constructor starts the load itself.
     */
    public class MyWebClient extends WebViewClient {


        private String url;
        private Context context;
        private ProgressBar progressBar;
        private WebView webView;

        public MyWebClient(String url, Context context, ProgressBar progressBar, WebView webView) {
            this.url = url;
            this.context = context;
            this.progressBar = progressBar;
            this.webView = webView;
            webView.loadUrl(url);

        }


        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError)
        {
            // A null error still shows a toast, with only the "Error:" prefix.
            Toast.makeText(context, "Error:" + (webResourceError != null ? webResourceError.getDescription() : ""), Toast.LENGTH_SHORT).show();
        }

        public void onPageFinished(WebView view, String url)
        {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Every link loads in this same WebView and is reported as handled, so navigation
            // stays inside the dialog instead of opening another app.
            view.loadUrl(url);
            return true;
        }
    }

}
