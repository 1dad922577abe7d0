package com.weldemex.kuozhi.v3.util.html;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

/**
 * Html.fromHtml drops hr and tr; each hr and the end of each table row become a line break.
 */
public class EduTagHandler implements Html.TagHandler {
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening && "hr".equalsIgnoreCase(tag) || !opening && "tr".equalsIgnoreCase(tag)) {
            output.append('\n');
        }
    }
}
