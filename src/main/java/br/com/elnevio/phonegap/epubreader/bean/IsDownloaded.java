/*
 * Pairs a book with a downloaded flag and renders both as JSON under the keys isDownloaded and
 * livro.
 */
package br.com.elnevio.phonegap.epubreader.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class IsDownloaded {

	private Livro livro;
	private boolean isDownloaded;
	
	public Livro getLivro() {
		return livro;
	}
	public void setLivro(Livro livro) {
		this.livro = livro;
	}
	public boolean isDownloaded() {
		return isDownloaded;
	}
	public void setDownloaded(boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}
	
	/**
	 * livro must be set first, or a NullPointerException is thrown here.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("isDownloaded", isDownloaded);
		obj.put("livro", livro.toJSONObject());
		
		return obj;
	}
}
