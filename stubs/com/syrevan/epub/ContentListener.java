/*
 * Stand-in for the book rendering library's content listener (com.syrevan.epub): the renderer is
 * not served anywhere, so this interface only carries the calls that the app's content handler
 * answers. The renderer reads every book file through it.
 */
package com.syrevan.epub;

import java.io.InputStream;

public interface ContentListener {
	long getLength(String baseDirectory, String contentPath);

	boolean isExists(String baseDirectory, String contentPath);

	long getLastModified(String baseDirectory, String contentPath);

	InputStream getInputStream(String baseDirectory, String contentPath);
}
