/*
 * Extends the reader library's Highlight with realceId, which links it to the app's own highlight
 * record. from returns the object itself if it is already a NewHighlight, with no copy. Otherwise
 * it copies every field except code, setting code to -1 and realceId to 0.
 */
package br.com.elnevio.phonegap.epubreader;

import com.syrevan.epub.Highlight;

public class NewHighlight extends Highlight {
    
    private long realceId = 0;

    public long getRealceId() {
        return realceId;
    }

    public void setRealceId(long realceId) {
        this.realceId = realceId;
    }

    public static NewHighlight from(Highlight h) {
	NewHighlight nh = null;
	if (h instanceof NewHighlight) {
	    MeuLog.log("NewHighlight from, nh.code = h.code = "+h.code);
	    nh = (NewHighlight) h;
	} else {
	    nh = new NewHighlight();
	    nh.realceId = 0;
	    nh.code = -1;
	    nh.bookCode = h.bookCode;
	    nh.chapterIndex = h.chapterIndex;
	    nh.color = h.color;
	    nh.datetime = h.datetime;
	    nh.endIndex = h.endIndex;
	    nh.endOffset = h.endOffset;
	    nh.forSearch = h.forSearch;
	    nh.isNote = h.isNote;
	    nh.isOpen = h.isOpen;
	    nh.left = h.left;
	    nh.note = h.note;
	    nh.pagePositionInBook = h.pagePositionInBook;
	    nh.pagePositionInChapter = h.pagePositionInChapter;
	    nh.startIndex = h.startIndex;
	    nh.startOffset = h.startOffset;
	    nh.style = h.style;
	    nh.text = h.text;
	    nh.top = h.top;
	}
	return nh;
    }

}
