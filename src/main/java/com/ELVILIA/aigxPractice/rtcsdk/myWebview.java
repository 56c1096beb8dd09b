package com.ELVILIA.aigxPractice.rtcsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView that the auto live layouts inflate as mywebView.
 */
public class myWebview extends WebView {

    public myWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
