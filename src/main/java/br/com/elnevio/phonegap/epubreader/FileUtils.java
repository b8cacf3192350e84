/*
 * Builds the on-device paths for encrypted books and their unpacked folders, all under a per-app
 * folder on external storage whose name is hashed from the package name. It also unpacks a zip
 * stream, encrypting each entry with AES as it goes. Beyond that, it hashes strings to MD5 hex and
 * deletes files or whole folder trees.
 */
package br.com.elnevio.phonegap.epubreader;

import android.content.Context;
import android.os.Environment;

import br.com.elnevio.phonegap.epubreader.bean.Livro;

import com.syrevan.epub.ContentListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

	private static final String FOLDER_ENCRYPTED_FILES =  Environment.getExternalStorageDirectory().getAbsolutePath();
	private static final String FILE_EXTENSION = ".encepub";
	
	/**
	 * All sample books share one name, temp.encepub. Other books are named from the MD5 of
	 * produtoId followed by chaveHexa: produtoId 42 and chaveHexa "AB" hash the string "42AB".
	 */
	public static String getEncryptedFilePath( Livro livro ) {
		String path;
		if ( livro.isAmostra() ) {
			path = getUnzippedFolderDirectory() + "temp" + FILE_EXTENSION;
		} else {
			String str = "" + livro.getProdutoId() + livro.getChaveHexa();
			MeuLog.log( "getEncryptedFilePath, produtoId = " + livro.getProdutoId() );
			path = getUnzippedFolderDirectory() + EncryptionUtils.md5( str ) + FILE_EXTENSION;
			MeuLog.log( "getEncryptedFilePath, path = " + path );
		}
		return path;
	}
	
	public static String getFileNameFromPath( String localFilePath ) {
		return new File( localFilePath ).getName();
	}
	
	/**
	 * Ends with a slash so callers can append a name. If the package name is still null, toMD5
	 * falls back to "android" for that segment.
	 */
	public static String getUnzippedFolderDirectory()
	    {
	        return FOLDER_ENCRYPTED_FILES
	                + "/" + toMD5( EpubReaderPlugin.getPackageName() )
	                + "/" + toMD5( "zallafen" )
	                + "/";
	    }
	 
	 /**
	  * Hashes the UTF-8 bytes into lowercase hex. On any exception, including a null src, the
	  * result is "android".
	  */
	 public static String toMD5( String src ) {
	        String result = "android";
	        try {
	            byte[] bytesOfMessage = src.getBytes( "UTF-8" );
	 
	            MessageDigest md = MessageDigest.getInstance( "MD5" );
	            byte[] digest = md.digest(bytesOfMessage);
	 
	            StringBuffer sb = new StringBuffer();
	            for ( byte b : digest ) {
	                sb.append( String.format( "%02x", b & 0xff ) );
	            }
	 
	            result = sb.toString();
	 
	        } catch ( Exception e ) {
	        }
	 
	        return result;
	    }
	 
	 /**
	  * Strips the last extension, so "abc.encepub" gives a folder "abc" beside the file. A name
	  * with no dot gives index -1, and substring then throws.
	  */
	 public static String getUnzippedBookFolder(File f) {
			String filename = f.getName();
			int index = filename.lastIndexOf( "." );
			String folderName = filename.substring( 0, index );

			MeuLog.log( "getUnzippedBookFolder, folderName = "	+ folderName );
			return getUnzippedFolderDirectory() + folderName;
		}

	 public static String getUnzippedBookFolder(Livro livro) {
			return getUnzippedBookFolder( new File( FileUtils.getEncryptedFilePath( livro ) ) );
		}

	 public static ContentListener getNewContentListener( Context ctx ) {
			return new CryptedContentHandler( ctx );
		}

	 public static void unzipEncrypted( InputStream inputStream, String targetDirectory, byte[] encryptionKey ) throws Exception {
			// mkdir only creates the last level, so the parent folders must already exist.
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
			File dir = new File(targetDirectory);
			if (!dir.exists()) {
				dir.mkdir();
			}
			ZipEntry ze = null;
			while ((ze = zis.getNextEntry()) != null) {
				// An entry such as "../x" resolves outside the target and is skipped by the check
				// below.
				File file = new File(targetDirectory, ze.getName());
				// ignora entradas que escapariam da pasta de destino
				if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					continue;
				}
				if (ze.isDirectory()) {
					createDir(file);
					continue;
				}
				if (!file.getParentFile().exists()) {
					createDir(file.getParentFile());
				}
				int size;
				byte[] buffer = new byte[2048];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				MeuLog.log( "encrypting file : " + ze.getName() );
				// Passing true keeps zis open, since closing it would end the loop; the cipher
				// stream reads only up to the end of the current entry.
				EncryptionUtils.encrypt(EncryptionUtils.Type.AES128, zis, baos,
						encryptionKey, true);
				ByteArrayInputStream bais = new ByteArrayInputStream(
						baos.toByteArray());

				FileOutputStream fos = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos,
						buffer.length);
				while ((size = bais.read(buffer, 0, buffer.length)) != -1) {
					bos.write(buffer, 0, size);
				}
				bos.flush();
				bos.close();
				bais.close();
			}
			zis.close();
			MeuLog.log( "unzip done!" );
		}

	 private static void createDir(File dir) {
			if (!dir.exists()) {
				MeuLog.log( "Creating : " + dir.getAbsolutePath() );
				// A folder that cannot be created aborts the whole unzip with a RuntimeException.
				if (!dir.mkdirs()) {
					throw new RuntimeException("Can not create dir " + dir);
				} else {
					try {
						// para o Android não indexar a pasta
						File noMedia = new File(dir, ".nomedia");
						noMedia.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
	 
	 /** Deleta arquivo ou pasta do file system do aparelho */
	 public static void delete(final File file) {
			// Children are deleted first, since File.delete fails on a non-empty folder. listFiles
			// can return null, for example on an I/O error.
			if (file.exists()) {
				if (file.isDirectory()) {
					File[] fList = file.listFiles();
					if (fList != null) {
						for (File f : fList) {
							delete(f);
						}
					}
				}
				file.delete();
			}
		}
	
}
