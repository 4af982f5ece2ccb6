package edu.evbetra.mall.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Once a page has loaded, narrows its images to the width of the WebView.
 */
public class ImageAdujstWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.loadUrl("javascript:(function(){var imgs=document.getElementsByTagName('img');"
                + "for(var i=0;i<imgs.length;i++){imgs[i].style.maxWidth='100%';imgs[i].style.height='auto';}})()");
    }
}
