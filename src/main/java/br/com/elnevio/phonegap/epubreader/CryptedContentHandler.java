/*
 * Serves book content files to the EPUB reader by decrypting each one whole into memory with the
 * open book's AES key. getLength does the decrypting and caches the result in a field, and
 * getInputStream hands back that cached stream. So for any file, a getLength call must come before
 * its getInputStream call.
 */
package br.com.elnevio.phonegap.epubreader;

import android.content.Context;

import com.syrevan.epub.ContentListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

class CryptedContentHandler implements ContentListener {
	
	private Context context;
	private byte[] key = null;
	private InputStream currentStream;

	/** @param ctx usaremos para poder mandar o broadcast, caso o arquivo não seja encontrado */
	public CryptedContentHandler( Context ctx ) {
		this.context = ctx;
	}
	
	/**
	 * Joins the parts with exactly one slash between them: "/books/" and "/x.html" give
	 * "/books/x.html".
	 */
	private String getPath( String baseDirectory, String contentPath ) {
		
		String basePath = baseDirectory.endsWith( "/" ) ? baseDirectory.substring( 0, baseDirectory.length()-1 ) : baseDirectory;
		String cPath = contentPath.startsWith( "/" ) ? contentPath.substring( 1 ) : contentPath;
		return basePath + "/" + cPath;
	}
	
	/**
	 * Returns the decrypted byte count, read as available() of the in-memory stream, or 0 when the
	 * file is missing or decryption fails.
	 */
	public long getLength(String path, String name) {
		String p = getPath( path, name );
		File f = new File( p );
		if ( f.exists() ) {
			try {
				currentStream = readFromStream( f );
				return currentStream.available();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public boolean isExists(String path, String name) {
		String p = getPath( path, name );
		File f = new File( p );
		boolean exists = f.exists();
		// A missing file is also broadcast with the joined path.
		if ( !exists ) {
			ReaderBroadcastReceiver.sendFileNotFound(context, p);
		}
		return exists;
	}

	public long getLastModified(String path, String name) {
		long lastModified = 0;
		String p = getPath( path, name );
		File f = new File( p );
		if ( f.exists() ){
			lastModified = f.lastModified();
		}
		return lastModified;
	}

	/**
	 * Ignores its arguments and returns null until some getLength call has succeeded.
	 */
	public InputStream getInputStream( String path, String name ) {
		return currentStream;
	}

	private InputStream readFromStream(File f) throws Exception {
		FileInputStream fis = new FileInputStream(f);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		key = LivroBO.getOpenLivroKeyAES128();
		EncryptionUtils.decrypt( EncryptionUtils.Type.AES128, fis, baos, key );

		return new ByteArrayInputStream( baos.toByteArray() );
	}
	
	
}
