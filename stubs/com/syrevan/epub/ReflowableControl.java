/*
 * Stand-in for the book rendering library's reflowable view (com.syrevan.epub). The renderer is
 * not served anywhere, so this small view does only what the app needs to run: it reads the book
 * through its ContentListener, shows one chapter a page as text, and reports page moves,
 * selections, highlights, link and image taps to the listeners the reader sets. It keeps the
 * licence key it is given and has no licence logic of its own.
 */
package com.syrevan.epub;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReflowableControl extends FrameLayout {

	public interface PageMovedListener {
		void onPageMoved(PageInformation pi);
	}

	public interface SelectionListener {
		void selectionEnded(Highlight highlight);
	}

	public interface HighlightListener {
		List<Highlight> getHighlightsForChapter(int chapterIndex);

		void onHighlightInserted(Highlight highlight);

		void onHighlightUpdated(Highlight highlight);

		void onHighlightDeleted(Highlight highlight);

		void onHighlightHit(Highlight highlight);
	}

	public interface LinkListener {
		void onLinkClicked(String url);

		void onImageClicked(String url);
	}

	private final TextView textView;
	private String licenseKey;
	private volatile ContentListener contentListener;
	private ScriptListener scriptListener;
	private volatile String baseDirectory;
	private volatile String bookName;
	private int bookCode;
	private double startPosition;
	private boolean doublePaged;
	private int transitionType;
	private boolean globalPagination;
	private boolean rtl;
	private boolean verticalWriting;
	private PageMovedListener pageMovedListener;
	private SelectionListener selectionListener;
	private HighlightListener highlightListener;
	private LinkListener linkListener;

	private final List<String> chapters = new ArrayList<>();
	private int current = -1;
	private Spanned baseText = new SpannableStringBuilder();
	private String script;
	private List<Highlight> highlights;
	private int selStart = -1;
	private int selEnd = -1;
	private ServerSocket server;

	public ReflowableControl(Context context) {
		super(context);
		textView = new TextView(context);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setLicenseKey(String licenseKey) { this.licenseKey = licenseKey; }
	public void setContentListener(ContentListener contentListener) { this.contentListener = contentListener; }
	public void setScriptListener(ScriptListener scriptListener) { this.scriptListener = scriptListener; }
	public void setBaseDirectory(String baseDirectory) { this.baseDirectory = baseDirectory; }
	public void setBookName(String bookName) { this.bookName = bookName; }
	public void setBookCode(int bookCode) { this.bookCode = bookCode; }
	public void setStartPositionInBook(double position) { this.startPosition = position; }
	public void setDoublePaged(boolean doublePaged) { this.doublePaged = doublePaged; }
	public void setPageTransition(int transitionType) { this.transitionType = transitionType; }
	public void setGlobalPagination(boolean globalPagination) { this.globalPagination = globalPagination; }
	public void setRTL(boolean rtl) { this.rtl = rtl; }
	public void setVerticalWriting(boolean verticalWriting) { this.verticalWriting = verticalWriting; }
	public void setPageMovedListener(PageMovedListener listener) { this.pageMovedListener = listener; }
	public void setSelectionListener(SelectionListener listener) { this.selectionListener = listener; }
	public void setHighlightListener(HighlightListener listener) { this.highlightListener = listener; }
	public void setLinkListener(LinkListener listener) { this.linkListener = listener; }

	/** Reads the container and the package file, then shows the chapter of the start position. */
	public void open() {
		chapters.clear();
		current = -1;
		String opf = null;
		XmlPullParser parser = parse(readFile("META-INF/container.xml"));
		try {
			while (parser != null && opf == null && parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && "rootfile".equals(parser.getName())) {
					opf = parser.getAttributeValue(null, "full-path");
				}
			}
			parser = opf == null ? null : parse(readFile(opf));
			Map<String, String> items = new HashMap<>();
			String opfFolder = opf == null ? "" : folderOf(opf);
			while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if ("item".equals(parser.getName())) {
					String id = parser.getAttributeValue(null, "id");
					String href = parser.getAttributeValue(null, "href");
					if (id != null && href != null) {
						items.put(id, Uri.decode(resolve(opfFolder, href)));
					}
				} else if ("itemref".equals(parser.getName())) {
					String path = items.get(parser.getAttributeValue(null, "idref"));
					if (path != null) {
						chapters.add(path);
					}
				}
			}
		} catch (XmlPullParserException | IOException e) {
			// a broken file gives the chapters read so far
		}
		if (chapters.isEmpty()) {
			baseText = new SpannableStringBuilder();
			render();
			return;
		}
		showChapter(chapterFor(startPosition));
	}

	public void gotoPageByPagePositionInBook(double position) {
		if (!chapters.isEmpty()) {
			showChapter(chapterFor(position));
		}
	}

	public void gotoNextPage() {
		if (current >= 0 && current + 1 < chapters.size()) {
			showChapter(current + 1);
		}
	}

	public void gotoPrevPage() {
		if (current > 0) {
			showChapter(current - 1);
		}
	}

	public void changeFont(String fontName, int fontSize) {
		String family = fontName;
		if (family != null && family.contains("!!!")) {
			family = family.substring(0, family.indexOf("!!!"));
		}
		textView.setTypeface(Typeface.create(family, Typeface.NORMAL));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
	}

	public void changeColor(int backgroundColor, int foregroundColor) {
		setBackgroundColor(backgroundColor);
		textView.setTextColor(foregroundColor);
	}

	public void select(int startOffset, int endOffset) {
		if (current < 0) {
			return;
		}
		int length = baseText.length();
		selStart = Math.max(0, Math.min(Math.min(startOffset, endOffset), length));
		selEnd = Math.max(0, Math.min(Math.max(startOffset, endOffset), length));
		applySelection();
		if (selectionListener != null) {
			selectionListener.selectionEnded(selectionHighlight());
		}
	}

	public void markSelection(int color, String note) {
		if (selStart < 0) {
			return;
		}
		Highlight h = selectionHighlight();
		h.color = color;
		h.note = note;
		h.isNote = note != null && !note.isEmpty();
		h.datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		if (highlightListener != null) {
			highlightListener.onHighlightInserted(h);
		}
		selStart = -1;
		selEnd = -1;
		reloadHighlights();
	}

	public void changeHighlightColor(Highlight highlight, int color) {
		highlight.color = color;
		updated(highlight);
	}

	public void changeHighlightNote(Highlight highlight, String note) {
		highlight.note = note;
		highlight.isNote = note != null && !note.isEmpty();
		updated(highlight);
	}

	public void deleteHighlight(Highlight highlight) {
		if (highlightListener != null) {
			highlightListener.onHighlightDeleted(highlight);
		}
		reloadHighlights();
	}

	/** Asks the highlight listener again and redraws the chapter; reports no page move. */
	public void reloadHighlights() {
		if (current >= 0) {
			highlights = highlightListener == null ? null : highlightListener.getHighlightsForChapter(current);
			render();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// closing the image server's socket ends its thread
		try (ServerSocket closing = server) {
			server = null;
		} catch (IOException e) {
			// closed anyway
		}
	}

	private void updated(Highlight highlight) {
		if (highlightListener != null) {
			highlightListener.onHighlightUpdated(highlight);
		}
		reloadHighlights();
	}

	private void showChapter(int index) {
		current = index;
		selStart = -1;
		selEnd = -1;
		byte[] data = readFile(chapters.get(index));
		String html = data == null ? "" : new String(data, StandardCharsets.UTF_8);
		String lower = html.toLowerCase(Locale.ROOT);
		int open = lower.indexOf("<body");
		int start = open < 0 ? -1 : lower.indexOf('>', open);
		if (start >= 0) {
			int end = lower.lastIndexOf("</body");
			html = html.substring(start + 1, end > start ? end : html.length());
		}
		script = scriptListener == null ? null : scriptListener.getScriptForChapter(index);
		baseText = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		reloadHighlights();
		PageInformation pi = new PageInformation();
		pi.bookCode = bookCode;
		pi.chapterIndex = index;
		pi.pagePositionInChapter = 0;
		pi.pagePositionInBook = (double) index / chapters.size();
		if (pageMovedListener != null) {
			pageMovedListener.onPageMoved(pi);
		}
	}

	/** Builds the shown text from the chapter's base text: links, images and highlights. */
	private void render() {
		SpannableStringBuilder text = new SpannableStringBuilder(baseText);
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			int flags = text.getSpanFlags(span);
			String href = span.getURL();
			text.removeSpan(span);
			if (start < end) {
				text.setSpan(new Tap(true, () -> {
					if (linkListener != null) {
						linkListener.onLinkClicked(href);
					}
				}), start, end, flags);
			}
		}
		String folder = current >= 0 ? folderOf(chapters.get(current)) : "";
		for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
			String src = span.getSource();
			int start = text.getSpanStart(span);
			int end = text.getSpanEnd(span);
			if (src == null || src.contains(":") || start >= end || !startServer()) {
				continue;
			}
			String url = "http://127.0.0.1:" + server.getLocalPort() + "/"
					+ Uri.encode(Uri.decode(resolve(folder, src)), "/");
			text.setSpan(new Tap(false, () -> {
				if (linkListener != null) {
					linkListener.onImageClicked(url);
				}
			}), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (highlights != null) {
			for (Highlight h : highlights) {
				int start = h == null ? 0 : Math.max(0, Math.min(h.startOffset, text.length()));
				int end = h == null ? 0 : Math.min(h.endOffset, text.length());
				if (start >= end) {
					continue;
				}
				text.setSpan(new BackgroundColorSpan(h.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				text.setSpan(new Tap(false, () -> {
					if (highlightListener != null) {
						highlightListener.onHighlightHit(h);
					}
				}), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		textView.setText(text, TextView.BufferType.SPANNABLE);
		applySelection();
	}

	private void applySelection() {
		if (selStart >= 0 && textView.getText() instanceof Spannable) {
			Selection.setSelection((Spannable) textView.getText(), selStart, selEnd);
		}
	}

	private Highlight selectionHighlight() {
		Highlight h = new Highlight();
		h.bookCode = bookCode;
		h.chapterIndex = current;
		h.startIndex = 0;
		h.endIndex = 0;
		h.startOffset = selStart;
		h.endOffset = selEnd;
		h.text = baseText.subSequence(selStart, selEnd).toString();
		h.pagePositionInChapter = 0;
		h.pagePositionInBook = (double) current / chapters.size();
		return h;
	}

	private int chapterFor(double position) {
		int index = (int) (position * chapters.size());
		return Math.max(0, Math.min(index, chapters.size() - 1));
	}

	/** Reads one file of the book through the content listener; null when it is missing. */
	private byte[] readFile(String path) {
		ContentListener cl = contentListener;
		if (cl == null) {
			return null;
		}
		String contentPath = "/" + bookName + "/" + path;
		synchronized (cl) {
			if (!cl.isExists(baseDirectory, contentPath)) {
				return null;
			}
			// asked before the stream: the app's listener opens the stream while it answers the length
			cl.getLength(baseDirectory, contentPath);
			try (InputStream in = cl.getInputStream(baseDirectory, contentPath)) {
				if (in == null) {
					return null;
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} catch (IOException e) {
				return null;
			}
		}
	}

	private static XmlPullParser parse(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new ByteArrayInputStream(data), null);
			return parser;
		} catch (XmlPullParserException e) {
			return null;
		}
	}

	private static String folderOf(String path) {
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	/** Resolves a relative reference against a folder inside the book ("" or ending with '/'). */
	private static String resolve(String folder, String href) {
		int cut = href.indexOf('#');
		String path = cut < 0 ? href : href.substring(0, cut);
		path = path.startsWith("/") ? path.substring(1) : folder + path;
		List<String> parts = new ArrayList<>();
		for (String part : path.split("/")) {
			if (part.equals("..")) {
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			} else if (!part.isEmpty() && !part.equals(".")) {
				parts.add(part);
			}
		}
		return String.join("/", parts);
	}

	/** Starts the image server once; true when it runs. */
	private boolean startServer() {
		if (server == null) {
			try {
				ServerSocket socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
				Thread thread = new Thread(() -> serve(socket), "ReflowableControl images");
				thread.setDaemon(true);
				server = socket;
				thread.start();
			} catch (IOException e) {
				return false;
			}
		}
		return true;
	}

	private void serve(ServerSocket socket) {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				client.setSoTimeout(5000);
				answer(client);
			} catch (IOException e) {
				// a closed server ends the loop; a broken request is dropped
			}
		}
	}

	private void answer(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		String line = readLine(in);
		String header = line;
		while (header != null && !header.isEmpty()) {
			header = readLine(in);
		}
		byte[] data = null;
		String path = "";
		if (line != null && line.startsWith("GET /")) {
			int end = line.lastIndexOf(" HTTP/");
			path = line.substring(5, end > 4 ? end : line.length());
			int query = path.indexOf('?');
			path = Uri.decode(query < 0 ? path : path.substring(0, query));
			data = readFile(path);
		}
		String head = data == null
				? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
				: "HTTP/1.1 200 OK\r\nContent-Type: " + contentType(path) + "\r\nContent-Length: " + data.length
						+ "\r\nConnection: close\r\n\r\n";
		OutputStream out = client.getOutputStream();
		out.write(head.getBytes(StandardCharsets.US_ASCII));
		if (data != null) {
			out.write(data);
		}
		out.flush();
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return c < 0 && line.length() == 0 ? null : line.toString();
	}

	private static String contentType(String path) {
		String type = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		return type.equals("png") || type.equals("gif") ? "image/" + type
				: type.equals("jpg") || type.equals("jpeg") ? "image/jpeg" : "application/octet-stream";
	}

	/** A tappable range; link ranges keep the usual link look, the others keep the text's look. */
	private static final class Tap extends ClickableSpan {
		private final boolean link;
		private final Runnable action;

		Tap(boolean link, Runnable action) {
			this.link = link;
			this.action = action;
		}

		@Override
		public void onClick(View widget) {
			action.run();
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			if (link) {
				super.updateDrawState(ds);
			}
		}
	}
}
