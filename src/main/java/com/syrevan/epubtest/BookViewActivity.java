/*
 * Opens one book for reading and keeps its bookmarks and highlights in step with SkyDatabase and
 * the web app. onCreate sets up the ReflowableControl from the intent's extras and gives one
 * ReaderListener its page, selection, highlight and link events. It then builds the views, applies
 * the shared app.setting theme and font, registers a ReaderReceiver and opens the book last, so
 * the seek bar and bookmark button that onPageMoved touches already exist. Every button goes
 * through onClick by its id. selectionEnded and onHighlightHit set currentHighlight, which the
 * highlight bar's buttons then act on. The control's insert, update and delete callbacks write to
 * SkyDatabase and broadcast the change as a Marcacao or Realce.
 */
package com.syrevan.epubtest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import br.com.elnevio.phonegap.epubreader.Cores;
import br.com.elnevio.phonegap.epubreader.FileUtils;
import br.com.elnevio.phonegap.epubreader.LivroBO;
import br.com.elnevio.phonegap.epubreader.LivroBroadcastReceiver;
import br.com.elnevio.phonegap.epubreader.NewHighlight;
import br.com.elnevio.phonegap.epubreader.ReaderBroadcastReceiver;
import br.com.elnevio.phonegap.epubreader.ScriptDelegate;
import br.com.elnevio.phonegap.epubreader.ViewUtils;
import br.com.elnevio.phonegap.epubreader.bean.Livro;
import br.com.elnevio.phonegap.epubreader.bean.Marcacao;
import br.com.elnevio.phonegap.epubreader.bean.Realce;
import br.com.zallafen.vivadireito.R;

import com.syrevan.epub.Highlight;
import com.syrevan.epub.PageInformation;
import com.syrevan.epub.ReflowableControl;

import java.util.List;

/** The reader: shows a book opened by HomeActivity, with its bookmarks, highlights and settings. */
public class BookViewActivity extends Activity implements View.OnClickListener {

	/**
	 * Fixed view ids that onClick compares against. ID_BTN_COLOR comes last because the colour
	 * buttons take the ids above it: with four colours, 5011 to 5014.
	 */
	public static final int ID_REFLOWABLE = 5000;
	public static final int ID_SEEKBAR = 5001;
	public static final int ID_BTN_BOOKMARK = 5005;
	public static final int ID_BTN_FONT_MINUS = 5006;
	public static final int ID_BTN_FONT_PLUS = 5007;
	public static final int ID_BTN_FONT_FACE = 5008;
	public static final int ID_BTN_NOTE = 5009;
	public static final int ID_BTN_DELETE = 5010;
	/** the highlight colour buttons take this id plus the colour's index */
	public static final int ID_BTN_COLOR = 5011;

	/**
	 * Parallel arrays indexed by theme: entry i of each gives theme i's button id, label,
	 * background and text colour, and app.setting.theme holds that index. For example, index 0
	 * pairs ViewUtils.ID_BTN_BRANCO with a white background and black text.
	 */
	private static final int[] THEME_BUTTON_IDS = { ViewUtils.ID_BTN_BRANCO, ViewUtils.ID_BTN_SEPIA, ViewUtils.ID_BTN_NOTURNO };
	private static final int[] THEME_NAMES = { R.string.modo_diurno, R.string.modo_sepia, R.string.modo_noturno };
	private static final int[] THEME_BACKGROUNDS = { Color.WHITE, Color.rgb(244, 236, 216), Color.BLACK };
	private static final int[] THEME_FOREGROUNDS = { Color.BLACK, Color.rgb(91, 70, 50), Color.LTGRAY };
	/**
	 * The order here sets the order of the colour buttons, and HIGHLIGHT_COLORS[0] is the colour a
	 * note made on a new selection gets.
	 */
	private static final int[] HIGHLIGHT_COLORS = { Cores.HIGHLIGHT_YELLOW, Cores.HIGHLIGHT_GREEN, Cores.HIGHLIGHT_BLUE, Cores.HIGHLIGHT_PINK };
	/**
	 * applyFont uses FONTS[0] when no font has been chosen, and chooseFont lists these in this
	 * order, so a dialog index maps straight to an entry.
	 */
	private static final CustomFont[] FONTS = { new CustomFont("sans-serif", ""), new CustomFont("serif", ""),
			new CustomFont("monospace", "") };

	private SkyApplication app;
	private SkyDatabase skyDatabase;
	private Livro livro;
	private int bookCode;
	private ReflowableControl rv;
	private SeekBar seekBar;
	private Button bookmarkButton;
	private LinearLayout highlightBar;
	/**
	 * Set by onPageMoved. It stays null until the first page move, and while it is null
	 * toggleBookmark does nothing.
	 */
	private PageInformation currentPage;
	/** the highlight that the highlight bar acts on; null for a new selection */
	private Highlight currentHighlight;
	private ReaderReceiver readerReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewUtils.preventScreenshot(this);
		app = SkyApplication.getInstance(this);
		skyDatabase = SkyDatabase.getInstance(this);

		Intent intent = getIntent();
		// -1 when the intent carries no code. The code keys every SkyDatabase call made for this
		// book.
		bookCode = intent.getIntExtra("BOOKCODE", -1);
		livro = (Livro) intent.getSerializableExtra(HomeActivity.EXTRA_LIVRO);

		rv = new ReflowableControl(this);
		rv.setId(ID_REFLOWABLE);
		rv.setLicenseKey(LivroBO.LICENSE_SKYEPUB_REFLOWABLE);
		rv.setContentListener(FileUtils.getNewContentListener(this));
		rv.setScriptListener(new ScriptDelegate());
		rv.setBaseDirectory(FileUtils.getUnzippedFolderDirectory());
		rv.setBookName(intent.getStringExtra("BOOKNAME"));
		rv.setBookCode(bookCode);
		// Default 0 opens at the start of the book. Positions are fractions of the book, the same
		// scale the seek bar maps to.
		rv.setStartPositionInBook(intent.getDoubleExtra("POSITION", 0));
		rv.setDoublePaged(intent.getBooleanExtra("DOUBLEPAGED", false));
		rv.setPageTransition(intent.getIntExtra("transitionType", 0));
		rv.setGlobalPagination(intent.getBooleanExtra("GLOBALPAGINATION", false));
		rv.setRTL(intent.getBooleanExtra("RTL", false));
		rv.setVerticalWriting(intent.getBooleanExtra("VERTICALWRITING", false));
		// One listener instance serves all four roles, so every reader event reaches the same
		// inner class and the activity's fields.
		ReaderListener listener = new ReaderListener();
		rv.setPageMovedListener(listener);
		rv.setSelectionListener(listener);
		rv.setHighlightListener(listener);
		rv.setLinkListener(listener);

		// The views must exist before applyTheme and applyFont run, and before any page event can
		// reach the seek bar or the bookmark button.
		setContentView(makeViews(intent.getStringExtra("TITLE"), intent.getStringExtra("AUTHOR")));
		// A theme passed in the intent replaces the stored one; without the extra, the stored
		// theme is kept.
		app.setting.theme = intent.getIntExtra("THEMEINDEX", app.setting.theme);
		applyTheme();
		applyFont();

		readerReceiver = new ReaderReceiver();
		ReaderBroadcastReceiver.register(this, readerReceiver);
		// Opened last, after the listeners, the views and the receiver are in place, so the first
		// page event has everything it updates.
		rv.open();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration done in onCreate.
		unregisterReceiver(readerReceiver);
		super.onDestroy();
	}

	private View makeViews(String title, String author) {
		RelativeLayout root = new RelativeLayout(this);

		LinearLayout topBar = new LinearLayout(this);
		// The top bar needs an id because the reader view is placed BELOW it by id.
		topBar.setId(View.generateViewId());
		topBar.setBackgroundColor(Cores.BOX);
		TextView titleView = new TextView(this);
		// With no author only the title shows; otherwise it reads "title - author".
		titleView.setText(author == null ? title : title + " - " + author);
		// Zero width with weight 1 gives the title all width the buttons leave over, while the
		// buttons keep their natural size.
		topBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bookmarkButton = addButton(topBar, ID_BTN_BOOKMARK, getString(R.string.bookmark), Cores.BOX);
		for (int i = 0; i < THEME_BUTTON_IDS.length; i++) {
			Button themeButton = addButton(topBar, THEME_BUTTON_IDS[i], getString(THEME_NAMES[i]), THEME_BACKGROUNDS[i]);
			themeButton.setTextColor(THEME_FOREGROUNDS[i]);
		}
		addButton(topBar, ID_BTN_FONT_MINUS, getString(R.string.char_Aminus), Cores.BOX);
		addButton(topBar, ID_BTN_FONT_PLUS, getString(R.string.char_Aplus), Cores.BOX);
		addButton(topBar, ID_BTN_FONT_FACE, "Aa", Cores.BOX);
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		root.addView(topBar, topParams);

		RelativeLayout.LayoutParams rvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rvParams.addRule(RelativeLayout.BELOW, topBar.getId());
		root.addView(rv, rvParams);

		seekBar = new SeekBar(this);
		seekBar.setId(ID_SEEKBAR);
		// A max of 1000 gives positions in thousandths. Releasing at progress 250 goes to 250 /
		// 1000.0 = 0.25 of the book.
		seekBar.setMax(1000);
		seekBar.setProgressDrawable(new DottedDrawable(Cores.INLINE));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// The jump happens only on release, so dragging does not move through pages at
				// every step.
				rv.gotoPageByPagePositionInBook(bar.getProgress() / (double) bar.getMax());
			}
		});
		// The bar is added with no placement rules. post defers fixing its position until the bar
		// is attached to the root.
		root.addView(seekBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		seekBar.post(new Runnable() {
			@Override
			public void run() {
				ViewUtils.fixSeekBarPosition(BookViewActivity.this, seekBar);
				seekBar.requestLayout();
			}
		});

		highlightBar = new LinearLayout(this);
		highlightBar.setBackgroundColor(Cores.INNER_BOX);
		for (int i = 0; i < HIGHLIGHT_COLORS.length; i++) {
			addButton(highlightBar, ID_BTN_COLOR + i, "", HIGHLIGHT_COLORS[i]);
		}
		addButton(highlightBar, ID_BTN_NOTE, "Nota", Cores.BOX);
		addButton(highlightBar, ID_BTN_DELETE, "Excluir", Cores.BOX);
		// Hidden until selectionEnded or onHighlightHit shows it; each bar button hides it again.
		highlightBar.setVisibility(View.GONE);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(highlightBar, barParams);
		return root;
	}

	/**
	 * Every button shares this activity as its click listener, so onClick must tell them apart by
	 * the id set here.
	 */
	private Button addButton(LinearLayout bar, int id, String text, int color) {
		Button button = new Button(this);
		button.setId(id);
		button.setText(text);
		button.setTextSize(ViewUtils.TXT_SIZE_BTN);
		button.setBackgroundColor(color);
		button.setOnClickListener(this);
		bar.addView(button);
		return button;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ID_BTN_BOOKMARK) {
			toggleBookmark();
		} else if (id == ID_BTN_FONT_MINUS || id == ID_BTN_FONT_PLUS) {
			// The new size is clamped to the Font range. At MAX_SIZE, plus gives MAX_SIZE + 1 and
			// min brings it back to MAX_SIZE.
			int fontSize = app.setting.fontSize + (id == ID_BTN_FONT_PLUS ? 1 : -1);
			app.setting.fontSize = Math.max(ViewUtils.Font.MIN_SIZE, Math.min(ViewUtils.Font.MAX_SIZE, fontSize));
			applyFont();
		} else if (id == ID_BTN_FONT_FACE) {
			chooseFont();
		} else if (id == ID_BTN_NOTE) {
			editNote();
		} else if (id == ID_BTN_DELETE) {
			if (currentHighlight != null) {
				rv.deleteHighlight(currentHighlight);
			}
			highlightBar.setVisibility(View.GONE);
		} else if (id >= ID_BTN_COLOR && id < ID_BTN_COLOR + HIGHLIGHT_COLORS.length) {
			int color = HIGHLIGHT_COLORS[id - ID_BTN_COLOR];
			// Null means a fresh selection, so a new highlight is made from it; otherwise the
			// highlight that was hit is recoloured.
			if (currentHighlight == null) {
				rv.markSelection(color, null);
			} else {
				rv.changeHighlightColor(currentHighlight, color);
			}
			highlightBar.setVisibility(View.GONE);
		} else {
			// Any id not matched above is checked against the theme buttons; an id matching none
			// does nothing.
			for (int i = 0; i < THEME_BUTTON_IDS.length; i++) {
				if (id == THEME_BUTTON_IDS[i]) {
					app.setting.theme = i;
					applyTheme();
				}
			}
		}
	}

	private void applyTheme() {
		// The stored index is clamped to the theme arrays: 7 becomes 2 and -1 becomes 0.
		int theme = Math.max(0, Math.min(THEME_BUTTON_IDS.length - 1, app.setting.theme));
		rv.changeColor(THEME_BACKGROUNDS[theme], THEME_FOREGROUNDS[theme]);
	}

	private void applyFont() {
		// A null fontName falls back to the first entry in FONTS.
		String fontName = app.setting.fontName != null ? app.setting.fontName : FONTS[0].getFullName();
		rv.changeFont(fontName, ViewUtils.Font.getRealSize(app.setting.fontSize));
	}

	private void chooseFont() {
		String[] names = new String[FONTS.length];
		for (int i = 0; i < FONTS.length; i++) {
			names[i] = FONTS[i].fontFaceName;
		}
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes FONTS directly, because names was built from FONTS in the same
				// order.
				app.setting.fontName = FONTS[which].getFullName();
				applyFont();
			}
		}).show();
	}

	private void toggleBookmark() {
		if (currentPage == null) {
			return;
		}
		// -1 means the current page has no bookmark, so one is added; otherwise the found one is
		// removed.
		int code = skyDatabase.getBookmarkCode(currentPage);
		if (code == -1) {
			skyDatabase.insertBookmark(currentPage);
			LivroBroadcastReceiver.sendUpdate(this, Marcacao.from(currentPage));
		} else {
			// Sets the found code on the page, so the Marcacao sent with the delete carries the
			// record that was removed.
			currentPage.code = code;
			skyDatabase.deleteBookmark(code);
			LivroBroadcastReceiver.sendDelete(this, Marcacao.from(currentPage));
		}
		showBookmark();
	}

	private void showBookmark() {
		// Read from the database each time, so the button follows inserts, deletes and book
		// refreshes.
		boolean bookmarked = currentPage != null && skyDatabase.getBookmarkCode(currentPage) != -1;
		bookmarkButton.setSelected(bookmarked);
		bookmarkButton.setBackgroundColor(bookmarked ? Cores.HIGHLIGHT_YELLOW : Cores.BOX);
	}

	private void editNote() {
		// Captured when the dialog opens, so OK acts on this highlight even if currentHighlight
		// changes while the dialog is up.
		final Highlight highlight = currentHighlight;
		final EditText input = new EditText(this);
		input.setMaxLines(LivroBO.MAX_NOTE_LINES);
		if (highlight != null && highlight.note != null) {
			input.setText(highlight.note);
		}
		new AlertDialog.Builder(this).setView(input).setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String note = input.getText().toString();
						if (highlight == null) {
							// A note on a new selection makes a highlight in the first colour,
							// holding the note.
							rv.markSelection(HIGHLIGHT_COLORS[0], note);
						} else {
							rv.changeHighlightNote(highlight, note);
						}
					}
				}).show();
		// Runs as soon as the dialog is shown, not when OK is pressed.
		highlightBar.setVisibility(View.GONE);
	}

	private void showMessage(int title, int message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	private class ReaderListener implements ReflowableControl.PageMovedListener, ReflowableControl.SelectionListener,
			ReflowableControl.HighlightListener, ReflowableControl.LinkListener {

		@Override
		public void onPageMoved(PageInformation pi) {
			// Saves the position and moves the seek bar: 0.4237 of the book gives round(423.7) =
			// 424.
			currentPage = pi;
			skyDatabase.updatePosition(bookCode, pi.pagePositionInBook);
			seekBar.setProgress((int) Math.round(pi.pagePositionInBook * seekBar.getMax()));
			showBookmark();
		}

		@Override
		public void selectionEnded(Highlight highlight) {
			// The selection passed in is not kept; null in currentHighlight tells the bar's
			// buttons that no highlight exists yet.
			currentHighlight = null;
			highlightBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHighlightHit(Highlight highlight) {
			currentHighlight = highlight;
			highlightBar.setVisibility(View.VISIBLE);
		}

		@Override
		public List<Highlight> getHighlightsForChapter(int chapterIndex) {
			// The control asks for each chapter's highlights through this method, and they come
			// from the same table that the insert and update callbacks write to.
			return skyDatabase.fetchHighlights(bookCode, chapterIndex);
		}

		@Override
		public void onHighlightInserted(Highlight highlight) {
			// The broadcast is built after the insert, so newHighlight already carries the
			// database code that insertHighlight sets.
			NewHighlight newHighlight = NewHighlight.from(highlight);
			skyDatabase.insertHighlight(newHighlight);
			LivroBroadcastReceiver.sendUpdate(BookViewActivity.this, Realce.from(newHighlight));
		}

		@Override
		public void onHighlightUpdated(Highlight highlight) {
			NewHighlight newHighlight = NewHighlight.from(highlight);
			skyDatabase.updateHighlight(newHighlight);
			LivroBroadcastReceiver.sendUpdate(BookViewActivity.this, Realce.from(newHighlight));
		}

		@Override
		public void onHighlightDeleted(Highlight highlight) {
			// Deletes by the highlight's code, then sends a delete built from the same highlight.
			skyDatabase.deleteHighlight(highlight);
			LivroBroadcastReceiver.sendDelete(BookViewActivity.this, Realce.from(NewHighlight.from(highlight)));
		}

		@Override
		public void onLinkClicked(String url) {
			// Link handling is passed to LivroBO with the control, so it can act on the open book.
			LivroBO.handleHREF(BookViewActivity.this, url, rv);
		}

		@Override
		public void onImageClicked(final String url) {
			// handleImage fetches the image, which must not run on the main thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					LivroBO.handleImage(BookViewActivity.this, url);
				}
			}).start();
		}
	}

	private class ReaderReceiver extends ReaderBroadcastReceiver {

		@Override
		public void refreshBook(Livro refreshed) {
			// Ignores refreshes for another product, and any refresh when either book is null.
			if (refreshed == null || livro == null || refreshed.getProdutoId() != livro.getProdutoId()) {
				return;
			}
			livro = refreshed;
			// The book data is updated first, so the highlights reloaded next and the bookmark
			// state shown after it come from the refreshed record.
			LivroBO.getInstance(BookViewActivity.this).updateBookData(bookCode, refreshed);
			rv.reloadHighlights();
			showBookmark();
			showMessage(R.string.title_refresh_book, R.string.msg_refresh_book);
		}

		@Override
		public void fileNotFound(String path) {
			// Only a message is shown; the book stays open.
			showMessage(R.string.title_file_not_found, R.string.msg_file_not_found);
		}
	}
}
