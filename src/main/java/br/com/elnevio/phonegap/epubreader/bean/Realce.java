/*
 * Serializable highlight or note covering a chapter span from startIndex/startOffset to
 * endIndex/endOffset, converted to and from NewHighlight. from copies a NewHighlight, maps the
 * Cores *_IOS colour constants to their counterparts and passes text and note through LivroBO's
 * trimming. toHighlight copies the values back with a book code supplied by the caller. setColor,
 * setText and setNote apply the same normalization, so a value read back can differ from the one
 * written.
 */
package br.com.elnevio.phonegap.epubreader.bean;

import br.com.elnevio.phonegap.epubreader.Cores;
import br.com.elnevio.phonegap.epubreader.LivroBO;
import br.com.elnevio.phonegap.epubreader.NewHighlight;

import java.io.Serializable;

public class Realce implements Serializable  {

	private static final long serialVersionUID = 1L;

	public static final long DEFAULT_ID = 0;

	private int chapterIndex;

	private int startIndex;

	private int startOffset;

	private int endIndex;

	private int endOffset;

	private int color;

	private long nativeId;
	
	private long realceId;
	
	private long produtoId;
	
	private int codeId;
	
	private String text;
	
	private String note;
	
	private boolean isNote;
	
	private int style;

	/**
	 * nativeId is reset to 0 and produtoId stays 0, so callers must set them afterwards.
	 */
	public static Realce from(NewHighlight h) {
		Realce r = new Realce();
		r.chapterIndex = h.chapterIndex;
		r.startIndex = h.startIndex;
		r.startOffset = h.startOffset;
		r.endIndex = h.endIndex;
		r.endOffset = h.endOffset;
		r.parseColor(h.color);
		r.setText(h.text);
		r.setNote(h.note);
		r.isNote = h.isNote;
		r.style = h.style;
		r.codeId = h.code;
		r.realceId = h.getRealceId();
		r.nativeId = 0;
		return r;
	}
	
	/**
	 * Only the four iOS highlight constants are rewritten; every other value is stored unchanged.
	 */
	private void parseColor(int color) {
		switch ( color ) {
			case Cores.HIGHLIGHT_YELLOW_IOS: this.color = Cores.HIGHLIGHT_YELLOW; break;
			case Cores.HIGHLIGHT_GREEN_IOS: this.color = Cores.HIGHLIGHT_GREEN; break;
			case Cores.HIGHLIGHT_BLUE_IOS: this.color = Cores.HIGHLIGHT_BLUE; break;
			case Cores.HIGHLIGHT_PINK_IOS: this.color = Cores.HIGHLIGHT_PINK; break;
			default: this.color = color;
		}
	}
	
	/**
	 * color has already been normalized, so a colour that arrived as an iOS constant goes out as
	 * its mapped value. produtoId and nativeId are not carried over.
	 */
	public NewHighlight toHighlight(int bookCode) {
		NewHighlight h = new NewHighlight();
		h.bookCode = bookCode;
		h.chapterIndex = chapterIndex;
		h.startIndex = startIndex;
		h.startOffset = startOffset;
		h.endIndex = endIndex;
		h.endOffset = endOffset;
		h.color = color;
		h.text = text;
		h.note = note;
		h.isNote = isNote;
		h.style = style;
		h.setRealceId(realceId);
		h.code = codeId;
		return h;
	}

	public long getProdutoId() {
		return produtoId;
	}

	public void setProdutoId(long produtoId) {
		this.produtoId = produtoId;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}

	public int getColor() {
		return color;
	}

	/**
	 * The stored colour differs from the argument when the argument is one of the iOS constants.
	 */
	public void setColor(int color) {
		parseColor(color);
	}
	
	public String getText() {
		return text;
	}
	
	/**
	 * Stores the result of LivroBO.trimText, not the raw text; setNote does the same with
	 * trimNote.
	 */
	public void setText(String text) {
		this.text = LivroBO.trimText(text);
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = LivroBO.trimNote(note);
	}
	
	public boolean isNote() {
		return isNote;
	}
	
	public void setIsNote(boolean isNote) {
		this.isNote = isNote;
	}

	public int getStyle() {
		return style;
	}
	
	public void setStyle(int style) {
		this.style = style;
	}
	
	public long getRealceId() {
		return realceId;
	}

	public void setRealceId(long realceId) {
		this.realceId = realceId;
	}

	public int getCodeId() {
		return codeId;
	}

	public void setCodeId(int codeId) {
		this.codeId = codeId;
	}

	public long getNativeId() {
		return nativeId;
	}

	public void setNativeId(long nativeId) {
		this.nativeId = nativeId;
	}

}
