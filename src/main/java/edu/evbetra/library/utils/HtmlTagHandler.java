/*
 * Gives Html.fromHtml handling for the table and list tags it passes on to a TagHandler. Block
 * tags start a new line, cells are separated by two spaces, and each li becomes a BulletSpan. Each
 * list item is tracked by a zero-width ListItem mark that is placed when the tag opens and
 * replaced by the bullet when it closes.
 */
package edu.evbetra.library.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;

import org.xml.sax.XMLReader;

/**
 * 处理 android.text.Html 不认识的标签：表格按行换行、单元格之间空开，列表项加圆点。
 */
public class HtmlTagHandler implements Html.TagHandler {

    /**
     * Gap between bullet and text: 6 dp converted to pixels once at construction, so density 2.0
     * gives 12 px.
     */
    private final int bulletGap;

    public HtmlTagHandler(Context context) {
        bulletGap = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Tag names are compared in lowercase, so TR and tr are handled alike.
        String name = tag.toLowerCase();
        if ("table".equals(name) || "tr".equals(name) || "ul".equals(name) || "ol".equals(name)) {
            // Opening and closing tags both add a newline, but only when the text does not already
            // end with one, so nested tables or lists do not stack blank lines.
            if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                output.append('\n');
            }
        } else if ("td".equals(name) || "th".equals(name)) {
            if (!opening) {
                // Only closing cell tags add the separator, so a row "<td>a</td><td>b</td>"
                // renders as "a  b  ".
                output.append("  ");
            }
        } else if ("li".equals(name)) {
            if (opening) {
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append('\n');
                }
                // SPAN_MARK_MARK keeps the empty mark at the item's start while the item's text is
                // appended after it.
                output.setSpan(new ListItem(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            } else {
                // The last mark returned is taken as the item being closed. It is removed, and the
                // range from its start through the appended newline gets the bullet. A closing li
                // with no mark changes nothing.
                ListItem[] marks = output.getSpans(0, output.length(), ListItem.class);
                if (marks.length > 0) {
                    ListItem mark = marks[marks.length - 1];
                    int start = output.getSpanStart(mark);
                    output.removeSpan(mark);
                    output.append('\n');
                    output.setSpan(new BulletSpan(bulletGap), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * 标记一个列表项的开始位置。
     */
    private static class ListItem {
    }
}
