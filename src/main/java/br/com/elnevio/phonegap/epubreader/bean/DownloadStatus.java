package br.com.elnevio.phonegap.epubreader.bean;

/**
 * Download state sent to the web app as JSON: status 0 in progress, 2 checking, 1 finished,
 * -1 error. chaveBinario tells one download from another.
 */
public class DownloadStatus {

	private long produtoId;
	private String chaveBinario;
	private int status;
	private long downloaded;
	private long total;

	public long getProdutoId() {
		return produtoId;
	}

	public void setProdutoId(long produtoId) {
		this.produtoId = produtoId;
	}

	public String getChaveBinario() {
		return chaveBinario;
	}

	public void setChaveBinario(String chaveBinario) {
		this.chaveBinario = chaveBinario;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(long downloaded) {
		this.downloaded = downloaded;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}
}
