/*
 * Stand-in for the book rendering library's page information (com.syrevan.epub): where a page
 * stands in the book. The stand-in shows one chapter a page.
 */
package com.syrevan.epub;

public class PageInformation {
	public int bookCode;
	public int code;
	public int chapterIndex;
	public double pagePositionInChapter;
	public double pagePositionInBook;
}
