/*
 * Stand-in for the book rendering library's script listener (com.syrevan.epub): the renderer asks
 * it for each chapter's script. The stand-in keeps the script and runs no JavaScript.
 */
package com.syrevan.epub;

public interface ScriptListener {
	String getScriptForChapter(int chapterIndex);
}
