/*
 * Stand-in for the book rendering library's reader setting (com.syrevan.epub): the choices that
 * the next opened book starts with.
 */
package com.syrevan.epub;

public class Setting {
	public int theme;
	public boolean doublePaged;
	public int transitionType;
	public boolean globalPagination;
	public int fontSize;
	public String fontName;

	/** The library's one-time set-up before a book opens; the stand-in has nothing to prepare. */
	public static void prepare() {
	}
}
