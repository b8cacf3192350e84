/*
 * Stores the reader's books, bookmarks and highlights in SQLite behind one shared helper. A book's
 * record is found by FileName, the name of its unzipped folder, and its BookCode keys its rows in
 * Bookmark and Highlight. A bookmark is found by book, chapter and a position in the chapter that
 * matches within a small tolerance. Highlights are read one chapter at a time as NewHighlight
 * objects, with the RealceId saved when each was inserted. Deleting a book removes its bookmarks
 * and highlights before the book itself.
 */
package com.syrevan.epubtest;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.elnevio.phonegap.epubreader.FileUtils;
import br.com.elnevio.phonegap.epubreader.NewHighlight;
import br.com.elnevio.phonegap.epubreader.bean.Livro;
import br.com.elnevio.phonegap.epubreader.bean.Marcacao;
import br.com.elnevio.phonegap.epubreader.bean.Realce;

import com.syrevan.epub.BookInformation;
import com.syrevan.epub.Highlight;
import com.syrevan.epub.PageInformation;

import java.io.File;
import java.util.ArrayList;

/** The reader's books, bookmarks and highlights. */
public class SkyDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "skyreader.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * One helper for the whole process, so every caller shares one connection.
	 */
	private static SkyDatabase instance;

	private SkyDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * synchronized, so two threads cannot each create a helper. The application context is kept,
	 * so the singleton holds no activity.
	 */
	public static synchronized SkyDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new SkyDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// FileName is UNIQUE, so inserting a second record under the same name fails. LocalService
		// looks the book up with getBookCode before calling insertBook.
		db.execSQL("CREATE TABLE Book (BookCode INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT, Author TEXT,"
				+ " FileName TEXT UNIQUE, Position REAL DEFAULT 0, IsRead INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE Bookmark (Code INTEGER PRIMARY KEY AUTOINCREMENT, BookCode INTEGER,"
				+ " ChapterIndex INTEGER, PagePositionInChapter REAL, PagePositionInBook REAL)");
		// RealceId holds the id of the matching Realce, and is written only by insertHighlight.
		db.execSQL("CREATE TABLE Highlight (Code INTEGER PRIMARY KEY AUTOINCREMENT, BookCode INTEGER,"
				+ " ChapterIndex INTEGER, StartIndex INTEGER, StartOffset INTEGER, EndIndex INTEGER,"
				+ " EndOffset INTEGER, Color INTEGER, Text TEXT, Note TEXT, IsNote INTEGER, Style INTEGER,"
				+ " Datetime TEXT, PagePositionInChapter REAL, PagePositionInBook REAL, RealceId INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The book's record is named after the folder its files are unzipped into. */
	private static String getFileName(Livro livro) {
		// Only the last part of the unzipped folder's path is used, so books are matched by folder
		// name alone.
		return new File(FileUtils.getUnzippedBookFolder(livro)).getName();
	}

	/** @return the code of the book's record, -1 when it has none */
	public int getBookCode(Livro livro) {
		Cursor cursor = getReadableDatabase().rawQuery("SELECT BookCode FROM Book WHERE FileName = ?",
				new String[] { getFileName(livro) });
		// Only the first row is read; -1 when none matches.
		int bookCode = cursor.moveToFirst() ? cursor.getInt(0) : -1;
		cursor.close();
		return bookCode;
	}

	public int insertBook(Livro livro) {
		ContentValues values = new ContentValues();
		values.put("Title", livro.getTitulo());
		values.put("Author", livro.getAutor());
		values.put("FileName", getFileName(livro));
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
		// on a duplicate FileName.
		return (int) getWritableDatabase().insert("Book", null, values);
	}

	public ArrayList<BookInformation> fetchBookInformations() {
		ArrayList<BookInformation> bis = new ArrayList<BookInformation>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT BookCode, Title, Author, FileName, Position, IsRead FROM Book ORDER BY BookCode", null);
		while (cursor.moveToNext()) {
			BookInformation bi = new BookInformation();
			bi.bookCode = cursor.getInt(0);
			bi.title = cursor.getString(1);
			bi.creator = cursor.getString(2);
			bi.fileName = cursor.getString(3);
			bi.position = cursor.getDouble(4);
			bi.isRead = cursor.getInt(5) != 0;
			bis.add(bi);
		}
		cursor.close();
		return bis;
	}

	public void updatePosition(int bookCode, double position) {
		ContentValues values = new ContentValues();
		values.put("Position", position);
		// Any position update also marks the book as read.
		values.put("IsRead", 1);
		getWritableDatabase().update("Book", values, "BookCode = ?", new String[] { String.valueOf(bookCode) });
	}

	public void delete(Livro livro) {
		int bookCode = getBookCode(livro);
		if (bookCode != -1) {
			delete(bookCode);
		}
	}

	/** Deletes the book's record with its bookmarks and highlights. */
	public void delete(int bookCode) {
		String[] args = { String.valueOf(bookCode) };
		SQLiteDatabase db = getWritableDatabase();
		// Child rows are removed before the book, so none are left behind under a code the book
		// table no longer has.
		db.delete("Bookmark", "BookCode = ?", args);
		db.delete("Highlight", "BookCode = ?", args);
		db.delete("Book", "BookCode = ?", args);
	}

	public void deleteAll() {
		// Empties every table, bookmarks and highlights first.
		clearHighlightsAndBookMarks();
		getWritableDatabase().delete("Book", null, null);
	}

	public void clearHighlightsAndBookMarks() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("Bookmark", null, null);
		db.delete("Highlight", null, null);
	}

	/**
	 * A book with a null list of marcações adds nothing.
	 */
	public void addMarcacoes(Livro livro, int bookCode) {
		if (livro.getMarcacoes() != null) {
			for (Marcacao marcacao : livro.getMarcacoes()) {
				insertBookmark(marcacao.toPageInformation(bookCode));
			}
		}
	}

	public void addRealces(Livro livro, int bookCode) {
		if (livro.getRealces() != null) {
			for (Realce realce : livro.getRealces()) {
				insertHighlight(realce.toHighlight(bookCode));
			}
		}
	}

	/** @return the new bookmark's code, also set in pi */
	public int insertBookmark(PageInformation pi) {
		ContentValues values = new ContentValues();
		values.put("BookCode", pi.bookCode);
		values.put("ChapterIndex", pi.chapterIndex);
		values.put("PagePositionInChapter", pi.pagePositionInChapter);
		values.put("PagePositionInBook", pi.pagePositionInBook);
		// The new row id is written back into the given page, so the caller holds the code too.
		pi.code = (int) getWritableDatabase().insert("Bookmark", null, values);
		return pi.code;
	}

	/** @return the code of the bookmark on pi's page, -1 when the page has none */
	public int getBookmarkCode(PageInformation pi) {
		// Positions are REAL, so an exact match could miss. The 0.000001 tolerance lets 0.25 match
		// 0.2500000001. The bound argument is text, which SQLite turns into a number inside the
		// subtraction.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT Code FROM Bookmark WHERE BookCode = ?"
				+ " AND ChapterIndex = ? AND ABS(PagePositionInChapter - ?) < 0.000001",
				new String[] { String.valueOf(pi.bookCode), String.valueOf(pi.chapterIndex),
						String.valueOf(pi.pagePositionInChapter) });
		int code = cursor.moveToFirst() ? cursor.getInt(0) : -1;
		cursor.close();
		return code;
	}

	public void deleteBookmark(int code) {
		getWritableDatabase().delete("Bookmark", "Code = ?", new String[] { String.valueOf(code) });
	}

	/**
	 * Code and RealceId are left out, so updateHighlight rewrites neither: the row keeps the key
	 * it is updated by and its original RealceId.
	 */
	private ContentValues toValues(Highlight h) {
		ContentValues values = new ContentValues();
		values.put("BookCode", h.bookCode);
		values.put("ChapterIndex", h.chapterIndex);
		values.put("StartIndex", h.startIndex);
		values.put("StartOffset", h.startOffset);
		values.put("EndIndex", h.endIndex);
		values.put("EndOffset", h.endOffset);
		values.put("Color", h.color);
		values.put("Text", h.text);
		values.put("Note", h.note);
		values.put("IsNote", h.isNote ? 1 : 0);
		values.put("Style", h.style);
		values.put("Datetime", h.datetime);
		values.put("PagePositionInChapter", h.pagePositionInChapter);
		values.put("PagePositionInBook", h.pagePositionInBook);
		return values;
	}

	/** Stores the highlight with its realceId; its new code is set in h. */
	public void insertHighlight(NewHighlight h) {
		ContentValues values = toValues(h);
		values.put("RealceId", h.getRealceId());
		// The row id is written back into h, so callers can send the highlight with its code.
		h.code = (int) getWritableDatabase().insert("Highlight", null, values);
	}

	public void updateHighlight(Highlight h) {
		// Matches by h.code, so only a highlight whose code came from the database updates a row.
		getWritableDatabase().update("Highlight", toValues(h), "Code = ?", new String[] { String.valueOf(h.code) });
	}

	public void deleteHighlight(Highlight h) {
		getWritableDatabase().delete("Highlight", "Code = ?", new String[] { String.valueOf(h.code) });
	}

	public ArrayList<Highlight> fetchHighlights(int bookCode, int chapterIndex) {
		ArrayList<Highlight> highlights = new ArrayList<Highlight>();
		// ORDER BY Code returns the chapter's highlights in the order they were inserted.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT Code, StartIndex, StartOffset, EndIndex, EndOffset,"
				+ " Color, Text, Note, IsNote, Style, Datetime, PagePositionInChapter, PagePositionInBook, RealceId"
				+ " FROM Highlight WHERE BookCode = ? AND ChapterIndex = ? ORDER BY Code",
				new String[] { String.valueOf(bookCode), String.valueOf(chapterIndex) });
		while (cursor.moveToNext()) {
			// Built as NewHighlight, so the stored RealceId comes back with each highlight.
			NewHighlight h = new NewHighlight();
			h.bookCode = bookCode;
			h.chapterIndex = chapterIndex;
			h.code = cursor.getInt(0);
			h.startIndex = cursor.getInt(1);
			h.startOffset = cursor.getInt(2);
			h.endIndex = cursor.getInt(3);
			h.endOffset = cursor.getInt(4);
			h.color = cursor.getInt(5);
			h.text = cursor.getString(6);
			h.note = cursor.getString(7);
			h.isNote = cursor.getInt(8) != 0;
			h.style = cursor.getInt(9);
			h.datetime = cursor.getString(10);
			h.pagePositionInChapter = cursor.getDouble(11);
			h.pagePositionInBook = cursor.getDouble(12);
			h.setRealceId(cursor.getLong(13));
			highlights.add(h);
		}
		cursor.close();
		return highlights;
	}
}
