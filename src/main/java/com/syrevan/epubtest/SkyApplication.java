package com.syrevan.epubtest;

import android.app.Application;
import android.content.Context;

import com.syrevan.epub.BookInformation;
import com.syrevan.epub.Setting;

import java.util.ArrayList;

/** The app's one Application: the reader's setting and the list of books live here. */
public class SkyApplication extends Application {

	public Setting setting = new Setting();
	public ArrayList<BookInformation> bis = new ArrayList<BookInformation>();

	public static SkyApplication getInstance(Context context) {
		return (SkyApplication) context.getApplicationContext();
	}
}
