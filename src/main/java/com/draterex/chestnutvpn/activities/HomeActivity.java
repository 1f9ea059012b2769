package com.draterex.chestnutvpn.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Lifecycle;

import com.airbnb.lottie.LottieAnimationView;
import com.draterex.chestnutvpn.MyApplication;
import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.api.JniManager;
import com.draterex.chestnutvpn.pojo.BannerAdPojo;
import com.draterex.chestnutvpn.pojo.Constant;
import com.draterex.chestnutvpn.pojo.FileName;
import com.draterex.chestnutvpn.pojo.InterstitialAdPojo;
import com.draterex.chestnutvpn.pojo.NodePojo;
import com.draterex.chestnutvpn.service.core.ChestNutService;
import com.draterex.chestnutvpn.ui.MenuPopupWindow;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tradplus.ads.open.banner.TPBanner;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.analytics.NodeSelectContract;
import app.events.BannerConfigCallback;
import app.events.ConnectErrorReporter;
import app.events.DismissHandler;
import app.events.HomeBannerAdListener;
import app.events.HomeClickAction;
import app.events.HomeConnectClickListener;
import app.events.HomeLaunchTask;
import app.events.HomeRepeatTouchListener;
import app.events.HomeResultCallback;
import app.events.HomeUpdateTask;
import app.ui.ConfirmDialogs;
import app.ui.ExitDialogs;
import app.ui.views.HomeScreenViews;
import app.ui.views.ModeLayoutPair;
import app.util.AppPrefs;
import app.util.AppUtil;
import app.util.NetInfo;
import app.util.RequestSigner;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import vpn.start.VpnStarter;

/**
 * The home screen: the connect button with its connecting progress, the chosen node, the server
 * type choices, the menu and the banner. It connects through VpnStarter and follows the service's
 * state and byte counts.
 */
public class HomeActivity extends AppCompatActivity implements ChestNutService.StatusListener {

    /**
     * Set in onCreate and cleared in onDestroy only while it is still this activity. A newer
     * screen created before the old one is destroyed keeps its reference.
     */
    public static HomeActivity instance;

    /**
     * The node of the current or last connection.
     */
    public static NodePojo currentNode;
    /**
     * The node shown as chosen: the fastest of the last speed round, or the one picked in the list.
     */
    public static NodePojo selectedNode;
    /**
     * Server types: 0 all, 1 TCP, 2 UDP; the proc type of the node to pick follows it.
     */
    public static int serverType = 0;
    /**
     * Set together with serverType in switchServerType; both hold 0, 1 or 2.
     */
    public static int selectedProcType = 0;
    /**
     * The proc type of the node being connected, captured when each attempt starts.
     */
    public static int connectType;
    /**
     * The tunnel state the service reports (NOPROCESS, WAIT, AUTH, ..., CONNECTED).
     */
    public static String connectionState = "NOPROCESS";
    /**
     * The country of the node being connected.
     */
    public static String nodeLabel;
    public static boolean singleInstanceShare = false;
    public static boolean shareMode = false;

    public Context context;
    public FirebaseAnalytics firebaseAnalytics;
    public Handler handler;
    public OkHttpClient httpClient;
    public HomeScreenViews binding;
    public ModeLayoutPair[] modePairs;

    public ActivityResultLauncher<Intent> activityLauncher;
    public ActivityResultLauncher<Intent> nodeListLauncher;

    public int connectMode;
    public long connectStartTime;
    /**
     * Equal to adConnectStartTime; both are taken when the progress reaches 100.
     */
    public long connectedTime;
    public long adConnectStartTime;
    public String reportChannel;
    public String connectedServer;
    public String reportTag = "home";

    // Traffic of the current connection in bytes: the totals and the highest per-second amounts.
    public long upMax;
    public long downMax;
    public long upTotal;
    public long downTotal;

    public Thread pingThread;
    public ExecutorService pingExecutor;
    public Timer progressTimer;
    public int connectProgress = 0;

    public Dialog dialog;
    public Dialog confirmDialog;
    public Dialog disconnectDialog;
    public Dialog adDisconnectDialog;
    public MenuPopupWindow menuPopup;

    /**
     * Counts every connect call. lastTapTime is the time of the first call, since the count is
     * never reset in this class.
     */
    public int tapCount = 0;
    public long lastTapTime = 0;

    // Home banner state
    public BannerAdPojo bannerAd;
    public boolean adNotReady = true;
    public int adClickCount = 0;
    public long adClickTime;
    public long adShowTime;
    public long adLoadTime;
    public long adStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        context = this;
        setContentView(R.layout.activity_home);
        DrawerLayout drawer = findViewById(R.id.home_drawer);
        binding = new HomeScreenViews(drawer, (TextView) findViewById(R.id.home_title), drawer,
                (FrameLayout) findViewById(R.id.home_content),
                findViewById(R.id.home_divider),
                (ImageView) findViewById(R.id.home_menu), (LinearLayout) findViewById(R.id.home_toolbar),
                (ImageView) findViewById(R.id.home_toolbar_icon),
                (ImageView) findViewById(R.id.home_servers),
                (ImageView) findViewById(R.id.home_mode_back), (ImageView) findViewById(R.id.home_exit),
                (ImageView) findViewById(R.id.home_share),
                (ImageView) findViewById(R.id.home_mode), (ImageView) findViewById(R.id.home_mode_auto_icon),
                (ImageView) findViewById(R.id.home_mode_tcp_icon),
                (ImageView) findViewById(R.id.home_mode_udp_icon), (LinearLayout) findViewById(R.id.home_mode_auto),
                (LinearLayout) findViewById(R.id.home_mode_tcp), (LinearLayout) findViewById(R.id.home_mode_udp),
                (LinearLayout) findViewById(R.id.home_banner_layout),
                (LottieAnimationView) findViewById(R.id.home_connecting_animation),
                (LottieAnimationView) findViewById(R.id.home_connected_animation),
                (ImageView) findViewById(R.id.home_idle_image), (TextView) findViewById(R.id.home_node_text),
                (TextView) findViewById(R.id.home_connecting_hint),
                (ImageView) findViewById(R.id.home_connect_icon), (TPBanner) findViewById(R.id.home_banner),
                (LinearLayout) findViewById(R.id.home_mode_panel), findViewById(R.id.home_separator),
                (TextView) findViewById(R.id.home_status_text),
                (TextView) findViewById(R.id.home_progress_text), (TextView) findViewById(R.id.home_idle_hint));
        modePairs = new ModeLayoutPair[]{
                new ModeLayoutPair(binding.autoModeLayout, binding.autoModeIcon, 0),
                new ModeLayoutPair(binding.tcpModeLayout, binding.tcpModeIcon, 1),
                new ModeLayoutPair(binding.udpModeLayout, binding.udpModeIcon, 2)};

        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        httpClient = RequestSigner.createHttpClient();
        pingExecutor = Executors.newCachedThreadPool();
        // Message 0: a node was chosen, show it. Message 1: the connecting progress reached 100.
        // Any other message runs the update task of that mode.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        new HomeUpdateTask(HomeActivity.this, 6).run();
                        break;
                    case 1:
                        // State 2 is set before the ad check, so isConnected is true even while
                        // the connect ad holds back the connected animation.
                        MyApplication.connectionState = 2;
                        connectedTime = System.currentTimeMillis();
                        adConnectStartTime = connectedTime;
                        // With the connect ad mode on, the ad flow sets the connected state.
                        if (!(MyApplication.adsEnabled && MyApplication.adMode == 2)) {
                            setConnectedState(true);
                        }
                        break;
                    default:
                        new HomeUpdateTask(HomeActivity.this, msg.what).run();
                        break;
                }
            }
        };

        // The results of the node list, the apps screen and the VPN permission all come back
        // through the contract as tags.
        activityLauncher = registerForActivityResult(new NodeSelectContract(), new HomeResultCallback(this));
        nodeListLauncher = registerForActivityResult(new NodeSelectContract(), new HomeResultCallback(this));

        View connectButton = findViewById(R.id.home_connect_button);
        connectButton.setOnClickListener(new HomeClickAction(this, 0));
        connectButton.setOnTouchListener(new HomeRepeatTouchListener(this, 1000L, 1));
        binding.menuIcon.setOnClickListener(new HomeClickAction(this, 3));
        binding.shareIcon.setOnClickListener(new HomeClickAction(this, 11));
        binding.serversIcon.setOnClickListener(new HomeClickAction(this, 4));
        findViewById(R.id.home_node_row).setOnClickListener(new HomeClickAction(this, 4));
        binding.modeIcon.setOnClickListener(v -> setModePanelOpen(true));
        binding.modeBackIcon.setOnClickListener(new HomeClickAction(this, 10));
        binding.exitIcon.setOnClickListener(v -> onBackPressed());
        binding.autoModeLayout.setOnClickListener(new HomeClickAction(this, 6));
        binding.tcpModeLayout.setOnClickListener(new HomeClickAction(this, 7));
        binding.udpModeLayout.setOnClickListener(new HomeClickAction(this, 8));

        ChestNutService.statusListener = this;
        // Marks the remembered server type and shows the chosen node, which may still be none
        // until the ping picks one.
        selectProcType(selectedProcType);
        requestBanner();
        findFastestNode();

        // Only on a fresh start, so a recreated screen does not repeat the launch task and the
        // dialogs.
        if (savedInstanceState == null) {
            handler.post(new HomeLaunchTask(this, false));
            showUpdateDialog();
            showFirstNotice();
        }
    }

    @Override
    protected void onDestroy() {
        // A newer screen may already have registered, so only this activity's own registration is
        // removed.
        if (ChestNutService.statusListener == this) {
            ChestNutService.statusListener = null;
        }
        // Otherwise the timer would keep stepping progress on this destroyed screen.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With the type panel open, back only closes it; the exit question comes on the next
        // press.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            setModePanelOpen(false);
            return;
        }
        confirmDialog = ConfirmDialogs.showTwoButtonDialog(context, getString(R.string.home_exit_message),
                getString(R.string.home_ok), getString(R.string.cancel),
                new HomeClickAction(this, 1), new HomeClickAction(this, 2));
    }

    /**
     * Advances the connecting percentage by one step on the main thread; called from the status
     * poll timer.
     */
    public static void stepProgress(HomeActivity activity) {
        // The timer runs on its own thread, so the view update is posted to the main handler.
        activity.handler.post(new HomeUpdateTask(activity, 9));
    }

    // --- Connection ---

    /**
     * Connects to the chosen node. Mode 0 is the connect button, 1 a node picked in the list, 2 a
     * reconnect after the app settings changed. Without VPN permission the system dialog is shown
     * first, and its result ("vpn") calls back here with the saved mode.
     */
    public void connect(int mode) {
        // Only the first call sets lastTapTime.
        if (tapCount == 0) {
            lastTapTime = System.currentTimeMillis();
        }
        tapCount++;
        connectMode = mode;
        // A pick from the list already sits in currentNode and becomes the selection. Any other
        // mode connects the current selection.
        if (mode == 1 && currentNode != null) {
            selectedNode = currentNode;
        } else {
            currentNode = selectedNode;
        }
        // With no node chosen, nothing changes and nothing is started.
        if (currentNode == null) {
            return;
        }
        try {
            // prepare returns null once permission is granted. Otherwise the system dialog is
            // launched, and this call ends before any state changes.
            Intent permission = VpnService.prepare(context);
            if (permission != null) {
                activityLauncher.launch(permission, null);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From here isConnected is true, before the service reports any state.
        MyApplication.connectionState = 1;
        connectionState = "NOPROCESS";
        connectStartTime = System.currentTimeMillis();
        connectType = currentNode.getProcType();
        connectedServer = currentNode.getIp();
        nodeLabel = currentNode.getCountry();
        reportChannel = String.valueOf(mode);
        // The traffic counters restart with every attempt.
        upMax = 0;
        downMax = 0;
        upTotal = 0;
        downTotal = 0;
        new HomeUpdateTask(this, 3).run();
        try {
            // A failed start is reported on the main thread, and the screen returns to
            // disconnected at once.
            VpnStarter.startVpnService(context, buildConfig(currentNode));
        } catch (Exception e) {
            handler.post(new ConnectErrorReporter(this, e, mode));
            onDisconnected();
        }
    }

    /**
     * The configuration of a node: the configuration of its certificate, bundled or downloaded at
     * startup, followed by the node's address, port and protocol.
     */
    public String buildConfig(NodePojo node) {
        String certificate = node.getCertificate();
        String config;
        // A switch on a String throws NullPointerException for a null certificate.
        switch (certificate) {
            case FileName.COO3:
                config = JniManager.getC003Tun();
                break;
            case FileName.NO1:
                config = JniManager.getN01Tun();
                break;
            case FileName.ROO2:
                config = JniManager.getR002Tun();
                break;
            case FileName.WOO1:
                config = JniManager.getW001Tun();
                break;
            // Any other name is a downloaded configuration, read from the preferences under that
            // name.
            default:
                config = JniManager.decryptTun(AppPrefs.getPrefs(context).getString(certificate, ""));
                break;
        }
        // Proc type 1 is TCP, any other UDP, as the server lists are split.
        return config + "\nremote " + node.getIp() + " " + node.getPort() + " "
                + (node.getProcType() == 1 ? "tcp" : "udp") + "\n";
    }

    public boolean isConnected() {
        // Also true while connecting (state 1), not only when connected.
        return MyApplication.connectionState != 0;
    }

    public void setConnectedState(boolean connected) {
        MyApplication.connected = connected;
        if (connected) {
            binding.loadingAnimation.setVisibility(View.INVISIBLE);
            binding.connectingHint.setVisibility(View.INVISIBLE);
            binding.successAnimation.setVisibility(View.VISIBLE);
        } else {
            // false only hides the success animation; the other views are left as they are.
            binding.successAnimation.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Back to the disconnected state and screen.
     */
    public void onDisconnected() {
        // State 0 is set first, so a pending NOPROCESS task from onStateChanged finds it and does
        // nothing.
        MyApplication.connectionState = 0;
        setConnectedState(false);
        new HomeUpdateTask(this, 8).run();
    }

    /**
     * A closed (or failed) connect ad lets the connected state show.
     */
    public void onInterstitialClosed(boolean connected) {
        setConnectedState(connected);
    }

    /**
     * Loads the exit ad of the given config; without one its config is fetched.
     */
    public void requestAd(InterstitialAdPojo ad) {
        // Hands the config to the place 7 callback, which is created on first use.
        MyApplication.adManager.setPlace7Ad(ad);
    }

    /**
     * After the app settings changed the VPN was stopped: the screen goes back to disconnected and
     * the connection is made again with the given mode.
     */
    public void reconnect(int mode) {
        // The state returns to 0 first, so connect starts a clean attempt.
        onDisconnected();
        connect(mode);
    }

    /**
     * The button of the "Enabling settings" dialog: the same as its timeout.
     */
    public void selectOption(int option) {
        reconnect(option);
    }

    // --- Tunnel state from the service (engine thread) ---

    @Override
    public void onStateChanged(String state) {
        // Runs on the engine thread: only the field is written here, and UI work is posted.
        connectionState = state;
        // The tunnel ended without the user (revoked, or closed from the notification).
        if ("NOPROCESS".equals(state) && MyApplication.connectionState != 0) {
            handler.post(() -> {
                // Checked again on the main thread. The user may have disconnected before this
                // runs, and a second onDisconnected must not follow.
                if (MyApplication.connectionState != 0) {
                    onDisconnected();
                }
            });
        }
    }

    @Override
    public void onByteCount(long in, long out, long diffIn, long diffOut) {
        // in and out are running totals, while the diffs cover the latest interval and only the
        // largest is kept. For example, downMax 3000 and diffIn 5000 make downMax 5000.
        downTotal = in;
        upTotal = out;
        if (diffIn > downMax) {
            downMax = diffIn;
        }
        if (diffOut > upMax) {
            upMax = diffOut;
        }
    }

    // --- Nodes and server types ---

    /**
     * Pings the nodes for the fastest one: the priority servers when the config named any, else
     * all servers.
     */
    public void findFastestNode() {
        // Mode 4 pings the priority servers, and mode 7 pings all servers.
        int mode = AppPrefs.getPriorityStrings(context).size() > 0 ? 4 : 7;
        // Pinging blocks, so it runs on a new thread; pingThread holds only the latest one.
        pingThread = new Thread(new HomeUpdateTask(this, mode));
        pingThread.start();
    }

    public void switchServerType(int type) {
        serverType = type;
        selectedProcType = type;
        // The marks change at once, but the node shown changes only after the new ping round.
        selectProcType(type);
        setModePanelOpen(false);
        findFastestNode();
    }

    /**
     * Marks the server type choice of the given proc type and shows the chosen node.
     */
    public void selectProcType(int procType) {
        for (ModeLayoutPair pair : modePairs) {
            // With procType 0, 1 or 2 exactly one choice is on; any other value leaves all off.
            pair.icon.setImageResource(pair.mode == procType ? R.drawable.home_mode_on : R.drawable.home_mode_off);
        }
        NodePojo node = selectedNode;
        if (node == null) {
            binding.nodeText.setText(R.string.home_node_none);
        } else {
            // Without a city, only the country is shown.
            binding.nodeText.setText(node.getCity() != null ? node.getCountry() + " - " + node.getCity() : node.getCountry());
        }
    }

    /**
     * Opens or closes the panel of the server type choices.
     */
    public void setModePanelOpen(boolean open) {
        if (open) {
            binding.drawerLayout.openDrawer(GravityCompat.START);
        } else {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    public void showDisconnectDialog(int mode) {
        disconnectDialog = ConfirmDialogs.showTwoButtonDialog(context, getString(R.string.home_stop_connecting_message),
                getString(R.string.home_ok), getString(R.string.cancel),
                new HomeConnectClickListener(this, mode, 0), new HomeClickAction(this, 5));
    }

    public void showAdDisconnectDialog(int mode) {
        adDisconnectDialog = ConfirmDialogs.showTwoButtonDialog(context, getString(R.string.home_disconnect_message),
                getString(R.string.home_ok), getString(R.string.cancel),
                new HomeConnectClickListener(this, mode, 1), new HomeClickAction(this, 9));
    }

    // --- Screen state ---

    public boolean isClosing() {
        // isDestroyed is checked too, because a destroyed screen need not be finishing.
        return isFinishing() || isDestroyed();
    }

    public boolean isInBackground() {
        // True before start and after stop, including while only created or already destroyed.
        return !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    // --- Menu ---

    public void openActivity(Class<?> cls) {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
        startActivity(new Intent(context, cls));
    }

    /**
     * The last menu row: rate the app in the store.
     */
    public void handleMenuAction() {
        if (menuPopup != null) {
            menuPopup.dismiss();
        }
        new HomeClickAction(this, 13).onClick(binding.menuIcon);
    }

    /**
     * An available update is offered once per app version unless it is forced.
     */
    public void showUpdateDialog() {
        try {
            if (MyApplication.updateEnabled && (MyApplication.forceUpdate
                    || AppPrefs.getPrefs(context).getBoolean(AppUtil.getAppVersion(context) + "_update", true))) {
                ExitDialogs.createExitDialog(context, this).show();
            }
        } catch (Exception e) {
            // Only printed, so a failure here does not stop onCreate.
            e.printStackTrace();
        }
    }

    /**
     * On the first launch a notice is shown; closing it clears the first-launch flag and asks for
     * the permissions.
     */
    public void showFirstNotice() {
        try {
            if (AppPrefs.getPrefs(context).getBoolean("is_first", true)) {
                // An array, so the click listener can reach the dialog that the same call returns.
                final Dialog[] notice = new Dialog[1];
                notice[0] = ConfirmDialogs.showConfirmDialog(context, getString(R.string.home_first_notice),
                        getString(R.string.home_ok), v -> notice[0].dismiss());
                // Both handlers run on every close of the notice, mode 1 first.
                notice[0].setOnDismissListener(d -> {
                    new DismissHandler(this, 1).onDismiss(d);
                    new DismissHandler(this, 0).onDismiss(d);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // --- Banner ---

    public final void requestBanner() {
        try {
            // Marked not ready before the request. The response arrives on the HTTP client's
            // thread through BannerConfigCallback.
            adNotReady = true;
            String encodedParams = RequestSigner.encryptWithPort(context, Constant.MAIN_BANNER_AD);
            Request request = new Request.Builder()
                    .url(getString(R.string.site_api_default, "app/configs"))
                    .post(RequestBody.Companion.create(encodedParams, MyApplication.mediaType))
                    .build();
            httpClient.newCall(request).enqueue(new BannerConfigCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the banner of the given config on the main thread; null hides the banner.
     */
    public void setBannerAd(BannerAdPojo ad) {
        // Callers may be on the HTTP thread, so the fields and views are touched only on the UI
        // thread.
        runOnUiThread(() -> {
            bannerAd = ad;
            if (ad == null) {
                binding.bannerLayout.setVisibility(View.GONE);
                return;
            }
            try {
                adStartTime = System.currentTimeMillis();
                binding.adBanner.setAdListener(new HomeBannerAdListener(this));
                // The scenario is entered before loading, when the config names one.
                if (ad.getSceneId() != null) {
                    binding.adBanner.entryAdScenario(ad.getSceneId());
                }
                binding.adBanner.loadAd(ad.getAdId());
                binding.bannerLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Any exception, including a null ad, is printed and swallowed.
     */
    public void logAdEvent(BannerAdPojo ad, String event) {
        try {
            MyApplication.reporter.reportAdEvent(ad.getPlatForm(), ad.getAdPlace(), event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a banner the bundle holds only the IP and region.
     */
    public Bundle createBundle() {
        // Same base keys as the reporter bundles; the banner keys come from the last config set.
        Bundle bundle = new Bundle();
        bundle.putString("uIP", NetInfo.getLocalIp(context));
        bundle.putString("region", NetInfo.getUserCountry());
        if (bannerAd == null) {
            return bundle;
        }
        bundle.putString("id", bannerAd.getAdId());
        bundle.putString("platForm", bannerAd.getPlatForm());
        bundle.putInt("adType", bannerAd.getAdType());
        bundle.putInt("placeId", bannerAd.getAdPlace());
        return bundle;
    }
}
