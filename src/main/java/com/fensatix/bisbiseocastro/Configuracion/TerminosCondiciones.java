/*
 * Activity that shows a web page in a WebView below a toolbar whose up arrow closes it. The page
 * address is built from Metodos.getUrl(), so it follows the bisbiseo.url system property when that
 * is set.
 */
package com.fensatix.bisbiseocastro.Configuracion;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fensatix.bisbiseocastro.R;

/**
 * Términos y condiciones de uso: muestra la página "terminos" de la web.
 */
public class TerminosCondiciones extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminos_condiciones);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Términos y condiciones");
        }

        WebView webView = (WebView) findViewById(R.id.webView);
        // With a WebViewClient set, links tapped in the page load inside this WebView instead of
        // going to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Metodos.getUrl() + "terminos");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled above; finishing returns to the previous
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
