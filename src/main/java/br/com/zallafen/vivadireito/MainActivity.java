/*
 * Starts the app as a Cordova activity that, once the parent setup has run, loads the configured
 * launch page.
 */
package br.com.zallafen.vivadireito;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
