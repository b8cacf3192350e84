/*
 * Checks that the activity started for the test loads the bundled www/index.html into the WebView
 * and registers EpubReaderPlugin under the name EpubReader.
 */
package br.com.zallafen.vivadireito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import br.com.elnevio.phonegap.epubreader.EpubReaderPlugin;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startLoadsTheLaunchPageAndRegistersThePlugin() {
		System.out.println("MainActivity loaded " + shadowOf(webView).getLastLoadedUrl());
		assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
		assertTrue(pluginManager.getPlugin("EpubReader") instanceof EpubReaderPlugin);
	}
}
