/*
 * Serializable request to open a book: the Livro plus four callback strings for updating and
 * deleting bookmarks and highlights.
 */
package br.com.elnevio.phonegap.epubreader.bean;

import java.io.Serializable;

public class OpenRequest implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Livro livro;
	/**
	 * The callbacks are stored as plain Strings; nothing here checks them or invokes them.
	 */
	private String updateBookmarkCallback;
	private String deleteBookmarkCallback;
	private String updateHighlightCallback;
	private String deleteHighlightCallback;

	public Livro getLivro() {
		return livro;
	}

	public void setLivro(Livro livro) {
		this.livro = livro;
	}

	public String getUpdateBookmarkCallback() {
		return updateBookmarkCallback;
	}

	public void setUpdateBookmarkCallback(String updateBookmarkCallback) {
		this.updateBookmarkCallback = updateBookmarkCallback;
	}

	public String getDeleteBookmarkCallback() {
		return deleteBookmarkCallback;
	}

	public void setDeleteBookmarkCallback(String deleteBookmarkCallback) {
		this.deleteBookmarkCallback = deleteBookmarkCallback;
	}

	public String getUpdateHighlightCallback() {
		return updateHighlightCallback;
	}

	public void setUpdateHighlightCallback(String updateHighlightCallback) {
		this.updateHighlightCallback = updateHighlightCallback;
	}

	public String getDeleteHighlightCallback() {
		return deleteHighlightCallback;
	}

	public void setDeleteHighlightCallback(String deleteHighlightCallback) {
		this.deleteHighlightCallback = deleteHighlightCallback;
	}

}
