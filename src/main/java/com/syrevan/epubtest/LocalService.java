package com.syrevan.epubtest;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;

import br.com.elnevio.phonegap.epubreader.MeuLog;
import br.com.elnevio.phonegap.epubreader.bean.Livro;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Bound service that keeps the book records for the reader's screens. */
public class LocalService extends Service {

	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public LocalService getService() {
			return LocalService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** Adds the book's record, or finds the one it has, and returns its code. */
	public int prepareBook(Livro livro) {
		SkyDatabase skyDatabase = SkyDatabase.getInstance(this);
		int bookCode = skyDatabase.getBookCode(livro);
		if (bookCode == -1) {
			bookCode = skyDatabase.insertBook(livro);
		}
		return bookCode;
	}

	public void reloadBookInformations() {
		SkyApplication.getInstance(this).bis = SkyDatabase.getInstance(this).fetchBookInformations();
	}

	/** @return the image at src, or null when it can't be fetched */
	public static Bitmap getBitmapFromURL(String src) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(src).openConnection();
			InputStream input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			return bitmap;
		} catch (Exception e) {
			MeuLog.erro(e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
