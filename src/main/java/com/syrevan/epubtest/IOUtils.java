package com.syrevan.epubtest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

	/** Copies everything from in to out, then closes out; in stays open for its owner. */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		long total = 0;
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
			}
			out.flush();
		} finally {
			out.close();
		}
		return total;
	}
}
