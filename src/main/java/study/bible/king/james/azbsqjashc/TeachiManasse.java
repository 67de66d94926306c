/*
 * Shows a web page in a WebView, picking the page and the title from the "whoUrl" intent extra.
 * onCreate builds an action bar with a custom title view and sets up the WebView's settings and
 * clients. It then loads a base URL from resources followed by whoUrl and a slash, or shows a
 * message when offline or when the extra is missing. A WebViewClient shares the loadFailed flag
 * across page start, error and finish to hide or show the view, and hands mail, phone, SMS and map
 * links to other apps. Back presses walk the WebView's history before leaving, and pause, resume
 * and destroy are passed on to the WebView.
 */
package study.bible.king.james.azbsqjashc;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;


import study.bible.king.james.BaseActivity;
import study.bible.king.james.BibleApplication;
import study.bible.king.james.R;
import androidx.appcompat.app.ActionBar;

public class TeachiManasse extends BaseActivity {
    private WebView webView;
    /**
     * Picks the title and the tracked screen name, and forms the last path segment of the loaded
     * URL; it stays null when the intent lacks the extra, and then no page is loaded.
     */
    private String whoUrl;
    private boolean loadFailed;
    private TextView titleView;

    @Override
    public void onBackPressed() {
        // Steps back through pages visited inside the WebView first, so the activity closes only
        // once that history is empty.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.persuad_taught);

        // Starts hidden at zero; onPageStarted shows it, and the chrome client's onProgressChanged
        // feeds it when that client is installed.
        final ProgressBar progressBar = findViewById(R.id.mjealouCounten);
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);

        webView = findViewById(R.id.hhnwyvFear);

        utils.setupWindow(context, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // titleView exists only when there is an action bar, because it comes from this
            // inflated custom view.
            View view = LayoutInflater.from(this).inflate(R.layout.thirt_appoi, null);
            titleView = view.findViewById(R.id.scontiMoved);

            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        BibleApplication.counter = 0;

        Bundle  extras = getIntent().getExtras();
        if  (extras != null) {
            whoUrl  =  extras.getString("whoUrl");
            if (whoUrl  != null) {
                // The default title is used unless whoUrl is "vid" or "str"; any other value, for
                // example "abc", keeps the default title but is still tracked and loaded.
                int  titleId = R.string.qgoodnePmsik;
                switch (whoUrl) {
                    case "vid":
                        titleId = R.string.blovingkPurifie;
                        break;
                    case "str":
                        titleId = R.string.vwelfaFjkcv;
                        break;
                }

                if(tracker != null) {
                    tracker.trackScreen(this, whoUrl);
                }

                if (titleView != null) {
                    titleView.setText(getResources().getString(titleId));
                }
            }
        }

        if(webView != null) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            WebSettings webSettings = webView.getSettings();

            // Lollipop Cookies Support
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }

            // The chrome client is installed only when utils.useChromeClient allows it; without it
            // no progress updates arrive, and JavaScript dialogs and new windows fall back to
            // WebView defaults.
            if(utils.useChromeClient(context)) {
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        // Alert, confirm and prompt are all cancelled and reported as handled, so
                        // pages never show them and confirm and prompt get a cancel result.
                        result.cancel();
                        return true;
                    }

                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                        result.cancel();
                        return true;
                    }

                    @Override
                    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                        result.cancel();
                        return true;
                    }

                    @Override
                    public boolean onCreateWindow(WebView webview, boolean dialog, boolean userGesture, Message msg) {
                        // Popup requests get a new WebView that is never added to a layout, handed
                        // back through the transport message; it serves only to catch the URL the
                        // popup navigates to.
                        WebView newWebView = new WebView(webview.getContext());
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) msg.obj;
                        transport.setWebView(newWebView);
                        msg.sendToTarget();

                        newWebView.setWebViewClient(new WebViewClient() {
                            @SuppressLint("NewApi")
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
                                // The request-based form delegates to the String form so both API
                                // paths behave alike.
                                return shouldOverrideUrlLoading(webview, request.getUrl().toString());
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                                // Each non-empty URL the popup navigates to goes to utils.openUrl,
                                // and returning false lets the hidden popup WebView go on loading
                                // it as well.
                                if(url != null && !url.isEmpty()) {
                                    utils.openUrl(context, url);
                                }
                                return false;
                            }
                        });
                        // Returning true tells the WebView that a window was supplied through the
                        // transport.
                        return true;
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        progressBar.setProgress(newProgress);
                    }
                });
            }

            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setDomStorageEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Multiple-window support, together with a chrome client, is what makes the WebView
            // call onCreateWindow for window.open and target links.
            webSettings.setSupportMultipleWindows(true);

            // loadFailed is reset when a page starts, set on an error and read when it finishes,
            // so only the latest load decides whether the view is hidden or shown.
            webView.setWebViewClient(new WebViewClient() {

                @Override public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);

                    if(loadFailed) {
                        webView.setVisibility(View.INVISIBLE);
                    } else {
                        webView.setVisibility(View.VISIBLE);
                    }
                }

                @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    loadFailed = false;
                    webView.requestFocus();
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    loadFailed = true;
                }

                // The scheme checks are separate ifs, so each one runs; ret becomes true when any
                // of them matched, which stops the WebView loading that URL, while any other URL,
                // such as https, returns false and loads in place.
                @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean ret = false;

                    if (MailTo.isMailTo(url)) {
                        MailTo mailTo = MailTo.parse(url);
                        String mailBody = "";
                        String mailRecipient = "";
                        String mailSubject = "";
                        if (mailTo.getTo() != null) {
                            mailRecipient = mailTo.getTo();
                        }
                        if (mailTo.getSubject() != null) {
                            mailSubject = mailTo.getSubject();
                        }
                        if (mailTo.getBody() != null) {
                            mailBody = mailTo.getBody();
                        }
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailRecipient});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                        emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
                        // The message/rfc822 type limits the chooser to apps that accept email
                        // messages.
                        emailIntent.setType("message/rfc822");

                        // If no app takes the intent the exception is only logged, and the link
                        // still counts as handled.
                        try {
                            startActivity(Intent.createChooser(emailIntent, "Send email using:"));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        ret = true;
                    }

                    if (url.startsWith("tel:")) {
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            startActivity(dialIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        ret = true;
                    }

                    if (url.startsWith("sms:") || url.startsWith("smsto:")) {
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(smsIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        ret = true;
                    }

                    // Links with this scheme are consumed without starting any app.
                    if (url.startsWith("whatsapp:")) {
                        ret = true;
                    }

                    if (url.startsWith("map:")) {
                        // The text after the prefix becomes the map query; for example "map:Paris"
                        // opens a maps URL ending in "q=Paris" with ACTION_VIEW.
                        int len = "map:".length();
                        String loc = "http://maps.google.com/maps?q=" + url.substring(len);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(loc));
                        try {
                            startActivity(mapIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        ret = true;
                    }

                    return ret;
                }
            });

            // Loading needs both a connection and a whoUrl; in every other case only the long
            // message is shown and the WebView stays empty.
            if(utils.isOnline(context) && (whoUrl != null)) {
                webView.loadUrl(context.getResources().getString(R.string.iphilipFjsuw) + whoUrl + "/");
            } else {
                utils.showMessage(context, findViewById(android.R.id.content),
                        String.valueOf(getResources().getText(R.string.wforthStayed)), "LONG");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown, and the null check covers a
        // layout without it.
        if(webView != null) {
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button finishes the activity, and the item still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and resumed only while utils.isOnline reports a connection at that
        // moment.
        if(utils.isOnline(context)) {
            if(webView != null) {
                webView.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(utils.isOnline(context)) {
            if(webView != null) {
                webView.onResume();
            }
        }
    }
}
