/*
 * Turns HTML into Spanned text for a TextView. On API 24 and later it calls the fromHtml overload
 * with legacy mode; on older versions it calls the older overload. The richer overload first scans
 * the img tags with regexes to build a map from src to size. It then wraps the caller's
 * ImageGetter so that each image request also receives that tag's width and height. formatHtml,
 * parseHtml and toRichText all go to the same one-argument conversion.
 */
package edu.evbetra.library.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把 html 文本转成可以显示在 TextView 上的富文本。
 */
public class HtmlUtils {

    /**
     * Matches one whole img tag, from "<img" up to the first ">", ignoring case. The \b keeps tag
     * names such as imgx out.
     */
    private static final Pattern IMG_TAG = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE);

    /**
     * 加载 html 中的图片。与 Html.ImageGetter 不同，还会给出 img 标签的 width、height 属性（没有时为 null）。
     */
    public interface ImageGetter {
        Drawable getDrawable(String source, String width, String height);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // Legacy mode on newer systems keeps block spacing the same as the pre-24 call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html, final ImageGetter imageGetter, Html.TagHandler tagHandler) {
        // Sizes are read before parsing because Html.ImageGetter receives only the src value. When
        // two img tags share a src, the later tag's sizes replace the earlier ones.
        final Map<String, String[]> sizes = readImageSizes(html);
        // When no ImageGetter is given, no wrapper is built and null is passed to the framework.
        Html.ImageGetter getter = imageGetter == null ? null : new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // A src missing from the map passes null for both width and height.
                String[] size = sizes.get(source);
                return imageGetter.getDrawable(source, size == null ? null : size[0], size == null ? null : size[1]);
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, getter, tagHandler);
        }
        return Html.fromHtml(html, getter, tagHandler);
    }

    /**
     * 格式化后的字符串资源（含 html 标记）转为富文本。
     */
    public static Spanned formatHtml(String html) {
        return fromHtml(html);
    }

    public static Spanned parseHtml(String html) {
        return fromHtml(html);
    }

    public static Spanned toRichText(String html) {
        return fromHtml(html);
    }

    /**
     * 每个图片地址对应的 {width, height}，取自 img 标签的 width、height 属性（去掉 px）。
     */
    private static Map<String, String[]> readImageSizes(String html) {
        Map<String, String[]> sizes = new HashMap<>();
        Matcher matcher = IMG_TAG.matcher(html);
        while (matcher.find()) {
            String tag = matcher.group();
            String src = readAttribute(tag, "src");
            if (src != null) {
                // Width or height can be null on its own when the tag lacks that attribute.
                sizes.put(src, new String[]{readAttribute(tag, "width"), readAttribute(tag, "height")});
            }
        }
        return sizes;
    }

    private static String readAttribute(String tag, String name) {
        // The value can be double-quoted (group 2), single-quoted (group 3) or bare up to
        // whitespace or '>' (group 4). The pattern is compiled on every call from the attribute
        // name.
        Matcher matcher = Pattern.compile("\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
                Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!matcher.find()) {
            return null;
        }
        String value = matcher.group(2) != null ? matcher.group(2)
                : matcher.group(3) != null ? matcher.group(3) : matcher.group(4);
        value = value.trim();
        // Only width and height lose a trailing px, matched in any case: width="120PX" gives
        // "120". src is returned as written apart from trimming, and other units such as % are
        // left as they are.
        if (!"src".equals(name) && value.toLowerCase().endsWith("px")) {
            value = value.substring(0, value.length() - 2).trim();
        }
        return value;
    }
}
