/*
 * Shows the membership screen. onCreate inflates its layout and gathers its views into one
 * WebBannerViews holder. It makes the close icon and the action text finish the screen and fills
 * the web view with the terms from a string resource.
 */
package com.draterex.chestnutvpn.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draterex.chestnutvpn.R;
import com.tradplus.ads.open.banner.TPBanner;

import app.events.ActivityFinishClickListener;
import app.ui.views.WebBannerViews;

/**
 * Membership screen: the plan text, the terms in a web view and a banner slot.
 */
public class MemberActivity extends Activity {

    /**
     * Set in onCreate and null until then, so nothing may read it earlier.
     */
    public WebBannerViews binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        // The constructor takes the views by position, so this order must match the WebBannerViews
        // parameters; an id missing from activity_member gives a null view.
        binding = new WebBannerViews(
                (LinearLayout) findViewById(R.id.member_container),
                (LinearLayout) findViewById(R.id.member_inner),
                (LinearLayout) findViewById(R.id.member_outer),
                (TPBanner) findViewById(R.id.member_banner),
                (FrameLayout) findViewById(R.id.member_banner_frame),
                (ImageView) findViewById(R.id.member_top_icon),
                (ImageView) findViewById(R.id.member_bottom_icon),
                (ImageView) findViewById(R.id.member_close),
                (View) findViewById(R.id.member_divider),
                (LinearLayout) findViewById(R.id.member_buttons),
                (TextView) findViewById(R.id.member_title),
                (TextView) findViewById(R.id.member_description),
                (TextView) findViewById(R.id.member_price),
                (TextView) findViewById(R.id.member_action),
                (TextView) findViewById(R.id.member_footnote),
                (WebView) findViewById(R.id.member_web));

        // Both controls get the same kind of listener, so tapping either one behaves the same.
        binding.closeIcon.setOnClickListener(new ActivityFinishClickListener(this));
        binding.actionText.setOnClickListener(new ActivityFinishClickListener(this));
        // The terms come from a string resource, so they follow the app's locale.
        binding.webView.loadData(getString(R.string.member_terms_html), "text/html", "utf-8");
    }
}
