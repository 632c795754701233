// Stand-in for the maker's unpublished web library class CreditActivity: a plain WebView screen for
// the points mall page (extras "url", "navColor", "titleColor"), with a title bar holding back and
// share buttons; share and login requests go to the static creditListener.
package com.iflytek.guardstationlib.webview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CreditActivity extends Activity {

    public static CreditListener creditListener;
    public static boolean showShareButton;

    private WebView webView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        int navColor = parseColor(getIntent().getStringExtra("navColor"), Color.DKGRAY);
        int titleColor = parseColor(getIntent().getStringExtra("titleColor"), Color.WHITE);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(navColor);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        titleView = new TextView(this);
        titleView.setTextColor(titleColor);
        titleView.setTextSize(18);
        Button share = new Button(this);
        share.setText("分享");
        share.setVisibility(showShareButton ? View.VISIBLE : View.GONE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (creditListener != null) {
                    creditListener.onShareClick(webView, webView.getUrl(), "", String.valueOf(webView.getTitle()), "");
                }
            }
        });
        bar.addView(back);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(share);
        root.addView(bar);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // the mall asks the app for its login through a "login" link
                if (link != null && link.contains("login") && creditListener != null) {
                    creditListener.onLoginClick(view, link);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                titleView.setText(view.getTitle());
            }
        });
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private static int parseColor(String color, int defColor) {
        try {
            return color == null ? defColor : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defColor;
        }
    }

    public interface CreditListener {

        void onShareClick(WebView webView, String shareUrl, String shareThumbnail, String shareTitle, String shareSubtitle);

        void onLoginClick(WebView webView, String currentUrl);
    }
}
