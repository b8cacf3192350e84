/*
 * Opens a downloaded book in BookViewActivity and taps the clickable spans on the shown page. The
 * intents the reader starts are read back through Robolectric's activity shadow. A second test
 * deletes a chapter file before opening and expects an alert naming the missing file.
 */
package br.com.zallafen.vivadireito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import br.com.elnevio.phonegap.epubreader.FileUtils;
import br.com.elnevio.phonegap.epubreader.bean.Livro;

import com.syrevan.epubtest.BookViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

/** Links and images tapped in the reader, and a content file missing from a downloaded book. */
public class LinksTest extends AppTestBase {

	/**
	 * Clicks the first ClickableSpan covering the first character of shownText in the page text.
	 * It assumes the text is on the page and that a span sits there.
	 */
	private static void tap(BookViewActivity reader, String shownText) {
		Spanned text = (Spanned) ReaderTest.page(reader).getText();
		int start = text.toString().indexOf(shownText);
		text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(ReaderTest.page(reader));
	}

	@Test
	public void tappedLinksAndImagesOpenTheirViewers() throws Exception {
		Livro livro = livro(6001, false);
		download(livro, 200, encryptedBook(livro));
		BookViewActivity reader = openBook(openRequest(livro));

		// the image first: an image tapped right after a link is ignored
		tap(reader, "\uFFFC");
		// The image viewer is not started synchronously by the click, so the test waits until an
		// intent is pending.
		waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null);
		Intent image = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, image.getAction());
		assertEquals("image/*", image.getType());
		// The intent's file must already hold the image's bytes.
		assertTrue(new File(image.getData().getPath()).length() > 0);

		tap(reader, "lei");
		Intent link = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://example.com/lei", link.getDataString());
		// a second tap on the same link opens it again once the double-tap guard has passed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		tap(reader, "lei");
		assertEquals("http://example.com/lei", shadowOf(reader).getNextStartedActivity().getDataString());

		tap(reader, "video");
		// This link is handed on as a vnd.youtube intent rather than as a web address.
		assertEquals("vnd.youtube://abc123", shadowOf(reader).getNextStartedActivity().getDataString());
	}

	@Test
	public void aMissingContentFileIsToldToThePerson() throws Exception {
		Livro livro = livro(6002, false);
		download(livro, 200, encryptedBook(livro));
		// assertTrue makes sure the chapter file existed and was deleted before the book is
		// opened.
		assertTrue(new File(FileUtils.getUnzippedBookFolder(livro), "OEBPS/chapter1.xhtml").delete());
		BookViewActivity reader = openBook(openRequest(livro));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(reader.getString(R.string.title_file_not_found),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
