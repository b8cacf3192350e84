package com.syrevan.epubtest;

import android.content.Context;

import br.com.elnevio.phonegap.epubreader.EpubReaderPlugin;
import br.com.elnevio.phonegap.epubreader.FileUtils;

import java.io.File;

public class SkyUtility {

	private Context context;

	public SkyUtility(Context context) {
		this.context = context;
	}

	/** Prepares the folder that the reader opens the books from. */
	public void makeSetup() {
		// the folder's name is made from the package name, which is unset when the plugin has not run yet
		EpubReaderPlugin.setPackageName(context);
		new File(FileUtils.getUnzippedFolderDirectory()).mkdirs();
	}
}
