/*
 * Serializable book record with title, author, product id, chaveHexa, the isAmostra flag and its
 * lists of bookmarks (Marcacao) and highlights (Realce). toJSONObject turns the record into a
 * JSONObject for the JavaScript side.
 */
package br.com.elnevio.phonegap.epubreader.bean;

import java.io.Serializable;
import java.util.List;

import br.com.elnevio.phonegap.epubreader.EpubReaderPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Livro implements Serializable {

	private static final long serialVersionUID = 1L;

	private String titulo;

	private String autor;

	private List<Marcacao> marcacoes;

	private List<Realce> realces;
	
	private String chaveHexa;
	
	private long produtoId;
	
	private boolean isAmostra;

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getAutor() {
		return autor;
	}

	public void setAutor(String autor) {
		this.autor = autor;
	}
	public long getProdutoId() {
		return produtoId;
	}

	public void setProdutoId(long produtoId) {
		this.produtoId = produtoId;
	}

	public String getChaveHexa() {
		return chaveHexa;
	}

	public void setChaveHexa(String chaveHexa) {
		this.chaveHexa = chaveHexa;
	}

	public List<Marcacao> getMarcacoes() {
		return marcacoes;
	}

	public void setMarcacoes(List<Marcacao> marcacoes) {
		this.marcacoes = marcacoes;
	}

	public List<Realce> getRealces() {
		return realces;
	}

	public void setRealces(List<Realce> realces) {
		this.realces = realces;
	}
	
	public boolean isAmostra() {
		return isAmostra;
	}
	
	public void setAmostra(boolean isAmostra) {
		this.isAmostra = isAmostra;
	}
	
	public JSONObject toJSONObject() throws JSONException {
		
		JSONObject obj = new JSONObject();
		// produtoId is written as a number. A null titulo, autor or chaveHexa leaves out its key,
		// because Android's JSONObject.put removes the mapping for a null value.
		obj.put("produtoId", produtoId);
		obj.put("titulo", titulo);
		obj.put("autor", autor);
		obj.put("chaveHexa", chaveHexa);
		obj.put("isAmostra", isAmostra);
		
		// Each list is serialized through the shared Gson from EpubReaderPlugin and re-parsed as a
		// JSONArray, so its elements take Gson's rendering of the beans. A null list becomes an
		// empty array instead of being omitted.
		JSONArray marcacoesJson = marcacoes != null ? new JSONArray(EpubReaderPlugin.getGson().toJson(marcacoes)) : new JSONArray();
		obj.put("marcacoes", marcacoesJson);
		
		JSONArray realcesJson = realces != null ? new JSONArray(EpubReaderPlugin.getGson().toJson(realces)) : new JSONArray();		
		obj.put("realces", realcesJson);
		
		return obj;
		
	}

}
