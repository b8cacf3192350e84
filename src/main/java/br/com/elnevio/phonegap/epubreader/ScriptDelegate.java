/*
 * Supplies JavaScript for the epub library to run in a chapter; only chapter 0 gets code, which
 * fits its first image to the page height and vertically centers its first div inside the body.
 */
package br.com.elnevio.phonegap.epubreader;

import com.syrevan.epub.ScriptListener;

public class ScriptDelegate implements ScriptListener {

	public String getScriptForChapter(int chapterIndex) {
		String script = "";
		if(chapterIndex == 0){
			script += "console.log( 'getScriptForChapter' );";
			script += "var imgElement = document.getElementsByTagName( 'img' )[0];";
			script += "var imgStyle = imgElement.style;";
			
			script += "imgStyle.maxHeight = '100%';";
			script += "imgStyle.height = 'auto';";
			
			script += "var div = document.getElementsByTagName( 'div' )[0];";
			script += "var divStyle = div.style;";
			script += "var body = document.getElementsByTagName( 'body' )[0];";
			script += "var bodyStyle = body.style;";
			// The top margin is half the leftover body height, e.g. a body of 800px and a div of
			// 500px give (800 - 500) / 2 = 150px.
			script += "divStyle.marginTop = ((body.clientHeight - div.offsetHeight) / 2) + 'px';";
		}
		return script;
	}

}
