/*
 * Builds a UMWeb share card (link, title, description and thumbnail) from a ShareContent and hands
 * it to the share SDK's ShareAction. It either opens a panel limited to four platforms or shares
 * straight to one platform. Both paths use buildWeb, so the thumbnail is chosen the same way, and
 * results arrive through the caller's UMShareListener.
 */
package edu.evbetra.library.utils;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 网页分享（微信、朋友圈、QQ、QQ 空间）。
 */
public class ShareUtils {

    /**
     * 分享内容：网页地址、标题、描述和缩略图。缩略图为网络图片地址或图片资源，都没有时用 iconRes。
     */
    public static class ShareContent {
        /**
         * Link the card opens; it is given to UMWeb unchanged.
         */
        public String url;
        public String imageUrl;
        /**
         * 0, the value left by the URL constructor, means there is no resource thumbnail.
         */
        @DrawableRes
        public int imageRes;
        public String title;
        public String description;
        /**
         * Fallback thumbnail, used when imageUrl is empty and imageRes is 0.
         */
        @DrawableRes
        public int iconRes;

        /**
         * Leaves imageRes at 0, so the thumbnail is imageUrl, or iconRes if that URL is null or
         * empty.
         */
        public ShareContent(String url, String imageUrl, String title, String description, @DrawableRes int iconRes) {
            this.url = url;
            this.imageUrl = imageUrl;
            this.title = title;
            this.description = description;
            this.iconRes = iconRes;
        }

        /**
         * Leaves imageUrl null, so imageRes is used unless it is 0, in which case iconRes is used.
         */
        public ShareContent(String url, @DrawableRes int imageRes, String title, String description, @DrawableRes int iconRes) {
            this.url = url;
            this.imageRes = imageRes;
            this.title = title;
            this.description = description;
            this.iconRes = iconRes;
        }
    }

    /**
     * 打开分享面板，由用户选择平台。
     */
    public static void openSharePanel(Activity activity, ShareContent content, UMShareListener listener) {
        // open() shows the panel. The share and the listener callbacks happen only after the user
        // picks a platform.
        new ShareAction(activity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withMedia(buildWeb(activity, content))
                .setCallback(listener)
                .open();
    }

    /**
     * 直接分享到指定平台。
     */
    public static void shareToPlatform(Activity activity, ShareContent content, SHARE_MEDIA platform, UMShareListener listener) {
        // share() skips the panel and shares immediately to the given platform.
        new ShareAction(activity)
                .setPlatform(platform)
                .withMedia(buildWeb(activity, content))
                .setCallback(listener)
                .share();
    }

    private static UMWeb buildWeb(Activity activity, ShareContent content) {
        UMWeb web = new UMWeb(content.url);
        web.setTitle(content.title);
        web.setDescription(content.description);
        UMImage thumb;
        // Thumbnail priority is a non-empty imageUrl, then a non-zero imageRes, then iconRes.
        // Example: imageUrl "" with imageRes 0 gives iconRes.
        if (!TextUtils.isEmpty(content.imageUrl)) {
            thumb = new UMImage(activity, content.imageUrl);
        } else {
            thumb = new UMImage(activity, content.imageRes != 0 ? content.imageRes : content.iconRes);
        }
        web.setThumb(thumb);
        return web;
    }
}
