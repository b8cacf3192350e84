/*
 * Stand-in for the book rendering library's book information (com.syrevan.epub): one book of the
 * app's book list.
 */
package com.syrevan.epub;

public class BookInformation {
	public int bookCode;
	public String title;
	public String creator;
	public String fileName;
	public double position;
	public boolean isRTL;
	public boolean isRead;
	public boolean isVerticalWriting;
}
