/*
 * Opens downloaded books in BookViewActivity and uses its buttons and spans to add, change and
 * delete bookmarks, highlights and notes. Each change is expected to reach the web app as an
 * update or delete callback script in evaluated. A sample book keeps its changes on the page only.
 * Broadcasts from senders without the app's permissions are expected to change nothing. The
 * refreshBook action is checked to redraw highlights only for the book that is open.
 */
package br.com.zallafen.vivadireito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import br.com.elnevio.phonegap.epubreader.Cores;
import br.com.elnevio.phonegap.epubreader.bean.Livro;
import br.com.elnevio.phonegap.epubreader.bean.Marcacao;
import br.com.elnevio.phonegap.epubreader.bean.Realce;

import com.syrevan.epubtest.BookViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** Bookmarks, highlights and notes made in the reader reach the web app; refreshBook brings new ones in. */
public class MarksTest extends AppTestBase {

	/**
	 * Builds a highlight in the iOS yellow. Realce.setColor turns that into the reader's yellow,
	 * which is what the test at the Livro marks expects to see drawn.
	 */
	private static Realce realce(long realceId, int start, int end) {
		Realce realce = new Realce();
		realce.setRealceId(realceId);
		realce.setStartOffset(start);
		realce.setEndOffset(end);
		realce.setColor(Cores.HIGHLIGHT_YELLOW_IOS);
		return realce;
	}

	private BookViewActivity open(Livro livro) throws Exception {
		download(livro, 200, encryptedBook(livro));
		// Clears the download's status scripts, so later checks only see scripts produced by the
		// reader.
		evaluated.clear();
		return openBook(openRequest(livro));
	}

	/**
	 * The background colour spans on the current page are the highlights drawn there.
	 */
	private static BackgroundColorSpan[] drawn(BookViewActivity reader) {
		Spanned text = (Spanned) ReaderTest.page(reader).getText();
		return text.getSpans(0, text.length(), BackgroundColorSpan.class);
	}

	/**
	 * Clicks only the ClickableSpan whose range matches the highlight exactly, so other clickable
	 * spans overlapping its start are left alone.
	 */
	private static void tapHighlight(BookViewActivity reader, BackgroundColorSpan highlight) {
		Spanned text = (Spanned) ReaderTest.page(reader).getText();
		int start = text.getSpanStart(highlight);
		for (ClickableSpan tap : text.getSpans(start, start + 1, ClickableSpan.class)) {
			if (text.getSpanStart(tap) == start && text.getSpanEnd(tap) == text.getSpanEnd(highlight)) {
				tap.onClick(ReaderTest.page(reader));
			}
		}
	}

	private void click(BookViewActivity reader, int id) throws InterruptedException {
		reader.findViewById(id).performClick();
		// Runs the work the click posted before the test checks its effects.
		idle();
	}

	@Test
	public void aBookmarkToggledOnThePageReachesTheWebApp() throws Exception {
		BookViewActivity reader = open(livro(5001, false));
		click(reader, BookViewActivity.ID_BTN_BOOKMARK);
		waitFor(() -> evaluatedContains("updateBookmarkCallback( '{"));
		assertTrue(evaluatedContains("\"produtoId\":5001"));
		assertTrue(reader.findViewById(BookViewActivity.ID_BTN_BOOKMARK).isSelected());

		click(reader, BookViewActivity.ID_BTN_BOOKMARK);
		waitFor(() -> evaluatedContains("deleteBookmarkCallback( '{"));
		assertFalse(reader.findViewById(BookViewActivity.ID_BTN_BOOKMARK).isSelected());
	}

	@Test
	public void aHighlightWithItsNoteIsAddedChangedAndDeleted() throws Exception {
		BookViewActivity reader = open(livro(5002, false));
		ReaderTest.renderer(reader).select(0, 8);
		// The colour buttons have consecutive ids. Offset 1 is the one expected to give
		// HIGHLIGHT_GREEN.
		click(reader, BookViewActivity.ID_BTN_COLOR + 1);
		waitFor(() -> evaluatedContains("updateHighlightCallback( '{"));
		assertTrue(evaluatedContains("\"color\":" + Cores.HIGHLIGHT_GREEN));
		// The selection from 0 to 8 is the eight letters of "Primeiro".
		assertTrue(evaluatedContains("\"text\":\"Primeiro\""));
		assertEquals(Cores.HIGHLIGHT_GREEN, drawn(reader)[0].getBackgroundColor());

		evaluated.clear();
		tapHighlight(reader, drawn(reader)[0]);
		click(reader, BookViewActivity.ID_BTN_NOTE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The note holds a newline, quotes and 300 x's, so it exercises the newline, escaping and
		// length rules together.
		editText(dialog.getWindow().getDecorView()).setText("nota\n\"longa\"" + String.join("", Collections.nCopies(300, "x")));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> evaluatedContains("updateHighlightCallback( '{"));
		// trimmed, and the JSON's escapes are escaped again for the script's string literal
		assertTrue("the note is trimmed", evaluatedContains("\"note\":\"nota \\\\\"longa\\\\\"" + String.join("", Collections.nCopies(208, "x")) + "\""));
		assertTrue(evaluatedContains("\"isNote\":true"));

		tapHighlight(reader, drawn(reader)[0]);
		click(reader, BookViewActivity.ID_BTN_DELETE);
		waitFor(() -> evaluatedContains("deleteHighlightCallback( '{"));
		assertEquals(0, drawn(reader).length);
	}

	/**
	 * Depth-first search of the view tree. It returns the first EditText found, or null when there
	 * is none.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = editText(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theLivroMarksShowAndAHighlightKeepsItsRealceId() throws Exception {
		Livro livro = livro(5003, false);
		Marcacao marcacao = new Marcacao();
		livro.setMarcacoes(new ArrayList<Marcacao>(Arrays.asList(marcacao)));
		livro.setRealces(new ArrayList<Realce>(Arrays.asList(realce(77, 0, 8))));
		BookViewActivity reader = open(livro);
		// A Livro that arrives with a bookmark opens with the bookmark button already selected.
		assertTrue(reader.findViewById(BookViewActivity.ID_BTN_BOOKMARK).isSelected());
		assertEquals(Cores.HIGHLIGHT_YELLOW, drawn(reader)[0].getBackgroundColor());

		tapHighlight(reader, drawn(reader)[0]);
		click(reader, BookViewActivity.ID_BTN_COLOR + 2);
		waitFor(() -> evaluatedContains("updateHighlightCallback( '{"));
		// Choosing another colour for an existing highlight must send back its realceId of 77, not
		// a new highlight.
		assertTrue(evaluatedContains("\"realceId\":77"));
	}

	@Test
	public void broadcastsFromOtherAppsAreIgnored() throws Exception {
		Livro livro = livro(5007, false);
		open(livro);
		// senders that hold none of the app's permissions, as another app is
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
		app.sendBroadcast(new Intent(app.getPackageName() + ".ACTION_DELETE_BOOKMARK").putExtra("EXTRA_MARCACAO", new Marcacao()));
		app.sendBroadcast(new Intent(app.getPackageName() + ".ACTION_REFRESH_BOOK").putExtra("EXTRA_LIVRO", livro));
		// There is nothing positive to wait for, so a fixed pause and an idle give any receiver
		// its chance to act before the negative checks.
		Thread.sleep(200);
		idle();
		assertFalse(evaluatedContains("deleteBookmarkCallback"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aSampleSendsNoMarks() throws Exception {
		BookViewActivity reader = open(livro(5004, true));
		click(reader, BookViewActivity.ID_BTN_BOOKMARK);
		ReaderTest.renderer(reader).select(0, 8);
		click(reader, BookViewActivity.ID_BTN_COLOR);
		// On a sample the bookmark and highlight still show on the page, but no callback script is
		// produced.
		assertTrue(reader.findViewById(BookViewActivity.ID_BTN_BOOKMARK).isSelected());
		assertEquals(1, drawn(reader).length);
		assertFalse(evaluatedContains("Callback( '{"));
	}

	@Test
	public void refreshBookReplacesTheOpenBooksHighlightsOnly() throws Exception {
		Livro livro = livro(5005, false);
		livro.setRealces(new ArrayList<Realce>(Arrays.asList(realce(1, 0, 8))));
		BookViewActivity reader = open(livro);

		// A refresh for book 5006, which is not open, must neither raise the dialog nor touch book
		// 5005.
		exec("refreshBook", openRequest(livro(5006, false)));
		Thread.sleep(200);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The new list holds only highlight 2, at 9 to 17. After the refresh, the old highlight at
		// 0 must be gone and a single span must start at 9.
		livro.setRealces(new ArrayList<Realce>(Arrays.asList(realce(2, 9, 17))));
		exec("refreshBook", openRequest(livro));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(reader.getString(R.string.msg_refresh_book),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		BackgroundColorSpan[] spans = drawn(reader);
		assertEquals(1, spans.length);
		assertEquals(9, ((Spanned) ReaderTest.page(reader).getText()).getSpanStart(spans[0]));
	}
}
