/*
 * Opens books through the plugin into BookViewActivity and checks the shown page text, the secure
 * window flag and the reading position stored in SkyDatabase. Page turns and the slider each move
 * that position, and reopening the book resumes from it. Night theme and font choices are stored
 * in SkyApplication's settings and must apply to the next book opened. The static renderer and
 * page helpers are also used by MarksTest and LinksTest.
 */
package br.com.zallafen.vivadireito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.elnevio.phonegap.epubreader.ViewUtils;
import br.com.elnevio.phonegap.epubreader.bean.Livro;

import com.syrevan.epub.BookInformation;
import com.syrevan.epub.ReflowableControl;
import com.syrevan.epubtest.BookViewActivity;
import com.syrevan.epubtest.HomeActivity;
import com.syrevan.epubtest.SkyApplication;
import com.syrevan.epubtest.SkyDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Opening a book through the plugin, and the reader's pages, slider, themes and fonts. */
public class ReaderTest extends AppTestBase {

	static ReflowableControl renderer(BookViewActivity reader) {
		return reader.findViewById(BookViewActivity.ID_REFLOWABLE);
	}

	/**
	 * The renderer's first child is the TextView these tests treat as the current page.
	 */
	static TextView page(BookViewActivity reader) {
		return (TextView) renderer(reader).getChildAt(0);
	}

	/**
	 * Finds the SkyDatabase record whose bookCode matches the BOOKCODE extra of the reader's
	 * intent, and fails the test if none exists.
	 */
	private double savedPosition(BookViewActivity reader) {
		for (BookInformation bi : SkyDatabase.getInstance(app).fetchBookInformations()) {
			if (bi.bookCode == reader.getIntent().getIntExtra("BOOKCODE", -1)) {
				return bi.position;
			}
		}
		throw new AssertionError("no record");
	}

	@Test
	public void anOpenedBookShowsItsChaptersAndKeepsThePosition() throws Exception {
		Livro livro = livro(4001, false);
		download(livro, 200, encryptedBook(livro));
		BookViewActivity reader = openBook(openRequest(livro));
		assertTrue(page(reader).getText().toString().contains("Primeiro capitulo."));
		// FLAG_SECURE must be set on the reader's window.
		assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

		renderer(reader).gotoNextPage();
		assertTrue(page(reader).getText().toString().contains("Segundo capitulo."));
		// The book's three chapters split the position into thirds, so the second chapter stores
		// 1/3.
		assertEquals(1 / 3.0, savedPosition(reader), 0.0001);

		SeekBar slider = reader.findViewById(BookViewActivity.ID_SEEKBAR);
		slider.setProgress(800);
		// setProgress alone does not move the book. The listener's stop-tracking call is made by
		// hand, as on release, and 800 lands in the third chapter at 2/3.
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		assertTrue(page(reader).getText().toString().contains("Terceiro capitulo."));
		assertEquals(2 / 3.0, savedPosition(reader), 0.0001);

		BookViewActivity again = openBook(openRequest(livro));
		assertTrue("opens where it was left", page(again).getText().toString().contains("Terceiro capitulo."));
	}

	@Test
	public void leavingTheStartScreenDuringItsDelayBindsNothing() {
		Intent intent = new Intent(app, HomeActivity.class).putExtra(HomeActivity.EXTRA_LOAD_DELAY, true)
				.putExtra(HomeActivity.EXTRA_LIVRO, livro(4003, false));
		// The start screen is destroyed before its delay runs out. It must have nothing to unbind
		// then, and nothing may be bound once 3 seconds have passed.
		Robolectric.buildActivity(HomeActivity.class, intent).setup().destroy();
		assertTrue("nothing to unbind", shadowOf(app).getUnboundServiceConnections().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void themeAndFontChoicesShowAndOpenTheNextBook() throws Exception {
		Livro livro = livro(4002, false);
		download(livro, 200, encryptedBook(livro));
		BookViewActivity reader = openBook(openRequest(livro));
		reader.findViewById(ViewUtils.ID_BTN_NOTURNO).performClick();
		// Two steps up and one down: the next book is expected at size index 1, converted from sp
		// to pixels.
		reader.findViewById(BookViewActivity.ID_BTN_FONT_PLUS).performClick();
		reader.findViewById(BookViewActivity.ID_BTN_FONT_PLUS).performClick();
		reader.findViewById(BookViewActivity.ID_BTN_FONT_MINUS).performClick();
		reader.findViewById(BookViewActivity.ID_BTN_FONT_FACE).performClick();
		ListView fonts = ShadowAlertDialog.getLatestAlertDialog().getListView();
		// Item 1 of the font list is expected to be serif.
		shadowOf(fonts).performItemClick(1);
		assertEquals("serif", SkyApplication.getInstance(app).setting.fontName);

		BookViewActivity next = openBook(openRequest(livro));
		assertEquals(Color.BLACK, ((ColorDrawable) renderer(next).getBackground()).getColor());
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, ViewUtils.Font.getRealSize(1),
				reader.getResources().getDisplayMetrics());
		assertEquals(size, page(next).getTextSize(), 0.01);
	}
}
