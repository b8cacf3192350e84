/*
 * Base class for Robolectric tests that drive the app the way the platform and Cordova's
 * JavaScript bridge would. startApp resets shared statics, starts MainActivity, finds the web view
 * and its PluginManager, and plays the page load and bridge start. Tests then call exec, and idle
 * or waitFor run the main looper while every script evaluated in the web view is recorded in
 * evaluated. serve puts an encrypted book from encryptedBook on a loopback HTTP server. download
 * sends the download request and reads the final status from those scripts, and openBook follows
 * the started activities and the bound LocalService to a running BookViewActivity.
 */
package br.com.zallafen.vivadireito;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import br.com.elnevio.phonegap.epubreader.EncryptionUtils;
import br.com.elnevio.phonegap.epubreader.EpubReaderPlugin;
import br.com.elnevio.phonegap.epubreader.LivroBO;
import br.com.elnevio.phonegap.epubreader.bean.DownloadRequest;
import br.com.elnevio.phonegap.epubreader.bean.Livro;
import br.com.elnevio.phonegap.epubreader.bean.OpenRequest;

import com.sun.net.httpserver.HttpServer;
import com.syrevan.epubtest.BookViewActivity;
import com.syrevan.epubtest.HomeActivity;
import com.syrevan.epubtest.LocalService;
import com.syrevan.epubtest.SkyDatabase;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginManager;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Starts the app as Android and Cordova's JS bridge do, and serves books from a loopback server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * The key set on every test book by livro(); encryptedBook encrypts with the key that
	 * LivroBO.parseKeyDESede derives from the book.
	 */
	protected static final String KEY = "00112233445566778899aabbccddeeff";
	/**
	 * The first chapter holds an ordinary link, a video link and an image, so tests have each kind
	 * to click in the reader.
	 */
	protected static final String CHAPTER_1 = "<html><body><p>Primeiro capitulo.</p><p><a href=\"http://example.com/lei\">lei</a>"
			+ " <a href=\"https://www.youtube.com/watch?v=abc123\">video</a> <img src=\"images/pic.png\"/></p></body></html>";

	protected Application app;
	protected MainActivity main;
	protected WebView webView;
	protected PluginManager pluginManager;
	/** every script that Cordova evaluated in the web view, in order */
	protected final List<String> evaluated = new ArrayList<String>();
	protected HttpServer server;
	/**
	 * Counts exec calls to give each one a distinct callback id: cb1, cb2 and so on.
	 */
	private int callbackCount;
	/**
	 * The last script seen, so recordEvaluated adds each script only once.
	 */
	private String lastEvaluated;

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// statics outlive a test: point the business object at this test's application, drop the old database
		setField(LivroBO.getInstance(app), "context", app);
		// Clears the database singleton, so the next getInstance builds a helper on this test's
		// application.
		Field database = SkyDatabase.class.getDeclaredField("instance");
		database.setAccessible(true);
		database.set(null, null);

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = main.findViewById(100);
		pluginManager = ((CordovaWebViewEngine.EngineView) webView).getCordovaWebView().getPluginManager();
		// the web view's part: the launch page started and finished, which clears Cordova's load timeout
		shadowOf(webView).getWebViewClient().onPageStarted(webView, webView.getUrl(), null);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
		shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), "", "gap_init:3",
				new JsPromptResult(r -> {
				}));
	}

	@After
	public void stopServer() {
		if (server != null) {
			// Stops at once, with no delay for open exchanges.
			server.stop(0);
		}
	}

	protected static void setField(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** What cordova.exec does in the page: returns the callback id. */
	protected String exec(String action, Object... args) {
		String callbackId = "cb" + (++callbackCount);
		// The arguments go as a JSON array made by the plugin's own Gson, the form the page's call
		// would send.
		pluginManager.exec("EpubReader", action, callbackId, EpubReaderPlugin.getGson().toJson(args));
		return callbackId;
	}

	/** Runs the main looper's tasks one by one, keeping each script evaluated in the web view. */
	protected void idle() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		recordEvaluated();
		// Records after every task, because each task may evaluate a script that replaces the last
		// one.
		while (!looper.isIdle()) {
			looper.runOneTask();
			recordEvaluated();
		}
	}

	private void recordEvaluated() {
		String js = shadowOf(webView).getLastEvaluatedJavascript();
		// Compares references, not contents: the same string object seen again is skipped, while
		// an equal script evaluated again as a new object is recorded.
		if (js != null && js != lastEvaluated) {
			evaluated.add(js);
		}
		lastEvaluated = js;
	}

	protected void waitFor(BooleanSupplier condition) throws InterruptedException {
		// A 20-second deadline, checked every 10 ms, gives the server and the download threads
		// time while the looper keeps being run.
		long end = System.currentTimeMillis() + 20000;
		idle();
		while (!condition.getAsBoolean()) {
			// Fails the test once the deadline passes with the condition still false.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			idle();
		}
	}

	protected boolean evaluatedContains(String text) {
		for (String js : evaluated) {
			if (js.contains(text)) {
				return true;
			}
		}
		return false;
	}

	protected static Livro livro(long produtoId, boolean amostra) {
		Livro livro = new Livro();
		livro.setProdutoId(produtoId);
		livro.setTitulo("Livro " + produtoId);
		livro.setAutor("Autor");
		livro.setChaveHexa(KEY);
		livro.setAmostra(amostra);
		return livro;
	}

	/** An EPUB of three chapters and an image, zipped and encrypted with DESede as the store serves it. */
	protected static byte[] encryptedBook(Livro livro) throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(zip);
		String[][] entries = {
				{ "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
						+ " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
						+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
						+ "</rootfiles></container>" },
				{ "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
						+ "<manifest><item id=\"c1\" href=\"chapter1.xhtml\" media-type=\"application/xhtml+xml\"/>"
						+ "<item id=\"c2\" href=\"chapter2.xhtml\" media-type=\"application/xhtml+xml\"/>"
						+ "<item id=\"c3\" href=\"chapter3.xhtml\" media-type=\"application/xhtml+xml\"/>"
						+ "<item id=\"pic\" href=\"images/pic.png\" media-type=\"image/png\"/></manifest>"
						+ "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine></package>" },
				{ "OEBPS/chapter1.xhtml", CHAPTER_1 },
				{ "OEBPS/chapter2.xhtml", "<html><body><p>Segundo capitulo.</p></body></html>" },
				{ "OEBPS/chapter3.xhtml", "<html><body><p>Terceiro capitulo.</p></body></html>" } };
		// Each text entry is written as UTF-8 into its own zip entry, in the order listed.
		for (String[] entry : entries) {
			zos.putNextEntry(new ZipEntry(entry[0]));
			zos.write(entry[1].getBytes("UTF-8"));
		}
		zos.putNextEntry(new ZipEntry("OEBPS/images/pic.png"));
		// A 4 by 4 PNG is written into the open zip entry, and the zip is closed only after it.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(image, "png", zos);
		zos.close();
		ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
		EncryptionUtils.encrypt(EncryptionUtils.Type.DESede, new ByteArrayInputStream(zip.toByteArray()), encrypted,
				LivroBO.parseKeyDESede(livro), false);
		return encrypted.toByteArray();
	}

	/** Serves body with the status at /book, in two halves 300 ms apart, so progress shows. */
	protected String serve(final int status, final byte[] body) throws Exception {
		// Port 0 lets the system choose a free port, which is read back to build the URL.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/book", exchange -> {
			// A length of -1 tells HttpServer there is no body; otherwise the length is fixed, so
			// the client knows the total while it reads.
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				OutputStream out = exchange.getResponseBody();
				// A body of 1001 bytes goes out as 500 bytes, then after the pause the other 501.
				out.write(body, 0, body.length / 2);
				out.flush();
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				out.write(body, body.length / 2, body.length - body.length / 2);
			}
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/book";
	}

	/** requestDownload as the web app sends it; waits for the final status and returns it (1 or -1). */
	protected int download(Livro livro, int httpStatus, byte[] body) throws Exception {
		DownloadRequest request = new DownloadRequest();
		request.setLivro(livro);
		request.setDownloadUrl(serve(httpStatus, body));
		request.setStatusCallback("statusCallback");
		request.setChaveHexa(livro.getChaveHexa() + livro.getProdutoId());
		request.setTokenApp("app");
		request.setToken("token");
		// Clears earlier scripts, so a status from an earlier download is not taken as this one's.
		evaluated.clear();
		exec("requestDownload", request);
		// The JSON fragments of a DownloadStatus with status 1 or -1, the two final states.
		String done = "\"status\":1";
		String failed = "\"status\":-1";
		waitFor(() -> evaluatedContains(done) || evaluatedContains(failed));
		// The server is stopped here and set to null, so stopServer after the test does not stop
		// it again.
		stopServer();
		server = null;
		return evaluatedContains(done) ? 1 : -1;
	}

	protected static OpenRequest openRequest(Livro livro) {
		OpenRequest request = new OpenRequest();
		request.setLivro(livro);
		request.setUpdateBookmarkCallback("updateBookmarkCallback");
		request.setDeleteBookmarkCallback("deleteBookmarkCallback");
		request.setUpdateHighlightCallback("updateHighlightCallback");
		request.setDeleteHighlightCallback("deleteHighlightCallback");
		return request;
	}

	/** requestOpenBook, then Android's part: the started HomeActivity, its bound LocalService, the started reader. */
	protected BookViewActivity openBook(OpenRequest request) throws Exception {
		exec("requestOpenBook", request);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent homeIntent = shadowOf(main).getNextStartedActivity();
		// The service is created by hand and its binder registered with the shadow application, so
		// HomeActivity's bindService gets this binder back.
		LocalService service = Robolectric.buildService(LocalService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LocalService.class),
				new ComponentName(app, LocalService.class), service.onBind(null));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent readerIntent = shadowOf(home).getNextStartedActivity();
		// The reader is built from the intent HomeActivity started, so it gets the same extras the
		// app would pass.
		return Robolectric.buildActivity(BookViewActivity.class, readerIntent).setup().get();
	}
}
