/*
 * Shows a web page inside the app and keeps the user there for ordinary links. onCreate sets up
 * the toolbar with an Up arrow and prepares a WebView with JavaScript and DOM storage. Links with
 * any scheme other than http or https, and every download, go through abrirFuera to whichever app
 * handles ACTION_VIEW. Back walks the page history before the activity closes.
 */
package com.fensatix.bisbiseocastro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Navegador interno: carga el extra "url" en un WebView; el título es el extra "anterior".
 */
public class Navegador extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navegador);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            String anterior = getIntent().getStringExtra("anterior");
            // A missing extra gives an empty title rather than passing null to the toolbar.
            ab.setTitle(anterior != null ? anterior : "");
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Los enlaces web se quedan en el navegador; mailto:, tel:, whatsapp:, market:... van a su app
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                } else {
                    abrirFuera(url);
                }
                // Returning true in both branches tells the WebView the URL is handled here; for
                // http and https it is the explicit loadUrl above that loads the page.
                return true;
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The WebView does not save the file itself; the download URL goes to an outside
                // viewer.
                abrirFuera(url);
            }
        });

        String url = getIntent().getStringExtra("url");
        // Without a "url" extra the WebView stays blank.
        if (url != null) webView.loadUrl(url);
    }

    private void abrirFuera(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // When no installed app handles the scheme, the exception is only logged and the tap
            // does nothing.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow closes the screen at once, unlike Back, which first steps through the
            // page history.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back returns to the previous page while there is one, and only then closes the activity.
        if (webView != null && webView.canGoBack()) webView.goBack();
        else finish();
    }
}
