/*
 * Keeps references to the home screen's views in public final fields: the drawer and toolbar
 * icons, the connection mode choices, the connect animations, the status texts and the ad banner.
 * Its one constructor takes 32 views positionally and stores 27 of them as given, with no null
 * checks, so the stored references never change after construction.
 */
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
 * and modePanel are accepted but not stored.
 */
public final class HomeScreenViews {

    /**
     * The constructor's first and third parameters are both DrawerLayout, and only the first is
     * kept here; passing them in the other order still compiles.
     */
    public final DrawerLayout drawerLayout;
    public final TextView titleText;
    public final View divider;
    public final ImageView menuIcon;
    public final ImageView serversIcon;
    public final ImageView modeBackIcon;
    public final ImageView exitIcon;
    public final ImageView shareIcon;
    public final ImageView modeIcon;
    public final ImageView autoModeIcon;
    public final ImageView tcpModeIcon;
    public final ImageView udpModeIcon;
    public final LinearLayout autoModeLayout;
    public final LinearLayout tcpModeLayout;
    public final LinearLayout udpModeLayout;
    public final LinearLayout bannerLayout;
    public final LottieAnimationView loadingAnimation;
    public final LottieAnimationView successAnimation;
    public final ImageView idleImage;
    public final TextView nodeText;
    public final TextView connectingHint;
    public final ImageView connectIcon;
    /**
     * adBanner holds the TPBanner view, while bannerLayout is kept as a separate LinearLayout
     * field.
     */
    public final TPBanner adBanner;
    public final View separatorView;
    public final TextView statusText;
    public final TextView progressText;
    public final TextView idleHint;

    /**
     * Many neighbouring parameters share a type, such as the run of ImageViews from serversIcon to
     * udpModeIcon. The compiler therefore cannot catch arguments given in the wrong order, and
     * callers must follow this exact order.
     */
    public HomeScreenViews(DrawerLayout drawerLayout, TextView titleText, DrawerLayout drawerRoot,
                           FrameLayout contentFrame,
                           View divider,
                           ImageView menuIcon, LinearLayout toolbarLayout, ImageView toolbarIcon,
                           ImageView serversIcon,
                           ImageView modeBackIcon, ImageView exitIcon,
                           ImageView shareIcon,
                           ImageView modeIcon, ImageView autoModeIcon,
                           ImageView tcpModeIcon,
                           ImageView udpModeIcon, LinearLayout autoModeLayout,
                           LinearLayout tcpModeLayout, LinearLayout udpModeLayout,
                           LinearLayout bannerLayout,
                           LottieAnimationView loadingAnimation,
                           LottieAnimationView successAnimation,
                           ImageView idleImage, TextView nodeText,
                           TextView connectingHint,
                           ImageView connectIcon, TPBanner adBanner,
                           LinearLayout modePanel, View separatorView,
                           TextView statusText,
                           TextView progressText, TextView idleHint) {
        // Every final field must be assigned exactly once here, so adding a field without an
        // assignment fails to compile.
        this.drawerLayout = drawerLayout;
        this.titleText = titleText;
        this.divider = divider;
        this.menuIcon = menuIcon;
        this.serversIcon = serversIcon;
        this.modeBackIcon = modeBackIcon;
        this.exitIcon = exitIcon;
        this.shareIcon = shareIcon;
        this.modeIcon = modeIcon;
        this.autoModeIcon = autoModeIcon;
        this.tcpModeIcon = tcpModeIcon;
        this.udpModeIcon = udpModeIcon;
        this.autoModeLayout = autoModeLayout;
        this.tcpModeLayout = tcpModeLayout;
        this.udpModeLayout = udpModeLayout;
        this.loadingAnimation = loadingAnimation;
        this.successAnimation = successAnimation;
        this.idleImage = idleImage;
        this.nodeText = nodeText;
        this.connectingHint = connectingHint;
        this.connectIcon = connectIcon;
        this.adBanner = adBanner;
        this.separatorView = separatorView;

        this.statusText = statusText;
        this.progressText = progressText;
        this.idleHint = idleHint;
        // The order of these assignments does not matter, since each one only stores its argument;
        // bannerLayout coming last changes nothing.
        this.bannerLayout=bannerLayout;
    }
}
