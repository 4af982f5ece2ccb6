package edu.evbetra.parents.utils;

import android.text.TextUtils;

/**
 * Builds an HTML page step by step for a WebView. The page is meant to be loaded with the base URL
 * file:///android_asset/formula/, against which the head assets (MathJax) resolve.
 */
public class HtmlBuilder {

    private final StringBuilder html = new StringBuilder();

    public HtmlBuilder beginHtml() {
        html.append("<!DOCTYPE HTML><html><head>");
        return this;
    }

    public HtmlBuilder charset(String charset) {
        html.append("<meta charset=\"").append(charset).append("\" />");
        return this;
    }

    /**
     * The viewport and the MathJax script that the app's other formula pages use.
     */
    public HtmlBuilder appendHeadAssets() {
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\" />");
        html.append("<script type=\"text/javascript\" async src=\"mathjax/MathJax.js?config=MML_CHTML\"></script>");
        return this;
    }

    public HtmlBuilder endHead() {
        html.append("</head>");
        return this;
    }

    public HtmlBuilder beginBody() {
        html.append("<body>");
        return this;
    }

    public HtmlBuilder openTag(String tag) {
        html.append('<').append(tag).append('>');
        return this;
    }

    public HtmlBuilder openTagWithClass(String tag, String cssClass) {
        html.append('<').append(tag).append(" class=\"").append(cssClass).append("\">");
        return this;
    }

    public HtmlBuilder closeTag(String tag) {
        html.append("</").append(tag).append('>');
        return this;
    }

    /**
     * One whole element holding {@code content}; a null class is left out.
     */
    public HtmlBuilder appendElement(String tag, String content, String cssClass) {
        return appendStyledElement(tag, content, cssClass, null);
    }

    /**
     * One whole element holding {@code content}, with a class and an inline style; either may be
     * null and is then left out.
     */
    public HtmlBuilder appendStyledElement(String tag, String content, String cssClass, String style) {
        html.append('<').append(tag);
        if (!TextUtils.isEmpty(cssClass)) {
            html.append(" class=\"").append(cssClass).append('"');
        }
        if (!TextUtils.isEmpty(style)) {
            html.append(" style=\"").append(style).append('"');
        }
        html.append('>');
        if (content != null) {
            html.append(content);
        }
        html.append("</").append(tag).append('>');
        return this;
    }

    public HtmlBuilder endHtml() {
        html.append("</body></html>");
        return this;
    }

    public String build() {
        return html.toString();
    }
}
