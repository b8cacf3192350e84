/*
 * Stand-in for the book rendering library's highlight (com.syrevan.epub): a marked text range of a
 * chapter with its colour and note. The stand-in counts startOffset and endOffset in the chapter's
 * shown text.
 */
package com.syrevan.epub;

public class Highlight {
	public int code;
	public int bookCode;
	public int chapterIndex;
	public int startIndex;
	public int startOffset;
	public int endIndex;
	public int endOffset;
	public int color;
	public String text;
	public String note;
	public boolean isNote;
	public boolean isOpen;
	public boolean forSearch;
	public int style;
	public String datetime;
	public double pagePositionInChapter;
	public double pagePositionInBook;
	public int left;
	public int top;
}
