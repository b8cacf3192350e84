/*
 * Carries the parameters for one book download: the URL, the two tokens that
 * WebServiceRequester.executeDownload sends as the tokenApp and token headers, the Livro from
 * which the target file path is derived, a status callback string and chaveHexa.
 */
package br.com.elnevio.phonegap.epubreader.bean;

public class DownloadRequest {

	private String tokenApp;
	private String downloadUrl;
	private Livro livro;
	private String statusCallback;
	private String token;
	private String chaveHexa;
	
	public String getStatusCallback() {
		return statusCallback;
	}
	public void setStatusCallback(String statusCallback) {
		this.statusCallback = statusCallback;
	}
	public Livro getLivro() {
		return livro;
	}
	public void setLivro(Livro livro) {
		this.livro = livro;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	public String getChaveHexa() {
		return chaveHexa;
	}
	
	public void setChaveHexa(String chaveHexa) {
		this.chaveHexa = chaveHexa;
	}
	
	public String getTokenApp() {
		return tokenApp;
	}
	public void setTokenApp(String tokenApp) {
		this.tokenApp = tokenApp;
	}
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
}
