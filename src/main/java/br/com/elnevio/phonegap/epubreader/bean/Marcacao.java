/*
 * Serializable bookmark tied to a product, converted to and from the epub library's
 * PageInformation. from copies the page positions, chapter index and code into a new Marcacao;
 * toPageInformation copies them back and adds the book code that the caller passes in.
 */
package br.com.elnevio.phonegap.epubreader.bean;

import com.syrevan.epub.PageInformation;

import java.io.Serializable;

public class Marcacao implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Long DEFAULT_ID = 0L;

	private double pagePositionInBook;

	private double pagePositionInChapter;

	private int chapterIndex;

	private long produtoId;
	
	private long marcacaoId;
	
	private int codeId;
	
	private long nativeId;
	
	/**
	 * produtoId, marcacaoId and nativeId are not filled from PageInformation and stay 0 until they
	 * are set.
	 */
	public static Marcacao from(PageInformation pi) {
		Marcacao m = new Marcacao();
		m.pagePositionInBook = pi.pagePositionInBook;
		m.pagePositionInChapter = pi.pagePositionInChapter;
		m.chapterIndex = pi.chapterIndex;
		m.codeId = pi.code;
		return m;
	}
	
	/**
	 * The book code is not stored on Marcacao, so the caller must supply it on every conversion.
	 */
	public PageInformation toPageInformation(int bookCode) {
		PageInformation pi = new PageInformation();
		pi.pagePositionInBook = pagePositionInBook;
		pi.pagePositionInChapter = pagePositionInChapter;
		pi.chapterIndex = chapterIndex;
		pi.bookCode = bookCode;
		pi.code = codeId;
		return pi;
	}

	public double getPagePositionInBook() {
		return pagePositionInBook;
	}

	public void setPagePositionInBook(double pagePositionInBook) {
		this.pagePositionInBook = pagePositionInBook;
	}

	public double getPagePositionInChapter() {
		return pagePositionInChapter;
	}

	public void setPagePositionInChapter(double pagePositionInChapter) {
		this.pagePositionInChapter = pagePositionInChapter;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public long getProdutoId() {
		return produtoId;
	}

	public void setProdutoId(long produtoId) {
		this.produtoId = produtoId;
	}

	public long getMarcacaoId() {
		return marcacaoId;
	}

	public void setMarcacaoId(long marcacaoId) {
		this.marcacaoId = marcacaoId;
	}

	public int getCodeId() {
		return codeId;
	}

	public void setCodeId(int codeId) {
		this.codeId = codeId;
	}
	
	/**
	 * nativeId is the only field whose accessors are synchronized, so its writes become visible to
	 * other threads that read it through these methods; the other fields have no such guarantee.
	 */
	public synchronized long getNativeId() {
		return nativeId;
	}

	public synchronized void setNativeId(long nativeId) {
		this.nativeId = nativeId;
	}
	
}
