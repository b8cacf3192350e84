/*
 * Performs HTTP requests with HttpURLConnection. execute buffers the whole response in memory and
 * returns it as a ByteArrayInputStream, or null on any failure. executeDownload streams a book
 * file to its encrypted path and reports progress through RequestProgress, then hands the book to
 * LivroBO.prepareToRead. Callbacks arrive as onProgress(0,0), then onProgress for each chunk, then
 * onChecking, then onFinished; on a failure they end with onError instead, and the partial file is
 * deleted.
 */
package br.com.elnevio.phonegap.epubreader;

import android.content.Context;

import br.com.elnevio.phonegap.epubreader.bean.DownloadRequest;
import br.com.elnevio.phonegap.epubreader.bean.Livro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class WebServiceRequester {

	public enum Method {
		GET, POST;
	}

	/**
	 * header must not be null, since each of its entries becomes a request header. Because the
	 * body is buffered, the caller can read it after the connection is closed.
	 */
	public static InputStream execute(Method method, String url, Map<String, String> header) {
		HttpURLConnection urlConnection = null;
		try {
			// Any method other than GET, null included, is sent as POST.
			String strMethod = Method.GET.equals(method) ? "GET" : "POST";
			URL urlToRequest = new URL(url);
			urlConnection = (HttpURLConnection) urlToRequest.openConnection();
			urlConnection.setRequestMethod(strMethod);

			for (String key : header.keySet()) {
				urlConnection.setRequestProperty(key, header.get(key));
			}

			InputStream is = urlConnection.getInputStream();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}

			is.close();
			urlConnection.disconnect();

			return new ByteArrayInputStream(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return null;
	}
	
	public interface RequestProgress {
		void onChecking();
		void onError();
		void onFinished();
		void onProgress(long current, long total);
	}
	public static void executeDownload(Context context, Method method, DownloadRequest downloadRequest, RequestProgress requestProgress) {
		
		requestProgress.onProgress(0, 0);
		
		FileOutputStream fos = null;
		InputStream is = null;
		HttpURLConnection urlConnection = null;
		File fileDownloaded = null;
		try {
			String strMethod = Method.GET.equals(method) ? "GET" : "POST";
			URL urlToRequest = new URL(downloadRequest.getDownloadUrl());
			urlConnection = (HttpURLConnection) urlToRequest.openConnection();
			urlConnection.setRequestMethod(strMethod);
			urlConnection.setRequestProperty("tokenApp", downloadRequest.getTokenApp());
			urlConnection.setRequestProperty("token", downloadRequest.getToken());
			
			int totalRead = 0;
			// getContentLength is -1 when the server sends no length, so the total passed to
			// onProgress can be -1.
			int fileSize = urlConnection.getContentLength();
			
			Livro livro = downloadRequest.getLivro();
			String filePath = FileUtils.getEncryptedFilePath(livro);
			fileDownloaded = new File( filePath );
			
			// Missing parent directories and an empty file are created before the status check, so
			// the delete in the catch also removes them on an HTTP error.
			if(!fileDownloaded.exists()){
				File parentFile = fileDownloaded.getParentFile();
				if(parentFile.exists() == false){
					parentFile.mkdirs();
				}
				fileDownloaded.createNewFile();
			}
			int status = urlConnection.getResponseCode();
			MeuLog.log("download HTTP STATUS = " + status);
			// From status 400 up the download failed: the catch reports the error and deletes the file.
			if ( status >= 400 ) {
				throw new RuntimeException("HTTP STATUS " + status);
			}
			else {
				is = urlConnection.getInputStream();
			}
			
			fos = new FileOutputStream(fileDownloaded);
			
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				totalRead += len;
				// Called once for each chunk of up to 1024 bytes, with the running byte count.
				requestProgress.onProgress(totalRead, fileSize);
			}
			
			fos.flush();
			fos.close();
			is.close();
			urlConnection.disconnect();
			
			// An empty body counts as a failure even when the status is a success; it goes through
			// the catch, which reports onError and deletes the file.
			if(totalRead <= 0){
				throw new RuntimeException("O arquivo baixado possui zero bytes.");
			}
			else {
				requestProgress.onChecking();
				
				// prepareToRead runs only after the streams are closed, so it sees the complete
				// file. An exception thrown from it also leads to onError and the file's deletion.
				LivroBO livroBO = LivroBO.getInstance(context);
 		 		livroBO.prepareToRead(livro);
			}
			
			requestProgress.onFinished();
		} catch (Exception e) {
			requestProgress.onError();
			e.printStackTrace();
			if(fileDownloaded != null){
				fileDownloaded.delete();
			}
		} finally {
			// These repeat the closes from the normal path and release whatever was opened before
			// an error; exceptions from them are ignored.
			if (fos != null) {
				try{fos.close();}catch(Exception e){}
			}
			if(is != null){
				try{is.close();}catch(Exception e){}
			}
			if(urlConnection != null){
				urlConnection.disconnect();
			}
		}
	}

}
