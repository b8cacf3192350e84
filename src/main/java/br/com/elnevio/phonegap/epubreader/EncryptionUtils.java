/*
 * Streams data through a symmetric cipher chosen by Type, keeping one cached holder per type for
 * the cipher and key. It also offers an MD5 hex digest. Encryption wraps the input in a
 * CipherInputStream, and decryption wraps the output in a CipherOutputStream. Both then go through
 * doCopy, which closes the output so the final padded block gets written.
 */
package br.com.elnevio.phonegap.epubreader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {

	public enum Type {
		AES128, DESede, DES;
	}
	
	private static boolean isPRNGFixesApplied = false;
	private static Encrypt encryptAES128 = null;
	private static Encrypt encryptDESede = null;
	private static Encrypt encryptDES = null;
	

	public static void encrypt( Type type, InputStream is, OutputStream os, byte[] key, boolean keepInputStreamOpened ) throws Exception {
		encryptOrDecrypt(type, Cipher.ENCRYPT_MODE, is, os, key, keepInputStreamOpened);
	}

	public static void decrypt( Type type, InputStream is, OutputStream os, byte[] key ) throws Exception {
		encryptOrDecrypt(type, Cipher.DECRYPT_MODE, is, os, key, false);
	}
	
	/**
	 * A mode other than encrypt or decrypt does nothing.
	 */
	private static void encryptOrDecrypt( Type type, int mode, InputStream is, OutputStream os, byte[] key, boolean keepInputStreamOpened ) throws Exception {
		Encrypt enc = init( type, key );
		if (mode == Cipher.ENCRYPT_MODE) {
			enc.cipher.init(Cipher.ENCRYPT_MODE, enc.secretKey);
			CipherInputStream cis = new CipherInputStream(is, enc.cipher);
			doCopy(cis, os, keepInputStreamOpened );
		} else if (mode == Cipher.DECRYPT_MODE) {
			enc.cipher.init(Cipher.DECRYPT_MODE, enc.secretKey);
			CipherOutputStream cos = new CipherOutputStream(os, enc.cipher);
			doCopy(is, cos, keepInputStreamOpened );
		}
	}
	
	/**
	 * The holder for each type is reused, but its transformation, key and Cipher are set again on
	 * every call, so the key passed here always replaces the earlier one.
	 */
	private static Encrypt init( Type type, byte[] key ) throws Exception {
		applyPRNGFixes();
		
		Encrypt encrypt;
		
		switch (type) {
		case AES128:
			encrypt = ( encryptAES128 == null ) ? encryptAES128 = new Encrypt() : encryptAES128;
			encrypt.algorithm = "AES/ECB/PKCS5Padding";
			encrypt.keyType = "AES";
			encrypt.keySize = 128;
			break;

		case DESede:
			encrypt = ( encryptDESede == null ) ? encryptDESede = new Encrypt() : encryptDESede;
			encrypt.algorithm = "DESede/ECB/PKCS5Padding";
			encrypt.keyType = "DESede";
			encrypt.keySize = 168;
			break;
			
		case DES:
		default:
			encrypt = ( encryptDES == null ) ? encryptDES = new Encrypt() : encryptDES;
			encrypt.algorithm = "DES";
			encrypt.keyType = "DES";
			encrypt.keySize = 56;
			break;
		}

		encrypt.secretKey = new SecretKeySpec( key, encrypt.keyType );
		encrypt.cipher = Cipher.getInstance( encrypt.algorithm );
		
		return encrypt;
	}


	/**
	 * The flag makes the PRNG setup run only on the first call in the process.
	 */
	private static void applyPRNGFixes() {
		if ( !isPRNGFixesApplied ) {
			PRNGFixes.apply();
			isPRNGFixesApplied = true;
		}
	}

	/**
	 * keepInputStreamOpened lets a caller that reads several entries from one stream go on reading
	 * after this copy, as unzipEncrypted does with a ZipInputStream.
	 */
	private static void doCopy(InputStream is, OutputStream os, boolean keepInputStreamOpened) throws IOException {
		byte[] bytes = new byte[1024];
		int numBytes;
		try {
			while ((numBytes = is.read(bytes)) != -1) {
				os.write(bytes, 0, numBytes);
			}
			os.flush();
		} finally {
			// Closing a CipherOutputStream is what runs the final cipher step, so decrypted output
			// is only complete after this close.
			os.close();
			if ( !keepInputStreamOpened ) {
				is.close();
			}
		}
	}

	/**
	 * Drops the cached holder for this type, so the next init builds a new one.
	 */
	public static void destroyKey( Type type ) {
		switch ( type ) {
		case AES128:
			encryptAES128 = null;
			break;

		case DESede:
			encryptDESede = null;
			break;
			
		case DES:
		default:
			encryptDES = null;
			break;
		}
	}
	
	public static void destroyAllKeys() {
		destroyKey( Type.AES128 );
		destroyKey( Type.DESede );
		destroyKey( Type.DES );
	}
	
	
	
	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * characters, or an empty string if MD5 is unavailable.
	 */
	public static final String md5(final String s) {
		applyPRNGFixes();
		
		String str = "";
		try {
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String hex = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads single digits: byte 0x0A gives "a", which is stored as "0a".
				while (hex.length() < 2)
					hex = "0" + hex;
				hexString.append(hex);
			}
			str = hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;

	}
	

	private static class Encrypt {
		public Cipher cipher;
		public SecretKey secretKey;
		public String keyType;
		public int keySize;
		public String algorithm;
	}
	
}
