package app.ui.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.tradplus.ads.open.banner.TPBanner;

/**
 * Keeps only some of the constructor's views; drawerRoot, contentFrame, toolbarLayout, toolbarIcon
 * and linearLayout are accepted but not stored.
 */
public final class HomeScreenViews {

    public final DrawerLayout drawerLayout;
    public final TextView titleText;
    public final View divider;
    public final ImageView menuIcon;
    public final ImageView searchIcon;
    public final ImageView backIcon;
    public final ImageView closeIcon;
    public final ImageView shareIcon;
    public final ImageView settingsIcon;
    public final ImageView infoIcon;
    public final ImageView helpIcon;
    public final ImageView noticeIcon;
    public final LinearLayout headerLayout;
    public final LinearLayout contentLayout;
    public final LinearLayout footerLayout;
    public final LinearLayout bannerLayout;
    public final LottieAnimationView loadingAnimation;
    public final LottieAnimationView successAnimation;
    public final ImageView avatarImage;
    public final TextView subtitleText;
    public final TextView captionText;
    public final ImageView logoImage;
    public final TPBanner adBanner;
    public final View separatorView;
    public final TextView labelText;
    public final TextView valueText;
    public final TextView hintText;

    /**
     * Arguments are positional and many share a type, so swapping two ImageView or TextView
     * arguments compiles yet binds the wrong view. drawerLayout and drawerRoot are separate
     * parameters, and only drawerLayout is kept.
     */
    public HomeScreenViews(DrawerLayout drawerLayout, TextView titleText, DrawerLayout drawerRoot,
                           FrameLayout contentFrame,
                           View divider,
                           ImageView menuIcon, LinearLayout toolbarLayout, ImageView toolbarIcon,
                           ImageView searchIcon,
                           ImageView backIcon, ImageView closeIcon,
                           ImageView shareIcon,
                           ImageView settingsIcon, ImageView infoIcon,
                           ImageView helpIcon,
                           ImageView noticeIcon, LinearLayout headerLayout,
                           LinearLayout contentLayout, LinearLayout footerLayout,
                           LinearLayout bannerLayout,
                           LottieAnimationView loadingAnimation,
                           LottieAnimationView successAnimation,
                           ImageView avatarImage, TextView subtitleText,
                           TextView captionText,
                           ImageView logoImage, TPBanner adBanner,
                           LinearLayout linearLayout, View separatorView,
                           TextView labelText,
                           TextView valueText, TextView hintText) {
        // Every kept field is final and set exactly once here; the order of assignments does not
        // matter.
        this.drawerLayout = drawerLayout;
        this.titleText = titleText;
        this.divider = divider;
        this.menuIcon = menuIcon;
        this.searchIcon = searchIcon;
        this.backIcon = backIcon;
        this.closeIcon = closeIcon;
        this.shareIcon = shareIcon;
        this.settingsIcon = settingsIcon;
        this.infoIcon = infoIcon;
        this.helpIcon = helpIcon;
        this.noticeIcon = noticeIcon;
        this.headerLayout = headerLayout;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.loadingAnimation = loadingAnimation;
        this.successAnimation = successAnimation;
        this.avatarImage = avatarImage;
        this.subtitleText = subtitleText;
        this.captionText = captionText;
        this.logoImage = logoImage;
        this.adBanner = adBanner;
        this.separatorView = separatorView;

        this.labelText = labelText;
        this.valueText = valueText;
        this.hintText = hintText;
        // bannerLayout is set last, apart from the other layouts, but it still comes from its own
        // parameter.
        this.bannerLayout=bannerLayout;
    }
}
