/*
 * Holds the views of a banner screen in public final fields that the constructor sets once. The
 * screen combines a TPBanner ad view, three icons, five texts and a WebView.
 */
package app.ui.views;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tradplus.ads.open.banner.TPBanner;

public final class WebBannerViews {

    @NonNull
    public final LinearLayout containerLayout;
    @NonNull
    public final TPBanner adBanner;
    @NonNull
    public final ImageView topIcon;
    @NonNull
    public final ImageView bottomIcon;
    @NonNull
    public final ImageView closeIcon;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView descriptionText;
    @NonNull
    public final TextView priceText;
    @NonNull
    public final TextView actionText;
    @NonNull
    public final TextView footnoteText;
    @NonNull
    public final WebView webView;

   /**
    * Takes 16 views positionally and keeps 11; innerLayout, outerLayout, bannerFrame, dividerView
    * and buttonLayout are accepted but not stored. Five TextViews and three ImageViews sit side by
    * side in the parameter list, so swapping two of them compiles without warning.
    */
   public WebBannerViews(@NonNull LinearLayout containerLayout,
                  @NonNull LinearLayout innerLayout, @NonNull LinearLayout outerLayout,
                  @NonNull TPBanner adBanner, @NonNull FrameLayout bannerFrame,
                  @NonNull ImageView topIcon, @NonNull ImageView bottomIcon,
                          @NonNull ImageView closeIcon,
                   @NonNull View dividerView, @NonNull LinearLayout buttonLayout,
                          @NonNull TextView titleText,
                   @NonNull TextView descriptionText,
                   @NonNull TextView priceText, @NonNull TextView actionText,
                   @NonNull TextView footnoteText, @NonNull WebView webView) {
        this.containerLayout = containerLayout;
        this.adBanner = adBanner;
        this.topIcon = topIcon;
        this.bottomIcon = bottomIcon;
        this.closeIcon = closeIcon;
        this.titleText = titleText;
        this.descriptionText = descriptionText;
        this.priceText = priceText;
        this.actionText = actionText;
        this.footnoteText = footnoteText;
        this.webView = webView;
    }
}
