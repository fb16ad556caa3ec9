/*
 * Runs the game in one activity that swaps XView subclasses in as the content view, kept in focus,
 * from splash screens through language and menu into levels, shops and result screens; each switch
 * first destroys the old view. A worker thread started in onCreate polls the bound billing service
 * for prices and owned purchases, consumes queued purchase tokens and restarts music and asset
 * loading after a pause. Tutorial dialogs are loaded, hit-tested and drawn here for the views and
 * marked seen in shared preferences when closed. It also drives ads, Play Games sign-in and
 * permission prompts.
 */
package com.brirorio.shivaay.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.greedygame.android.adhead.FloatUnitLayout;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.agent.IActionListener;
import com.greedygame.android.agent.IAgentListener;
import com.greedygame.android.exceptions.AgentInitNotCalledException;
import com.reliancegames.plugins.pricingtool.ItemCollection;
import com.reliancegames.plugins.pricingtool.OnItemCollectionReceiveListener;
import com.reliancegames.plugins.pricingtool.PricingToolManager;
import com.reliancegames.plugins.rga.RGAEvent;
import com.reliancegames.plugins.rga.RGAManager;
import com.vmax.android.ads.api.AdContainer;
import com.vmax.android.ads.api.VmaxAdView;
import com.vmax.android.ads.api.VmaxSdk;
import com.vmax.android.ads.common.VmaxAdListener;
import com.vmax.android.ads.reward.RewardVideo;
import com.vmax.android.ads.reward.RewardVideoDelegate;
import com.vmax.android.ads.wallet.Wallet;
import com.vmax.android.ads.wallet.WalletElement;
import com.vmax.android.ads.wallet.WalletListener;
import com.brirorio.shivaay.R;
import com.brirorio.shivaay.graphics.AssetLoader;
import com.brirorio.shivaay.graphics.Scene;
import com.brirorio.shivaay.models.GameModel;
import com.brirorio.shivaay.parameters.Params;
import com.brirorio.shivaay.sounds.MenuMusic;
import com.brirorio.shivaay.views.AboutView;
import com.brirorio.shivaay.views.CheckNetwork;
import com.brirorio.shivaay.views.CrateView;
import com.brirorio.shivaay.views.CrystalView;
import com.brirorio.shivaay.views.GadgetView;
import com.brirorio.shivaay.views.GameplayView;
import com.brirorio.shivaay.views.GpgsView;
import com.brirorio.shivaay.views.LanguageView;
import com.brirorio.shivaay.views.MenuView;
import com.brirorio.shivaay.views.MissionCompleteView;
import com.brirorio.shivaay.views.MissionView;
import com.brirorio.shivaay.views.OmnitrixView;
import com.brirorio.shivaay.views.OptionsView;
import com.brirorio.shivaay.views.OverView;
import com.brirorio.shivaay.views.PlumberView;
import com.brirorio.shivaay.views.SelectView;
import com.brirorio.shivaay.views.ShopView;
import com.brirorio.shivaay.views.SplashCNView;
import com.brirorio.shivaay.views.SplashGameView;
import com.brirorio.shivaay.views.SplashRelianceView;
import com.brirorio.shivaay.views.SplashRocktasticView;
import com.brirorio.shivaay.views.XView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the worker thread's Runnable and as the GoogleApiClient connection callbacks. The
 * NewApi lint check is suppressed for the whole class, so API-level guards such as the SDK_INT
 * tests in onStart have to be written by hand.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements Runnable,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Self-reference set in onCreate, as is my_activity; the permission dialog callbacks use it to
     * finish the activity and to open the app's settings page, while the network checks and toasts
     * use my_activity as their context.
     */
    public MainActivity mActivity;
    /**
     * Binder proxy for the in-app billing service. iabconn sets it once the bindService call in
     * onCreate connects and resets it to null on disconnect; run() does no billing work while it
     * is null, and onDestroy unbinds only when it is set.
     */
    private IInAppBillingService iabs;

    /**
     * Bind callbacks run on the main thread, while run() reads iabs from the worker thread.
     */
    private ServiceConnection iabconn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iabs = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iabs = null;
        }
    };

    // request codes we use when invoking an external activity
    private static final int RC_UNUSED = 5001;
    /**
     * Request code passed to BaseGameUtils.resolveConnectionFailure; onActivityResult matches it
     * to clear the sign-in flags and record whether the user cancelled.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_RESOLVE = 5000;

    final String TAG = "MainActivity";

    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a sign-in resolution activity is outstanding, so onConnectionFailed returns early
     * instead of launching a second one; cleared in onActivityResult or when no resolution could
     * be started.
     */
    private boolean mResolvingConnectionFailure = false;
    // Has the user clicked the sign-in button?
    public boolean mSignInClicked = false;
    /**
     * Lets the very first connection failure start the sign-in flow without a button press;
     * onConnectionFailed clears it on that attempt, so later failures start the flow only when
     * mSignInClicked is set.
     */
    private boolean mAutoStartSignInFlow = true;

    AlertDialog.Builder builderlocation;
    /**
     * Set to true once the location permission is seen granted, and set unconditionally below API
     * 23 in onStart; onRequestPermissionsResult reads it to choose between the retry dialog and
     * the settings dialog.
     */
    public static boolean bLocationPermhack = false;
    /**
     * The storage counterpart of bLocationPermhack, set the same way and read the same way for the
     * storage request.
     */
    public static boolean bStoragePermhack = false;
    private static final String SCHEME = "package";
    /**
     * The "application package" of the Installed Apps Details page in
     * system versions prior to {@link android.os.Build.VERSION_CODES#GINGERBREAD}.
     */
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    /**
     * The "class" name of the Installed Apps Details UI in system
     * versions prior to {@link android.os.Build.VERSION_CODES#GINGERBREAD}.
     */
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    /**
     * Request codes for requestPermissions; onRequestPermissionsResult switches on them, so each
     * must stay distinct.
     */
    public static final int REQUEST_ID_STORAGE_PERMISSIONS = 1;
    public static final int REQUEST_ID_PHONE_STATE_PERMISSION = 3;
    public static final int REQUEST_ID_LOCATION_PERMISSION = 2;
    /**
     * Last permission dialog built in onRequestPermissionsResult; onPause uses it only as a
     * not-null test before dismissing through the static alertDialog field of myCustomAlertDialog.
     */
    myCustomAlertDialog myCustomAlertDialogPopup;
    protected Intent intent;
    /**
     * The intent extra to be used when running on API level 8.
     */
    private static final String APP_PKG_NAME_22 = "pkg";
    /**
     * The intent extra to be used when running below API level 8.
     */
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    /**
     * Device size in pixels from the default display, written in onCreate; static so other classes
     * can read it without an activity reference.
     */
    public static int width;
    public static int height;
    /**
     * Static handle to the running activity, set in onCreate and cleared in onDestroy, so it is
     * null once the activity is destroyed.
     */
    public static MainActivity
            current_activity;
    /**
     * inlevel is true from startLevel until stopLevel and tells onPause and onResume that focus is
     * a GameplayView whose scene loading must be paused or resumed; minimized is true from onPause
     * until resumeApp runs.
     */
    private boolean inlevel = false, minimized = false;
    /**
     * The single editor every write goes through; a put without commit stays pending until the
     * next commit anywhere in the class, as with bFirstTimeLaunch in onCreate and gadgets_1 in
     * willDismissAd.
     */
    private SharedPreferences.Editor pref_editor;

    /**
     * piekos is the one typeface loaded from assets; onCreate sets earthman to the same object.
     */
    private Typeface piekos;
    private Typeface earthman;

    /**
     * Screen size copied from the last loadDialog call; every dialog position and hit area is a
     * multiple of screen_height plus a shift taken from the width-to-height ratio.
     */
    private float screen_width, screen_height;
    /**
     * Text size picked by the last fitTextToBox call, which drawDialog applies before drawing the
     * lines.
     */
    private float dialog_text_size;
    /**
     * False until the first openMenu, which passes it to MenuView and then sets it, so only the
     * first menu built gets false.
     */
    private boolean menu_shown = false;
    /**
     * mthread_end stops both loops in run() and is set only by onDestroy; resume_pending is set in
     * onPause and cleared by resumeApp, which the worker thread calls.
     */
    private boolean mthread_end = false, resume_pending = false;

    private Thread mthread;
    /**
     * Request bundle listing the four badges SKUs under ITEM_ID_LIST, built in onCreate and sent
     * with every getSkuDetails call in run().
     */
    private Bundle query_sku;

    /**
     * Drawable ids of the current dialog's background, gesture image, confirm button and cancel
     * button, each -1 when absent; tutorial_index is the number of the dialog shown, 0 when none.
     * Only loadDialog writes them and unloadDialog resets them.
     */
    private int tutorial_canvas = -1, tutorial_image = -1, tutorial_button = -1, tutorial_cancel = -1, tutorial_index = 0;
    /**
     * Wrapped text of the current dialog, one entry per line, from fitTextToBox; a trailing empty
     * entry means fewer lines were used than were allotted.
     */
    private String[] dialog_lines;

    /**
     * Holds the same string as AD_SPOT_INTERSTITIAL, so the spot id ShowInterstitial looks up
     * matches the one RequestInterstitial cached.
     */
    private static final String INTERSTITIAL_ZONE_ID = "YOUR_VMAX_INTERSTITIAL_AD_SPOT_ID";

    /**
     * True from loadDialog until unloadDialog; most dialog methods return early while it is false.
     */
    public boolean dialog_loaded = false;
    /**
     * Pressed state between press and release; drawDialog darkens a pressed button, and the
     * release methods act only when its flag is set.
     */
    private boolean dialog_button_pressed = false, dialog_cancel_pressed = false;
    private SharedPreferences shared_pref;

    /**
     * The running level's view, created in startLevel and nulled in stopLevel; reward handling and
     * back handling call into it directly.
     */
    private GameplayView gameview;

    // Ad Spot IDs
    private static final String AD_SPOT_INTERSTITIAL = "YOUR_VMAX_INTERSTITIAL_AD_SPOT_ID";
    /**
     * Rewarded video view, replaced by each RequestRewardedVideo call and shown by
     * ShowRewardedVideo, whichever listener it carries at that moment.
     */
    public VmaxAdView vmaxAdView;
    public VmaxAdView vmaxAdViewInterstitial;
    /**
     * Set when playback reports completion and cleared after the reward is handed out in
     * willDismissAd, so a video closed early gives nothing.
     */
    public boolean isVideoCompleted;
    /**
     * True after a rewarded video finishes caching; false when caching fails or when the shown
     * video loads.
     */
    public boolean isVideoAvailable;
    /**
     * True after an interstitial finishes caching and false once it is dismissed; every show call
     * tests it first.
     */
    public boolean isInterstitialAvailable;
    private static final String vmaxRewardedVideoSpotId = "YOUR_VMAX_REWARDED_AD_SPOT_ID";


    /**
     * Listener for the Gold Coins wallet element, created by InitializeVmaxWalletListener in
     * openLanguage; it only logs.
     */
    public WalletListener vmaxWalletListener;

    /**
     * Chooses the reward willDismissAd grants after a completed video: 0 gadgets in the gameplay
     * view, 1 a mission unlock in MissionView, 2 a free continue, 3 fifty coins; any other value
     * grants nothing. Set it before calling ShowRewardedVideo.
     */
    public int viewIndexForAd;

    public MainActivity my_activity;
    /**
     * True between onResume and onPause; the worker thread resumes the app only while it is true.
     */
    private boolean in_foreground = true;


    /**
     * Receiver instance registered in onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver pokkt;
    /**
     * Credits crystals when a broadcast with the action registered in onCreate arrives carrying
     * extras. Any exception inside, such as a missing coin_status or a coins value that is not a
     * number, is caught and dropped before anything is credited.
     */
    public class PokktReceiver extends BroadcastReceiver {



        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                Log.d("broadcast","rec");

                if(intent.getExtras()!=null) {
                    Log.d("broadcast","rec-nonull");
                    if(intent.getAction().equals("pokkt_receiver"))
                    {
                        Log.d("broadcast","rec-pokkt");
                        // With the level on screen, the open tutorial dialog is closed first;
                        // unloadDialog marks it seen and restarts the game when it was an in-game
                        // dialog.
                        if(focus.getClass()==GameplayView.class){
                            unloadDialog();
                        }
                        Bundle extras = intent.getExtras();
                        String coin_status = extras.getString("coin_status");
                        String coins = extras.getString("coins");
                        extras.getString("message");
                        // Only status "1" credits: the coins string is added to the stored
                        // crystals and committed, so 120 stored plus "30" gives 150.
                        if (coin_status.equals("1")) {
                            getPrefEditor().putInt("crystals", getSharedPref().getInt("crystals", 0) + Integer.parseInt(coins));
                            getPrefEditor().commit();
                        }

                        // Once the action matched, the sticky broadcast is removed whatever the
                        // status was.
                        removeStickyBroadcast(intent);
                    }
                }
            }catch (Exception e){
            }
        }
    }

    /**
     * Shared bitmap loader run on assetthread; views and dialogs pair load(id, 1) with unload(id),
     * and drawDialog treats a null from get as not yet available.
     */
    private AssetLoader assetloader;
    /**
     * Thread running assetloader; onPause interrupts it and resumeApp starts a new one if it has
     * ended.
     */
    private Thread assetthread;
    /**
     * Paint passed to loadDialog, kept so releaseDialogButton can open the next dialog of a chain
     * with the same paint.
     */
    private Paint tutorial_paint;
    /**
     * Model of the running level, from startLevel or progressToWorld; null outside a level.
     * Dialogs on the in-game background pause it and restart it when closed.
     */
    private GameModel game;
    private Paint paint;
    private MenuMusic sounds;
    /**
     * Current full-screen view. Many methods branch on focus.getClass() compared with exact
     * classes, so a subclass of one of those views matches none of the branches.
     */
    private XView focus = null;
    /**
     * When true, back from LanguageView returns to OptionsView; when false, back stores language 1
     * and continues into the menu.
     */
    public static boolean language_back_to_options = false;

    /**
     * Time the first dialog of a chain opened; loadDialog sets it only when no dialog was already
     * open.
     */
    private long dialog_time = 0;

    /**
     * Set true when the permission flow needs nothing more or the device is below API 23, and
     * false when the user leaves from a denial dialog.
     */
    public static boolean Marshmallowhack = false;
    /**
     * Decode options shared by the bitmap loads that use them; onCreate fixes inSampleSize from
     * the screen height.
     */
    public static BitmapFactory.Options bfo;
    /**
     * Ad agent installed and initialised in onCreate; the float-unit methods depend on that call
     * having run.
     */
    public static GreedyGameAgent ggAgent;
    /**
     * Overlay layout for float units, created in onCreate and attached by FetchFloatAd.
     */
    public FloatUnitLayout floatUnitLayout = null;
    /**
     * Delegate for the rewarded video: each callback logs and the popup handlers defer to the
     * superclass. The reward itself is granted by the VmaxAdListener set in ShowRewardedVideo.
     */
    public RewardVideoDelegate rewardedVideoDelegate = new RewardVideoDelegate(this) {
        @Override
        public void onRewardVideoCompleted(long reward) {
            System.out.println("#### RewardVideoDelegate onRewardedVideoCompleted" + reward);
        }

        @Override
        public void onRewardVideoInterrupted(String message) {
            System.out.println("#### RewardVideoDelegate onRewardedVideoInterrupted" + message);
        }

        @Override
        public void onRewardVideoPlaybackError(String message) {
            System.out.println("#### RewardVideoDelegate onRewardVideoPlaybackError" + message);
        }

        @Override
        public boolean handleImpressionCapPopup() {
            System.out.println("#### RewardVideoDelegate handleImpressionCapPopup");
            return super.handleImpressionCapPopup();
        }

        @Override
        public boolean handleShowPrePopup(String message, String header) {
            System.out.println("#### RewardVideoDelegate handleShowPrePopup");
            return super.handleShowPrePopup(message, header);
        }

        @Override
        public boolean handleShowPostPopup(String message, String header) {
            System.out.println("#### RewardVideoDelegate handleShowPostPopup ");
            return super.handleShowPostPopup(message, header);
        }

        @Override
        public boolean handleAdInterruptedPopup(String message, String header) {
            System.out.println("#### RewardVideoDelegate handleAdInterruptedPopup ");
            return super.handleAdInterruptedPopup(message, header);
        }

        @Override
        public boolean handleNoFillPopup(String message, String header) {
            System.out.println("#### RewardVideoDelegate handleNoFillPopup ");
            return super.handleNoFillPopup(message, header);
        }
    };
    /**
     * Removes the float unit currently shown; does nothing before floatUnitLayout exists.
     */
    public void RemoveFloatAd() {
        System.out.println("#### RemoveFloatAd");
        if ((null != floatUnitLayout))
            floatUnitLayout.removeCurrentFloatUnit();
    }

    /**
     * Decodes the downloaded image for a float unit id, or returns null when the agent reports no
     * file path for it.
     */
    public Bitmap getBitmapFromFileName(String floatUnitId) {
        String file = ggAgent.getFloatUnitPathById(floatUnitId);
        Bitmap bitmap;
        if (file != null)
            bitmap = BitmapFactory.decodeFile(file);
        else
            bitmap = null;
        return bitmap;
    }

    /**
     * Fetches a float unit, then attaches floatUnitLayout over the current content at its wrapped
     * size. Only AgentInitNotCalledException is caught and printed.
     */
    public void FetchFloatAd(String FloatAdId) {
        System.out.println("#### FetchFloatAd");
        try {
            floatUnitLayout.fetchFloatUnit(FloatAdId, true);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            addContentView(floatUnitLayout, params);
        } catch (AgentInitNotCalledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the wallet listener attached in openLanguage; both callbacks only log the new value
     * or the error.
     */
    public void InitializeVmaxWalletListener() {
        vmaxWalletListener = new WalletListener() {
            @Override
            public void onUpdateVirtualCurrency(long virtualCurrencyValue) {
                System.out.println("#### InitializeVmaxWalletListener onUpdateVirtualCurrency " + virtualCurrencyValue);
            }

            @Override
            public void onUpdateFailedVirtualCurrency(String error) {
                System.out.println("#### InitializeVmaxWalletListener onUpdateFailedVirtualCurrency :: " + error);
            }
        };
    }

    public VmaxAdListener mAdListener;

    /**
     * Creates a fresh interstitial-style view for the rewarded spot and starts caching it; this
     * listener only tracks availability. willDismissAd in ShowRewardedVideo calls this again,
     * which replaces vmaxAdView and with it the show-time listener.
     */
    public void RequestRewardedVideo(String AdspotId) {

        vmaxAdView = VmaxAdView.getMutableInstance(this, AdspotId, VmaxAdView.UX_INTERSTITIAL);
        vmaxAdView.setAdListener(new VmaxAdListener() {
            @Override
            public VmaxAdView didFailedToLoadAd(String errorMessage) {
                System.out.println("#### RequestRewardedVideo didFailedToLoadAd "+errorMessage);
                return null;
            }

            @Override
            public VmaxAdView didFailedToCacheAd(String errorMessage) {
                System.out.println("#### RequestRewardedVideo didFailedToCacheAd "+errorMessage);
                isVideoAvailable = false;
                return null;
            }

            @Override
            public void adViewDidLoadAd(VmaxAdView vmaxAdView) {
                System.out.println("#### RequestRewardedVideo adViewDidLoadAd ");
            }

            @Override
            public void adViewDidCacheAd(VmaxAdView vmaxAdView) {
                System.out.println("#### RequestRewardedVideo adViewDidCacheAd ");
                isVideoAvailable = true;
            }

            @Override
            public void didInteractWithAd(VmaxAdView vmaxAdView) {
                System.out.println("#### RequestRewardedVideo didInteractWithAd ");
            }

            @Override
            public void willDismissAd(VmaxAdView vmaxAdView) {
                System.out.println("#### RequestRewardedVideo willDismissAd ");

            }

            @Override
            public void willPresentAd(VmaxAdView vmaxAdView) {
                System.out.println("#### RequestRewardedVideo willPresentAd ");
            }

            @Override
            public void willLeaveApp(VmaxAdView vmaxAdView) {
                System.out.println("#### RequestRewardedVideo willLeaveApp ");
            }

            @Override
            public void onVideoView(boolean completed, int position, int duration) {
                System.out.println("#### RequestRewardedVideo onVideoView " + completed + position + duration);
            }

            @Override
            public void onAdExpand() {
                System.out.println("#### RequestRewardedVideo onAdExpand ");
            }

            @Override
            public void onAdCollapsed() {
                System.out.println("#### RequestRewardedVideo onAdCollapsed ");
            }
        });

        vmaxAdView.cacheAd();
    }

    /**
     * Swaps in a listener that tracks completion and hands out the reward when the ad closes, then
     * shows vmaxAdView. It relies on vmaxAdView having been created by openLanguage or
     * RequestRewardedVideo, and reads viewIndexForAd only at dismissal.
     */
    public void ShowRewardedVideo(final String AdSpotID) {
        vmaxAdView.setAdListener(new VmaxAdListener() {
            @Override
            public VmaxAdView didFailedToLoadAd(String errorMessage) {
                System.out.println("#### ShowRewardedVideo didFailedToLoadAd "+errorMessage);
                return null;
            }

            @Override
            public VmaxAdView didFailedToCacheAd(String errorMessage) {
                System.out.println("#### ShowRewardedVideo didFailedToCacheAd "+errorMessage);
                return null;
            }

            @Override
            public void adViewDidLoadAd(VmaxAdView vmaxAdView) {
                System.out.println("#### ShowRewardedVideo adViewDidLoadAd ");
                // Once the cached video loads for display it counts as used, so isVideoAvailable
                // stays false until the next one caches.
                isVideoAvailable = false;
            }

            @Override
            public void adViewDidCacheAd(VmaxAdView vmaxAdView) {
                System.out.println("#### ShowRewardedVideo adViewDidCacheAd ");
            }

            @Override
            public void didInteractWithAd(VmaxAdView vmaxAdView) {
                System.out.println("#### ShowRewardedVideo didInteractWithAd ");
            }

            @Override
            public void willDismissAd(VmaxAdView vmaxAdView) {
                System.out.println("#### ShowRewardedVideo willDismissAd isVideoCompleted :- "+isVideoCompleted);
                // The reward is given only if onVideoView reported completion during this showing.
                if (isVideoCompleted) {
                    switch (viewIndexForAd) {
                        case 0:
                            System.out.println("#### Gadgets Reward");
                            gameview.OnVideoSuccess();
                            break;
                        case 1:
                            ((MissionView) focus).OnVideoSuccess();
                            Toast.makeText(my_activity, "Mission unlock successfully", 1000).show();
                            break;
                        case 2:
                            System.out.println("#### Free Retry Reward model.getContinueCost() :- "+game.getContinueCost());
                            // The continue case reads gadgets_1, defaulting to 1. Only when it is
                            // 0 is it refilled to match the continue cost: cost 1, 2 or 4 gives
                            // that many, any other cost gives 1, so cost 4 stores 4. The put stays
                            // pending until a later commit.
                            int remaining_continues = getSharedPref().getInt("gadgets_1", 1);
                            System.out.println("#### 1 ShowRewardedVideo willDismissAd isVideoCompleted :- "+isVideoCompleted+" remaining_continues:-  "+remaining_continues+"  model.getContinueCost() :- "+game.getContinueCost());

                            if (remaining_continues == 0) {
                                if (game.getContinueCost() == 1) {
                                    remaining_continues = 1;
                                } else if (game.getContinueCost() == 2) {
                                    remaining_continues = 2;
                                } else if (game.getContinueCost() == 4) {
                                    remaining_continues = 4;
                                } else {
                                    remaining_continues = 1;
                                }

                                getPrefEditor().putInt("gadgets_1", remaining_continues);
                                System.out.println("#### 2 ShowRewardedVideo willDismissAd isVideoCompleted :- "+isVideoCompleted+" remaining_continues:-  "+remaining_continues+"  model.getContinueCost() :- "+game.getContinueCost());
                            }
                            // Pressing then releasing cancel runs releaseDialogButton, which
                            // closes a dialog outside its advance list (unloading it and marking
                            // it seen) before game.start resumes play.
                            pressDialogCancel();
                            releaseDialogCancel();
                            game.start();

                            break;
                        // Adds 50 to the stored coins and commits; falling into default changes
                        // nothing more.
                        case 3: //Free-Coin Reward
                            System.out.println("#### Free Coins Reward 50 Coins");
                            getPrefEditor().putInt("coins", getSharedPref().getInt("coins", 0) + 50);
                            getPrefEditor().commit();
                            Toast.makeText(my_activity, "You have earned 50 Coins successfully", 1000).show();
                        default:
                            break;
                    }
                    // Cleared so the next video has to report completion again.
                    isVideoCompleted = false;
                }
                // Starts caching the next video, which replaces vmaxAdView and this listener with
                // the availability-only one.
                RequestRewardedVideo(vmaxRewardedVideoSpotId);
            }

            @Override
            public void willPresentAd(VmaxAdView vmaxAdView) {
                System.out.println("#### ShowRewardedVideo willPresentAd ");

            }

            @Override
            public void willLeaveApp(VmaxAdView vmaxAdView) {
                System.out.println("#### ShowRewardedVideo willLeaveApp ");
            }

            @Override
            public void onVideoView(boolean completed, int position, int duration) {
                System.out.println("#### ShowRewardedVideo onVideoView " + completed + position + duration);
                // Completion is latched here and read in willDismissAd when the ad closes.
                if (completed)
                    isVideoCompleted = true;
            }

            @Override
            public void onAdExpand() {
                System.out.println("#### ShowRewardedVideo onAdExpand ");
            }

            @Override
            public void onAdCollapsed() {
                System.out.println("#### ShowRewardedVideo onAdCollapsed ");
            }
        });
        vmaxAdView.getContext();
        vmaxAdView.showAd();
    }

    /**
     * Caches an interstitial for the spot in a local view whose listener sets
     * isInterstitialAvailable once caching succeeds; load and cache failures leave the flag as it
     * was. ShowInterstitial gets the view to show from AdContainer by spot id rather than from a
     * field.
     */
    public void RequestInterstitial(String AdSpotId) {
        System.out.println("#### RequestInterstitial isInterstitialAvailable :- " + isInterstitialAvailable);

        VmaxAdView vmaxAdViewInterstitial = VmaxAdView.getMutableInstance(this, AdSpotId, VmaxAdView.UX_INTERSTITIAL);
        vmaxAdViewInterstitial.setAdListener(new VmaxAdListener() {
            @Override
            public VmaxAdView didFailedToLoadAd(String errorMessage) {
                return null;
            }

            @Override
            public VmaxAdView didFailedToCacheAd(String errorMessage) {
                return null;
            }

            @Override
            public void adViewDidLoadAd(VmaxAdView vmaxAdView) {
            }

            @Override
            public void adViewDidCacheAd(VmaxAdView vmaxAdView) {
                isInterstitialAvailable = true;
                System.out.println("#### RequestInterstitial adViewDidLoadAd isInterstitialAvailable :- " + isInterstitialAvailable);
            }

            @Override
            public void didInteractWithAd(VmaxAdView vmaxAdView) {

            }

            @Override
            public void willDismissAd(VmaxAdView vmaxAdView) {

            }

            @Override
            public void willPresentAd(VmaxAdView vmaxAdView) {

            }

            @Override
            public void onVideoView(boolean completed, int position, int duration) {

            }

            @Override
            public void onAdExpand() {

            }

            @Override
            public void onAdCollapsed() {

            }
        });
        // Settings map handed to the SDK before caching, with its key and value passed through as
        // written.
        Map<String, String> adSettings = new HashMap<String, String>();
        adSettings.put("admob_nativeAdSize", "300x250");
        vmaxAdViewInterstitial.setAdSettings(adSettings);
        vmaxAdViewInterstitial.cacheAd();
    }

    /**
     * Gets the view for the spot from AdContainer, attaches a listener whose dismissal clears the
     * flag and requests the next interstitial, and shows it. Callers test isInterstitialAvailable
     * before calling.
     */
    public void ShowInterstitial(final String AdSpotID) {
        AdContainer adContainer = AdContainer.getInstance();
        VmaxAdView vmaxAdViewInterstitial = adContainer.getAdView(AdSpotID);
        vmaxAdViewInterstitial.setAdListener(new VmaxAdListener() {
            @Override
            public VmaxAdView didFailedToLoadAd(String errorMessage) {
                return null;
            }

            @Override
            public VmaxAdView didFailedToCacheAd(String errorMessage) {
                return null;
            }

            @Override
            public void adViewDidLoadAd(VmaxAdView vmaxAdView) {

            }

            @Override
            public void adViewDidCacheAd(VmaxAdView vmaxAdView) {
            }

            @Override
            public void didInteractWithAd(VmaxAdView vmaxAdView) {

            }

            @Override
            public void willDismissAd(VmaxAdView vmaxAdView) {
                // Cleared before re-requesting, so no caller shows again until the new
                // interstitial has cached.
                isInterstitialAvailable = false;
                System.out.println("#### ShowInterstitial willDismissAd isInterstitialAvailable :- " + isInterstitialAvailable);
                RequestInterstitial(AdSpotID);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 1000);
            }

            @Override
            public void willPresentAd(VmaxAdView vmaxAdView) {

            }

            @Override
            public void onVideoView(boolean completed, int position, int duration) {

            }

            @Override
            public void onAdExpand() {

            }

            @Override
            public void onAdCollapsed() {

            }
        });
        vmaxAdView.getContext();
        vmaxAdViewInterstitial.showAd();
    }

    /**
     * Shared anti-aliased, bitmap-filtering fill paint created in onCreate.
     */
    public Paint getPaint() {
        return paint;
    }

    /**
     * Builds everything the rest of the class assumes, in this order: screen size, ad agent,
     * bitmap sampling, asset thread, preferences, receiver, music, font and the first splash view,
     * then preference defaults, the billing bind, the worker thread and the price request. The
     * GoogleApiClient is built last; onStart, which runs after onCreate returns, connects it
     * first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("In Immersive enable of onCreate()");
        enableImmersive();
        super.onCreate(savedInstanceState);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Static width and height from the display metrics; other code reads them through the
        // class.
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        System.out.println("Width of the device is === " +width);
        System.out.println("Height of the device is === " +height);
        mActivity = this;

        // The agent is installed and initialised before floatUnitLayout is created and before any
        // float-unit call.
        ggAgent = GreedyGameAgent.install(this, new GreedyAgentListener());
        ggAgent.init();

        floatUnitLayout = new FloatUnitLayout(this);

        System.out.println("#### super.onCreate(savedInstanceState);");

        my_activity=this;
        mActivity = this;
        bfo = new BitmapFactory.Options();

        // Downsamples bitmaps on short screens. With r = 1152 / heightPixels the result is max(1,
        // min(2, round(r - 0.2)), round(r - 0.4)): 1080 px gives r ≈ 1.07 and 1; 480 px gives r =
        // 2.4 and max(1, 2, 2) = 2; 360 px gives r = 3.2 and max(1, 2, 3) = 3.
        bfo.inSampleSize = Math.max(1, Math.max(Math.min(2, Math.round(1152f / getResources().getDisplayMetrics().heightPixels - 0.2f)), Math.round(1152f / getResources().getDisplayMetrics().heightPixels - 0.4f)));
        // Shows the plain layout until the first splash view replaces it further down.
        this.setContentView(R.layout.activity_main);

        assetloader = new AssetLoader(this);
        assetthread = new Thread(assetloader);
        // Runs at maximum priority; onPause interrupts this thread and resumeApp starts a new one
        // if it has ended.
        assetthread.setPriority(Thread.MAX_PRIORITY);
        assetthread.start();


        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);

        // Activity-private preferences holding all saved progress, such as coins, crystals,
        // tutorial_N flags, upgrade_N levels and language; pref_editor is the one editor used on
        // them.
        shared_pref = getPreferences(MODE_PRIVATE);
        pref_editor = shared_pref.edit();
        pokkt = new PokktReceiver();
        // From API 33 (TIRAMISU) a receiver registered at runtime must state whether it is
        // exported; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(pokkt, new android.content.IntentFilter("pokkt_receiver"), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(pokkt, new android.content.IntentFilter("pokkt_receiver"));
        }

        // Menu music starts at launch; onPause stops it and resumeApp starts it again.
        sounds = new MenuMusic(this, 50, 50);
        sounds.startMusic();

        // Both font getters return this one typeface loaded from assets.
        piekos = Typeface.createFromAsset(getAssets(), "zrnic.ttf");
        earthman = piekos;


        // First splash view; the onSplash...Complete methods below replace it with the next splash
        // view in turn.
        focus = new SplashCNView(this);
        setContentView(focus);
        System.out.println("#### this.setContentView(focus);");

        current_activity = this;
        System.out.println("#### MainActivity.current_activity = this;");

        // Commits anything pending before the defaults below are read and written.
        pref_editor.commit();
        // tutorial_5 unset means the first tutorial run never finished, so tutorials 1 to 16 are
        // reset to unseen and max_world to 0.
        if (!getSharedPref().getBoolean("tutorial_5", false)) {
            for (int i = 1; i <= 16; i++) {
                getPrefEditor().putBoolean("tutorial_" + i, false);
            }
            getPrefEditor().putInt("max_world", 0);
            getPrefEditor().commit();

        }

        // Upgrade levels upgrade_0 to upgrade_5 start at 1: a stored 0 or a missing key becomes 1,
        // while any higher level is kept.
        for (int i = 0; i < 6; i++) {
            if (getSharedPref().getInt("upgrade_" + i, 0) == 0) {
                getPrefEditor().putInt("upgrade_" + i, 1);
            }
        }

        pref_editor.commit();

        // Resumes the menu tutorial chain at its first unfinished step: 21 unseen resets 20;
        // otherwise 25 unseen resets 23 and 24 and marks 22 seen; otherwise 28 unseen resets 27
        // and marks 26 seen. onKeyDown repeats this when backing out of a game-over tutorial.
        if (!getSharedPref().getBoolean("tutorial_21", false)) {
            getPrefEditor().putBoolean("tutorial_20", false);
            getPrefEditor().commit();
        } else if (!getSharedPref().getBoolean("tutorial_25", false)) {
            getPrefEditor().putBoolean("tutorial_23", false);
            getPrefEditor().putBoolean("tutorial_24", false);
            getPrefEditor().putBoolean("tutorial_22", true);
            getPrefEditor().commit();
        } else if (!getSharedPref().getBoolean("tutorial_28", false)) {
            getPrefEditor().putBoolean("tutorial_27", false);
            getPrefEditor().putBoolean("tutorial_26", true);
            getPrefEditor().commit();
        }

        // Binds to the store's billing service by explicit package; iabs is set later in iabconn,
        // so the worker thread may find it null on its first passes.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, iabconn, Context.BIND_AUTO_CREATE);

        // placeholder price labels until the store prices are known
        for (int i = 0; i < 4; i++) {
            // i = 0, 1 fill slots 0 and 1 and i = 2, 3 fill slots 4 and 5, the four slots run()
            // later overwrites with store prices for badges3, badges4, badges1 and badges2 in that
            // order.
            if (i < 2) {
                Params.IAP_PRICES[i] = getString(R.string.login_to_google);
            } else {
                Params.IAP_PRICES[i + 2] = getString(R.string.login_to_google);
            }
        }

        // SKUs badges1 to badges4 under this package name, queried for prices in run().
        ArrayList<String> iapsku = new ArrayList<String>();
        for (int i = 0; i < 4; i++) {
            iapsku.add("com.brirorio.shivaay.badges" + (i + 1));
        }
        query_sku = new Bundle();
        query_sku.putStringArrayList("ITEM_ID_LIST", iapsku);

        // Starts the billing and resume worker, which loops until onDestroy sets mthread_end.
        mthread = new Thread(this);
        mthread.start();

        try{
        // Overwrites Params tuning values with quantities from the item collection
        // PricingToolManager delivers; any exception that reaches the catch is dropped, and
        // whatever was not yet written keeps its Params value.
        PricingToolManager.GetAllItems(this, 3000, 3000, new OnItemCollectionReceiveListener() {
            @Override
            public void OnItemCollectionReceive(ItemCollection itemCollection) {
                Log.d("dtw", "RG price response");
                // Items MISSION_BONUS_1 to MISSION_BONUS_100 fill slots 0 to 99.
                for (int i = 0; i < 100; i++) {
                    Params.MISSION_BONUS[i] = (int) itemCollection.getItem("MISSION_BONUS_" + (i + 1)).getQuantity();
                }
                for (int i = 0; i < 6; i++) {
                    // Slot to item: 0 takes GADGET_PRICE_1, 1 takes _2, 2 takes _4, 3 takes _3, 4
                    // takes _5 and 5 takes _6, so items 3 and 4 land in each other's slots.
                    if(i==2){
                        Params.GADGET_PRICE[i] = (int) itemCollection.getItem("GADGET_PRICE_" + (i + 2)).getQuantity();
                    }
                    else if(i==3){
                        Params.GADGET_PRICE[i] = (int) itemCollection.getItem("GADGET_PRICE_"+i).getQuantity();
                    }else{
                        Params.GADGET_PRICE[i] = (int) itemCollection.getItem("GADGET_PRICE_" + (i + 1)).getQuantity();
                    }

                }
                for (int i = 0; i < 6; i++) {
                    Params.CRYSTAL_SCREEN_QUANTITIES[i] = (int) itemCollection.getItem("CRYSTAL_SCREEN_QUANTITIES_" + (i + 1)).getQuantity();
                }
                // Only price slots 2 and 3 are set here, from CRYSTAL_SCREEN_PRICES_3 and _4; the
                // other slots keep their Params values.
                for (int i = 2; i < 4; i++) {
                    Params.CRYSTAL_SCREEN_PRICES[i] = (int) itemCollection.getItem("CRYSTAL_SCREEN_PRICES_" + (i + 1)).getQuantity();
                }
                // Item names are 1-based in both indices, so slot [0][0] reads UPGRADE_PRICES_1_1
                // and slot [2][1] reads UPGRADE_PRICES_3_2.
                for (int i = 0; i < Params.UPGRADE_PRICES.length; i++) {
                    for (int s = 0; s < Params.UPGRADE_PRICES[i].length; s++) {
                        Params.UPGRADE_PRICES[i][s] = (int) itemCollection.getItem("UPGRADE_PRICES_" + (i + 1) + "_" + (s + 1)).getQuantity();
                    }
                }
                Params.INSTANT_REVIVE_FACTOR = (float) itemCollection.getItem("INSTANT_REVIVE_FACTOR").getQuantity();

                Params.COIN_BONUS = (int) itemCollection.getItem("COIN_BONUS").getQuantity();
                Params.CRYSTAL_BONUS = (int) itemCollection.getItem("CRYSTAL_BONUS").getQuantity();
                Params.RUNS_BEFORE_CRATEBASH = (int) itemCollection.getItem("RUNS_BEFORE_CRATEBASH").getQuantity();
                Params.COIN_CRATE_REWARD = (int) itemCollection.getItem("COIN_CRATE_REWARD").getQuantity();
                Params.HOVERBOARD_DISTANCE = (int) itemCollection.getItem("HOVERBOARD_DISTANCE").getQuantity();
                Params.PROTOTRUK_DISTANCE = (int) itemCollection.getItem("PROTOTRUK_DISTANCE").getQuantity();
                Log.d("dtwrgp", "all prices loaded");
            }
        });
        }
        catch (Exception e){}
        // mission_i flags are 0-based while the switch uses i + 1, so mission_1 to mission_5 map
        // to the five achievements; unlockAchievement does nothing unless isSignedIn is true at
        // that moment.
        for (int i = 0; i < Params.TOTAL_MISSIONS; i++) {
            if (getSharedPref().getBoolean("mission_" + i, false)) {
                switch (i + 1) {
                    case 2:
                        unlockAchievement(R.string.achievement_really_start);
                        break;
                    case 3:
                        unlockAchievement(R.string.achievement_really_bored);
                        break;
                    case 4:
                        unlockAchievement(R.string.achievement_bored);
                        break;
                    case 5:
                        unlockAchievement(R.string.achievement_humble);
                        break;
                    case 6:
                        unlockAchievement(R.string.achievement_arrogant);
                        break;
                }
            }

        }
        System.out.println("#### MainActivity Ends");

        // Client for the Games API with this activity as both callback receivers; connected from
        // onStart, onActivityResult and onSignInButtonClicked.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
        // On a first launch the stored value is 0, so the event is sent and 9 is put pending;
        // onStart then writes 5 and commits, so later launches skip this block.
        if (getSharedPref().getInt("bFirstTimeLaunch", 0) != 5) {
            RGAManager.sendEvent(new RGAEvent("FIRST_LAUNCH", "FIRST_LAUNCH"));
            getPrefEditor().putInt("bFirstTimeLaunch", 9);
            System.out.println("#### FIRST LAUNCH  hereeeeeeeeeeeeeeeeee ();");
        }
    }

    /**
     * type maps to a SKU through id = (type + 2) % 6 and badges(id + 1): type 4 buys badges1, 5
     * badges2, 0 badges3 and 1 badges4, matching the IAP_PRICES slots run() fills. The store's
     * purchase screen starts with request code 4749, handled in onActivityResult.
     */
    public void buyCrystals(int type) {
        int id = (type + 2) % 6;

        try {
            // Billing API version 3, the in-app product type and an empty developer payload.
            Bundle buyIntentBundle = iabs.getBuyIntent(3, getPackageName(),
                    getPackageName() + ".badges" + (id + 1), "inapp", "");
            if (buyIntentBundle != null) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                if (pendingIntent != null) {
                    startIntentSenderForResult(pendingIntent.getIntentSender(), 4749, new Intent(),
                            0, 0, 0);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the store purchase result (4749) and the Play Games sign-in result (RC_SIGN_IN); any
     * other request code, RC_UNUSED included, only reaches super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MainActivity", "onActivityResult()->>Called" + requestCode + "  " + resultCode);
        // A successful purchase only queues its token in purchase_waiting[N - 1] for badgesN;
        // crystals are credited after the worker thread consumes it.
        if ((requestCode == 4749) && (data != null)) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);

                    String sku = jo.getString("productId");
                    if (sku.equalsIgnoreCase("com.brirorio.shivaay.badges1")) {
                        purchase_waiting[0] = jo.getString("purchaseToken");
                    } else if (sku.equalsIgnoreCase("com.brirorio.shivaay.badges2")) {
                        purchase_waiting[1] = jo.getString("purchaseToken");
                    } else if (sku.equalsIgnoreCase("com.brirorio.shivaay.badges3")) {
                        purchase_waiting[2] = jo.getString("purchaseToken");
                    } else if (sku.equalsIgnoreCase("com.brirorio.shivaay.badges4")) {
                        purchase_waiting[3] = jo.getString("purchaseToken");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled purchase is reported to CrystalView when that view is showing.
                if (focus != null && focus.getClass() == CrystalView.class) {
                    ((CrystalView) focus).onPurchaseCancelled();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MainActivity", "onActivityResult()->>Called" + requestCode);
        // Both sign-in flags are cleared whatever the outcome, so a later failure can start a new
        // resolution.
        if (requestCode == RC_SIGN_IN) {
            Log.d("MainActivity", "RC_SIGN_IN ()->>Called");
            if (data != null)
                Log.d("MainActivity", "RC_SIGN_IN ()->>Called" + data);
            mSignInClicked = false;
            mResolvingConnectionFailure = false;

          // Cancelling stores bFirstUserGPGS = 5, which stops onStart from connecting on later
          // starts unless a sign-in has succeeded before (bFirstUserGPGSSuccess = 8).
          if (resultCode == Activity.RESULT_CANCELED) {
                getPrefEditor().putInt("bFirstUserGPGS", 5);
                getPrefEditor().commit();

              Log.d("MainActivity", "RESULT_CANCELED: " + getSharedPref().getInt("bFirstUserGPGS", 0));

           }
            // On success it connects and, when the menu is showing, records success as 8, sets
            // start_gpgs and rebuilds the menu.
            if (resultCode == Activity.RESULT_OK) {
                Log.d("MainActivity", "RESULT_OK ()->>Called");
                mGoogleApiClient.connect();
                if (focus.getClass() == MenuView.class) {
                    getPrefEditor().putInt("bFirstUserGPGSSuccess", 8);
                    getPrefEditor().commit();
                    ((MenuView) focus).start_gpgs = true;
                    openMenu();

                }

            } else {
                // Every result other than RESULT_OK, cancel included, shows the sign-in error
                // dialog and, from the menu, rebuilds it with start_gpgs false.
                BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.signin_other_error);
                Log.d("MainActivity", "RESULT_OK () else->>Called");

                if (focus.getClass() == MenuView.class) {
                    ((MenuView) focus).start_gpgs = false;
                    openMenu();

                }


        }
            Log.d("MainActivity", "focus.getClass()" + String.valueOf(focus.getClass()));
          }
    }

    /**
     * Called from the worker thread after onPause. synchronized makes the test and clear of
     * resume_pending one step, so one call restarts the asset thread and music; the thread is
     * replaced only if it is missing or has ended.
     */
    private synchronized void resumeApp() {
        if (resume_pending) {
            resume_pending = false;
            if (assetthread == null || !assetthread.isAlive()) {
                assetthread = new Thread(assetloader);
                assetthread.start();
            }
            minimized = false;
            sounds.startMusic();
        }
    }

    /**
     * Purchase tokens waiting to be consumed, slot N - 1 for badgesN; written by onActivityResult
     * on the main thread and by run() on the worker, and cleared by run() after a successful
     * consume.
     */
    public String[] purchase_waiting = new String[4];

    /**
     * Each outer pass asks the billing service for prices and owned purchases; the inner loop then
     * sleeps 500 ms per pass, resumes the app when due and consumes queued tokens. The inner loop
     * repeats only after a successful price query, so until the service is bound and answers, the
     * queries repeat about every 500 ms.
     */
    @Override
    public void run() {
        while (!mthread_end) {
            boolean iap_ready = false;

            // iap
            if (iabs != null) {
                try {
                    // RESPONSE_CODE 0 is the billing OK result; anything else leaves iap_ready
                    // false.
                    Bundle sku_details = iabs.getSkuDetails(3, getPackageName(), "inapp", query_sku);
                    if (sku_details != null && sku_details.getInt("RESPONSE_CODE") == 0) {
                        ArrayList<String> skuList = sku_details.getStringArrayList("DETAILS_LIST");
                        for (String thisResponse : skuList) {
                            JSONObject sku_detail = new JSONObject(thisResponse);
                            String sku = sku_detail.getString("productId");
                            String price = sku_detail.getString("price");
                            // Store prices go to the slots buyCrystals reads by type: badges1 to
                            // slot 4, badges2 to 5, badges3 to 0, badges4 to 1.
                            if (sku.equalsIgnoreCase("com.brirorio.shivaay.badges1")) {
                                Params.IAP_PRICES[4] = price;
                            } else if (sku.equalsIgnoreCase("com.brirorio.shivaay.badges2")) {
                                Params.IAP_PRICES[5] = price;
                            } else if (sku.equalsIgnoreCase("com.brirorio.shivaay.badges3")) {
                                Params.IAP_PRICES[0] = price;
                            } else if (sku.equalsIgnoreCase("com.brirorio.shivaay.badges4")) {
                                Params.IAP_PRICES[1] = price;
                            }
                            Log.d("dtw", "sku: " + sku + ", price: " + price);
                        }
                        Log.d("dtw", "iap ready: " + getPackageName());
                        iap_ready = true;
                    }

                    // Owned purchases not yet consumed, such as one interrupted before
                    // consumption, are queued again here; the item and data lists are paired by
                    // index.
                    Bundle owned_purchases = iabs.getPurchases(3, getPackageName(), "inapp", null);
                    if (owned_purchases.getInt("RESPONSE_CODE") == 0) {
                        ArrayList<String> purchaseList = owned_purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseJSONList = owned_purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                        owned_purchases.getStringArrayList("INAPP_DATA_SIGNATURE");
                        owned_purchases.getString("INAPP_CONTINUATION_TOKEN");

                        for (int i = 0; i < purchaseJSONList.size(); i++) {
                            String purchase = purchaseJSONList.get(i);
                            String sku = purchaseList.get(i);
                            JSONObject jo = new JSONObject(purchase);

                            if (sku.equalsIgnoreCase("com.brirorio.shivaay.badges1")) {
                                purchase_waiting[0] = jo.getString("purchaseToken");
                            } else if (sku.equalsIgnoreCase("com.brirorio.shivaay.badges2")) {
                                purchase_waiting[1] = jo.getString("purchaseToken");
                            } else if (sku.equalsIgnoreCase("com.brirorio.shivaay.badges3")) {
                                purchase_waiting[2] = jo.getString("purchaseToken");
                            } else if (sku.equalsIgnoreCase("com.brirorio.shivaay.badges4")) {
                                purchase_waiting[3] = jo.getString("purchaseToken");
                            }
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            do {
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }

                // The app resumes only once it is in the foreground and the keyguard no longer
                // restricts input, so a return to a locked screen waits for the unlock.
                if (resume_pending && in_foreground) {
                    KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                    if (!km.inKeyguardRestrictedInputMode()) {
                        resumeApp();
                    }
                }

                // Every non-null slot is tried on each pass.
                for (int i = 0; i < purchase_waiting.length; i++) {
                    if (purchase_waiting[i] != null) {
                        Log.d("dtwiap", "running iap");
                        boolean was_pirated = false;
                        if (!was_pirated) {
                            try {
                                // Result 0 means consumed; any other result keeps the token for
                                // another try on the next 500 ms pass.
                                int result = iabs.consumePurchase(3, getPackageName(), purchase_waiting[i]);
                                Log.d("dtwiap", "response code: " + result);
                                if (result == 0) {
                                    purchase_waiting[i] = null;

                                    // Slot i credits CRYSTAL_SCREEN_QUANTITIES[(i + 4) % 6]:
                                    // badges1 gives index 4, badges2 5, badges3 0, badges4 1, the
                                    // inverse of the mapping in buyCrystals, so the quantity
                                    // matches the type that was bought.
                                    int id = ((i + 2) + 2) % 6;

                                    // Crystals are committed before the RGAManager event, so the
                                    // event reports the new total.
                                    getPrefEditor().putInt("crystals", getSharedPref().getInt("crystals", 0) + Params.CRYSTAL_SCREEN_QUANTITIES[id]);
                                    getPrefEditor().commit();

                                    RGAManager.sendEvent(new RGAEvent("Coins", "com.brirorio.shivaay.badges" + (i + 1), "3", "" + Params.CRYSTAL_SCREEN_QUANTITIES[id], "" + getSharedPref().getInt("crystals", 0), ""));

                                    // onPurchaseSuccess is called on this worker thread, not the
                                    // main thread.
                                    if (focus != null && focus.getClass() == CrystalView.class) {
                                        ((CrystalView) focus).onPurchaseSuccess();
                                    }

                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } while (!mthread_end && iap_ready);
        }
    }

    /**
     * Cleans up in this order: the receiver (errors ignored), RGAManager, the worker's stop flag,
     * the static handle, the scene, then the billing bind.
     */
    @Override
    public void onDestroy() {
        try{unregisterReceiver(pokkt);}catch (Exception e){}
        RGAManager.destroy();
        // The worker sees the flag after its current 500 ms sleep and leaves both loops.
        mthread_end = true;
        current_activity = null;
        Scene.kill();
        super.onDestroy();
        // Unbinds only if the service had connected; iabs is null otherwise.
        if (iabs != null) {
            unbindService(iabconn);
        }
    }

    /**
     * First splash done: it is destroyed and the next splash view takes its place.
     */
    public void onSplashOneComplete() {
        focus.destroy();
        focus = new SplashRelianceView(this);
        setContentView(focus);
    }

    /**
     * Shows the following splash view and applies any saved language before later views read
     * strings.
     */
    public void onSplashTwoComplete() {
        focus.destroy();
        focus = new SplashRocktasticView(this);
        setContentView(focus);
        int lang = shared_pref.getInt("language", 0);
        if (lang > 0) {
            Locale locale = new Locale("en");
            // language 0 leaves the locale alone; otherwise lang - 1 picks it: 1 gives "en", 2
            // "xh", 3 "xk", 4 "xt", 5 "xe", and any higher value falls back to "en". onResume
            // repeats the same mapping.
            switch (lang - 1) {
                case 1:
                    locale = new Locale("xh");
                    break;
                case 2:
                    locale = new Locale("xk");
                    break;
                case 3:
                    locale = new Locale("xt");
                    break;
                case 4:
                    locale = new Locale("xe");
                    break;
                case 0:
                default:
                    break;
            }
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Updates the base context's resources so getString returns strings for the chosen
            // locale.
            getBaseContext().getResources().updateConfiguration(
                    config,
                    getBaseContext().getResources().getDisplayMetrics());

        }
    }

    /**
     * Shows SplashGameView, whose back key onKeyDown swallows.
     */
    public void onSplashThreeComplete() {
        focus.destroy();
        focus = new SplashGameView(this);
        setContentView(focus);
    }

    /**
     * Opens the language screen and sets up the ad SDK: init, the wallet listener, a rewarded
     * video bound to the Gold Coins wallet element, and the first rewarded and interstitial cache
     * requests. The view becomes the content only after the ads are requested.
     */
    public void openLanguage() {
        focus.destroy();
        focus = new LanguageView(this);

        // ################## VMAX STARTS

        VmaxSdk.init(this);
        System.out.println("#### VmaxSdk.init(this);");

        InitializeVmaxWalletListener();
        System.out.println("#### InitializeVmaxWalletListener");

        WalletElement walletElementGold = Wallet.getInstance(this).addWalletElement("Gold Coins");
        walletElementGold.setWalletListener(vmaxWalletListener);

        vmaxAdView = AdContainer.getInstance().getAdView(vmaxRewardedVideoSpotId);

        // The RewardVideo ties the rewarded spot to the Gold Coins wallet element;
        // initRewardedVideo attaches it to the mutable view for that spot, and the delegate
        // receives its popup callbacks.
        RewardVideo rewardedVideo = new RewardVideo(this, walletElementGold);
        vmaxAdView = VmaxAdView.getMutableInstance(this, vmaxRewardedVideoSpotId, VmaxAdView.UX_INTERSTITIAL);
        vmaxAdView.initRewardedVideo(rewardedVideo);
        rewardedVideo.setDelegate(rewardedVideoDelegate);
        System.out.println("#### Vmax SDK Current Version" + VmaxSdk.getSDKVersion());

        // Starts caching one rewarded video and one interstitial so their availability flags can
        // turn true before a screen asks for them.
        RequestRewardedVideo(vmaxRewardedVideoSpotId);

        RequestInterstitial(AD_SPOT_INTERSTITIAL);

        // ################### VMAX END

        setContentView(focus);
    }

    public void onIntroComplete() {
        openLanguage();
    }

    /**
     * Loads the three menu background bitmaps before opening the menu; startLevel unloads them and
     * stopLevel loads them again.
     */
    public void onSplashFourComplete() {
        focus.destroy();
        getAssetLoader().load(R.drawable.opening_background, 1);
        getAssetLoader().load(R.drawable.opening_toppattern, 1);
        getAssetLoader().load(R.drawable.opening_bubbles, 1);

        openMenu();
        sounds.startMusic();
    }

    public SharedPreferences getSharedPref() {
        return shared_pref;
    }

    public SharedPreferences.Editor getPrefEditor() {
        return pref_editor;
    }

    public Typeface getPiekos() {
        return piekos;
    }

    public Typeface getEarthman() {
        return earthman;
    }

    /**
     * Number of the open dialog, 0 when none; onKeyDown compares it with fixed numbers to tell
     * which tutorial step is on screen.
     */
    public int getTutorialIndex() {
        return tutorial_index;
    }

    /**
     * Opens tutorial dialog number index for a screen of w by h: chooses its bitmaps, fits its
     * text and loads the bitmaps. Returns false and changes nothing when that dialog is already
     * open; otherwise any open dialog is closed first (and marked seen) and true is returned.
     */
    public boolean loadDialog(int index, float w, float h, Paint base) {
        if (index == tutorial_index) {
            return false;
        }

        // dialog_time is set only when no dialog was open, so a chain of dialogs keeps the first
        // one's time.
        if (dialog_loaded) {
            unloadDialog();
        } else {
            dialog_time = System.currentTimeMillis();
        }

        tutorial_paint = base;

        dialog_button_pressed = false;
        dialog_cancel_pressed = false;
        tutorial_index = index;
        screen_width = w;
        screen_height = h;

        dialog_loaded = true;


        // Picks background, gesture image, confirm and cancel bitmaps by number. An index with no
        // case leaves all four at -1, as they always are when no dialog was open.
        switch (index) {
            case 1:
            case 3:
                tutorial_canvas = R.drawable.tutorial_canvas;
                tutorial_image = R.drawable.tutorial_gesture_taphold;
                tutorial_button = -1;
                tutorial_cancel = -1;
                break;
            case 2:
            case 8:
                tutorial_canvas = R.drawable.tutorial_canvas;
                tutorial_image = -1;
                tutorial_button = R.drawable.button_414_next;
                tutorial_cancel = -1;
                break;
            case 4:
                tutorial_canvas = R.drawable.tutorial_canvas;
                tutorial_image = -1;
                tutorial_button = -1;
                tutorial_cancel = -1;
                break;
            case 5:
                tutorial_canvas = R.drawable.tutorial_canvas;
                tutorial_image = -1;
                tutorial_button = R.drawable.button_414_ok;
                tutorial_cancel = -1;
                break;
            case 7:
                tutorial_canvas = R.drawable.tutorial_canvas;
                tutorial_image = -1;
                tutorial_button = R.drawable.button_414_ok;
                tutorial_cancel = -1;
                break;
            case 9:
                tutorial_canvas = R.drawable.tutorial_canvas;
                tutorial_image = -1;
                tutorial_button = -1;
                tutorial_cancel = -1;
                break;
            case 10:
                tutorial_canvas = R.drawable.tutorial_canvas;
                tutorial_image = -1;
                tutorial_button = -1;
                tutorial_cancel = -1;
                break;
            case 11:
                tutorial_canvas = R.drawable.tutorial_canvas;
                tutorial_image = -1;
                tutorial_button = R.drawable.button_414_ok;
                tutorial_cancel = -1;
                break;
            case 12:
                tutorial_canvas = R.drawable.tutorial_canvas;
                tutorial_image = -1;
                tutorial_button = -1;
                tutorial_cancel = -1;
                break;
            case 13:
                tutorial_canvas = R.drawable.tutorial_canvas;
                tutorial_image = -1;
                tutorial_button = R.drawable.button_414_ok;
                tutorial_cancel = -1;
                break;
            case 14:
            case 15:
            case 39:
                tutorial_canvas = R.drawable.tutorial_canvas;
                tutorial_image = R.drawable.tutorial_gesture_taphold;
                tutorial_button = R.drawable.button_414_ok;
                tutorial_cancel = -1;
                break;
            case 16:
            case 32:
                tutorial_canvas = R.drawable.tutorial_canvas;
                tutorial_image = -1;
                tutorial_button = -1;
                tutorial_cancel = -1;
                break;
            case 18:
            case 19:
            case 24:
            case 33:
            case 35:
                tutorial_canvas = R.drawable.tutorial_canvas_formenu;
                tutorial_image = -1;
                tutorial_button = R.drawable.button_414_next;
                tutorial_cancel = -1;
                break;
            case 29:

            case 34:
            case 36:
            case 40:
            case 41:
            case 42:
            case 43:
                tutorial_canvas = R.drawable.tutorial_canvas_formenu;
                tutorial_image = -1;
                tutorial_button = R.drawable.button_414_ok;
                tutorial_cancel = -1;
                break;
            case 17:
            case 20:
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 27:
            case 28:
                tutorial_canvas = R.drawable.tutorial_canvas_shrunkformenu;
                tutorial_image = -1;
                tutorial_button = -1;
                tutorial_cancel = -1;
                break;
            case 37:
            case 38:
                tutorial_canvas = R.drawable.tutorial_canvas_formenu;
                tutorial_image = -1;
                tutorial_button = R.drawable.button_414_ok;
                tutorial_cancel = R.drawable.button_414_continue_no;
                break;
            case 1000:
                tutorial_canvas = R.drawable.tutorial_canvas_formenu;
                tutorial_image = -1;
                tutorial_button = R.drawable.button_414_ok;
                tutorial_cancel = R.drawable.button_414_continue_no;
                break;
        }

        // Only the tap-and-hold gesture is kept as an image; any other value is cleared.
        if (tutorial_image != R.drawable.tutorial_gesture_taphold) {
            tutorial_image = -1;
        }

        base.setTypeface(getPiekos());

        // Text comes from the string resource named tutorial_N; number 1000 reuses the text of
        // tutorial_3.
        String dialog_text = "";
        if (index == 1000) {
            dialog_text = getString(getResources().getIdentifier("tutorial_3", "string", getPackageName()));
        } else {
            dialog_text = getString(getResources().getIdentifier("tutorial_" + tutorial_index, "string", getPackageName()));
        }
        // Dialog 21 shows the current crystal count in place of X_X.
        if (index == 21) {
            dialog_text = dialog_text.replace("X_X", "" + shared_pref.getInt("crystals", 0));
        }

        // Box size in units of h: with h = 720 the in-game box is 855 by about 162 without an
        // image and 585 by about 162 with one, the menu box 795 by 195 and the shrunk box 765 by
        // 135. The in-game background also pauses the game.
        if (tutorial_canvas == R.drawable.tutorial_canvas) {
            if (tutorial_image == -1) {
                dialog_lines = fitTextToBox(dialog_text, 1.1875f * h, 0.22460938f * h, base);
            } else {
                dialog_lines = fitTextToBox(dialog_text, 0.8125f * h, 0.22460938f * h, base);
            }
            game.pause();
        } else if (tutorial_canvas == R.drawable.tutorial_canvas_formenu) {
            dialog_lines = fitTextToBox(dialog_text, 1.1041666f * h, 0.27083334f * h, base);
        } else if (tutorial_canvas == R.drawable.tutorial_canvas_shrunkformenu) {
            dialog_lines = fitTextToBox(dialog_text, 1.0625f * h, 0.1875f * h, base);
        }

        // Each part in use is loaded; unloadDialog unloads the same ids.
        if (tutorial_canvas != -1) {
            getAssetLoader().load(tutorial_canvas, 1);
        }
        if (tutorial_image != -1) {
            getAssetLoader().load(tutorial_image, 1);
        }
        if (tutorial_button != -1) {
            getAssetLoader().load(tutorial_button, 1);
        }
        if (tutorial_cancel != -1) {
            getAssetLoader().load(tutorial_cancel, 1);
        }

        return true;

    }

    /**
     * Closes the open dialog: marks tutorial_N seen and commits, restarts the game for an in-game
     * dialog (undoing the pause from loadDialog), unloads its bitmaps and resets all dialog state.
     * Does nothing when no dialog is open.
     */
    public void unloadDialog() {
        if (dialog_loaded) {
            getPrefEditor().putBoolean("tutorial_" + tutorial_index, true);
            Log.d("dtw", "unload dialog " + tutorial_index);
            getPrefEditor().commit();

            if (tutorial_canvas == R.drawable.tutorial_canvas) {
                game.start();
            }

            if (tutorial_canvas != -1) {
                getAssetLoader().unload(tutorial_canvas);
            }
            if (tutorial_image != -1) {
                getAssetLoader().unload(tutorial_image);
            }
            if (tutorial_button != -1) {
                getAssetLoader().unload(tutorial_button);
            }
            if (tutorial_cancel != -1) {
                getAssetLoader().unload(tutorial_cancel);
            }

            tutorial_canvas = -1;
            tutorial_image = -1;
            tutorial_button = -1;
            tutorial_cancel = -1;
            tutorial_index = 0;
            dialog_loaded = false;
            dialog_button_pressed = false;
            dialog_cancel_pressed = false;

        }
    }

    /**
     * Hit test for the confirm button, using the same positions drawDialog draws it at.
     */
    public boolean dialogInRange(float x, float y) {
        if (!dialog_loaded) {
            return false;
        }

        if (tutorial_cancel != -1) {
            // With a cancel button the confirm button is drawn 0.1953125 h further left, so the
            // touch moves right by the same amount before the test.
            x += 0.1953125f * screen_height;
        }

        if (tutorial_canvas == R.drawable.tutorial_canvas) {
            // With ratio = screen_width / screen_height, the in-game button spans x from
            // (1.0377604 + ratio - 1.7777778) h to (1.3072916 + ratio - 1.7777778) h and y from
            // 0.25 h to about 0.3796 h; on 1280 by 720 the shift is 0, giving x about 747 to 941
            // and y 180 to about 273.
            float button_left = (1.0377604f + (screen_width / screen_height - 1.7777778f));
            float button_right = (1.3072916f + (screen_width / screen_height - 1.7777778f));
            if (x > button_left * screen_height && x < button_right * screen_height && y > 0.25f * screen_height && y < 0.37955728f * screen_height) {

                return true;
            }
        } else {
            // Menu dialogs: on 1280 by 720 the confirm area runs from about 543 to 737 in x and
            // from about 453 to 546 in y.
            if (x > (0.75390625f + (screen_width / screen_height - 1.7777778f) / 2.0f) * screen_height && x < (1.0234375f + (screen_width / screen_height - 1.7777778f)) * screen_height && y > 0.62890625f * screen_height && y < 0.75846356f * screen_height) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hit test for the cancel button, only when the dialog has one. Moving the touch left by
     * 0.1953125 h reuses the confirm area, which puts the cancel area at 0.75390625 + 0.1953125 =
     * 0.94921875 h plus the shift, where drawDialog draws the cancel bitmap.
     */
    public boolean cancelInRange(float x, float y) {
        if (!dialog_loaded || tutorial_cancel == -1) {
            return false;
        }

        x -= 0.1953125f * screen_height;

        if (x > (0.75390625f + (screen_width / screen_height - 1.7777778f) / 2.0f) * screen_height && x < (1.0234375f + (screen_width / screen_height - 1.7777778f)) * screen_height && y > 0.62890625f * screen_height && y < 0.75846356f * screen_height) {
            return true;
        }
        return false;
    }

    /**
     * Marks the confirm button pressed and plays the click, only while a dialog is open; the
     * action waits for releaseDialogButton.
     */
    public void pressDialogButton() {
        System.out.println("Value of dialogInRange screen_height ===  " + screen_height);
        System.out.println("Value of dialogInRange screen_width ===  " + screen_width);
        if (dialog_loaded) {
            dialog_button_pressed = true;
            getSounds().playEffect(R.raw.standard_click);
        }
    }

    /**
     * Drops a press without acting, so a following release does nothing.
     */
    public void offDialogButton() {
        dialog_button_pressed = false;
    }

    /**
     * Acts on a pressed confirm button: dialogs 2, 8, 9, 14, 18, 19, 21, 24, 25, 28, 33 and 35
     * open the next number (18 opens 19), 10 opens 9, and any other number closes the dialog.
     * Moving on goes through loadDialog, which marks the current dialog seen first. Returns
     * whether a press was handled.
     */
    public boolean releaseDialogButton() {

        if (dialog_button_pressed)

        {
            if (tutorial_index == 2 || tutorial_index == 8
                    || tutorial_index == 9 || tutorial_index == 14
                    || tutorial_index == 18 || tutorial_index == 19
                    || tutorial_index == 21 || tutorial_index == 24
                    || tutorial_index == 25 || tutorial_index == 28
                    || tutorial_index == 33 || tutorial_index == 35) {
                loadDialog(tutorial_index + 1, screen_width,
                        screen_height, tutorial_paint);
            } else if (tutorial_index == 10) {
                loadDialog(tutorial_index - 1, screen_width,
                        screen_height, tutorial_paint);
            } else {
                unloadDialog();
            }
            dialog_button_pressed = false;

            return true;
        }
        return false;
    }




    /**
     * Marks cancel pressed and plays the click whenever a dialog is open, even one without a
     * cancel button.
     */
    public void pressDialogCancel() {
        System.out.println("pressDialogCancel() 1111111111111111111111111111");
        if (!dialog_loaded){
            System.out.println("pressDialogCancel() 2222222222222222222222222222");
            return;

        }else {
            dialog_cancel_pressed = true;
            System.out.println("pressDialogCancel() 333333333333333333333333333");
            getSounds().playEffect(R.raw.standard_click);
            System.out.println("pressDialogCancel() 4444444444444444444444444444444444");
        }
    }


    public void offDialogCancel() {
        dialog_cancel_pressed = false;
    }

    /**
     * A pressed cancel is turned into a confirm release, so it takes the same step
     * releaseDialogButton would; for the dialogs that have a cancel button (37, 38 and 1000) that
     * closes the dialog.
     */
    public boolean releaseDialogCancel() {
        if (dialog_cancel_pressed) {
            dialog_button_pressed = true;
            dialog_cancel_pressed = false;
            return releaseDialogButton();
        }
        return false;
    }

    /**
     * Draws the open dialog: background, buttons (darkened while pressed), gesture image and the
     * fitted text lines. Returns false only when no dialog is open; while the background bitmap is
     * not yet loaded it returns true without drawing.
     */
    public boolean drawDialog(Canvas canvas, Paint paint) {
        if (!dialog_loaded) {
            return false;
        }

        paint.setTypeface(getPiekos());
        paint.setColor(0xFFFFFFFF);

        Bitmap img = getAssetLoader().get(tutorial_canvas);
        if (img == null) {
            return true;
        }
        if (tutorial_canvas == R.drawable.tutorial_canvas || tutorial_canvas == R.drawable.tutorial_canvas_shrunkformenu) {
            // in-game and shrunk dialogs sit in the top right corner
            canvas.drawBitmap(img, screen_width - img.getWidth(), 0.0f, paint);
        } else {
            // Menu dialogs are centred on the screen.
            canvas.drawBitmap(img, (screen_width - img.getWidth()) / 2.0f, (screen_height - img.getHeight()) / 2.0f, paint);
        }

        if (tutorial_button != -1) {
            img = getAssetLoader().get(tutorial_button);
            if (tutorial_cancel != -1) {
                Bitmap cancel = getAssetLoader().get(tutorial_cancel);
                if (cancel != null) {
                    if (dialog_cancel_pressed) {
                        // The dark filter is set only around the pressed button and cleared right
                        // after, so later draws with the same paint are not darkened.
                        paint.setColorFilter(Params.filter_dark);
                    }
                    // Cancel button at (0.94921875 + (ratio - 1.7777778) / 2) h across and
                    // 0.62890625 h down, about (683, 453) on 1280 by 720.
                    canvas.drawBitmap(cancel, (0.94921875f + (screen_width / screen_height - 1.7777778f) / 2.0f) * screen_height, 0.62890625f * screen_height, paint);
                    if (dialog_cancel_pressed) {
                        paint.setColorFilter(null);
                    }
                }
                // shift the confirm button left to make room for the cancel button
                canvas.save();
                canvas.translate(-0.1953125f * screen_height, 0.0f);
            }
            if (img != null) {
                if (dialog_button_pressed) {
                    paint.setColorFilter(Params.filter_dark);
                }
                if (tutorial_canvas == R.drawable.tutorial_canvas) {
                    canvas.drawBitmap(img, (1.0377604f + (screen_width / screen_height - 1.7777778f)) * screen_height, 0.25f * screen_height, paint);
                } else {
                    canvas.drawBitmap(img, (0.75390625f + (screen_width / screen_height - 1.7777778f) / 2.0f) * screen_height, 0.62890625f * screen_height, paint);
                }
                if (dialog_button_pressed) {
                    paint.setColorFilter(null);
                }
            }
            if (tutorial_cancel != -1) {
                // Undoes the shift so the image and text below are not moved.
                canvas.restore();
            }
        }

        paint.setTextAlign(Paint.Align.CENTER);
        // Size chosen by fitTextToBox when the dialog was loaded; each line is centred on its x
        // position.
        paint.setTextSize(dialog_text_size);

        if (tutorial_image != -1) {
            img = getAssetLoader().get(tutorial_image);
            if (img != null) {
                canvas.drawBitmap(img, screen_width - img.getWidth(), 0.0f, paint);
            }
        }

        // an empty last line means the text is pushed down by half a line
        boolean last_line_empty = dialog_lines[dialog_lines.length - 1].length() == 0;
        if (last_line_empty) {
            canvas.save();
            canvas.translate(0.0f, paint.getTextSize() / 2.0f);
        }

        if (tutorial_canvas == R.drawable.tutorial_canvas) {
            for (int i = 0; i < dialog_lines.length; i++) {
                if (tutorial_image == -1) {
                    canvas.drawText(dialog_lines[i], (1.15625f + (screen_width / screen_height - 1.7777778f)) * screen_height, 0.031578947f * screen_height + paint.getTextSize() * (i + 0.61f), paint);
                } else {
                    canvas.drawText(dialog_lines[i], (0.96875f + (screen_width / screen_height - 1.7777778f)) * screen_height, 0.031578947f * screen_height + paint.getTextSize() * (i + 0.61f), paint);
                }
            }
        } else if (tutorial_canvas == R.drawable.tutorial_canvas_formenu) {
            for (int i = 0; i < dialog_lines.length; i++) {
                canvas.drawText(dialog_lines[i], (0.8886719f + (screen_width / screen_height - 1.7777778f) / 2.0f) * screen_height, 0.3631579f * screen_height + paint.getTextSize() * (i + 0.61f), paint);
            }
        } else if (tutorial_canvas == R.drawable.tutorial_canvas_shrunkformenu) {
            for (int i = 0; i < dialog_lines.length; i++) {
                // The shrunk box compares the ratio with 1.3333334 rather than 1.7777778, so on
                // 1280 by 720 its text centre is at (0.78125 + 0.4444) × 720, about 882.
                canvas.drawText(dialog_lines[i], (0.78125f + (screen_width / screen_height - 1.3333334f)) * screen_height, 0.031578947f * screen_height + paint.getTextSize() * (i + 0.61f), paint);
            }
        }

        if (last_line_empty) {
            canvas.restore();
        }
        return true;
    }

    /**
     * Valid only during a level; gameview is null otherwise.
     */
    public Scene getScene() {
        return gameview.getScene();
    }

    public MenuMusic getSounds() {
        return sounds;
    }

    /**
     * True between onPause and the worker's call to resumeApp.
     */
    public boolean isMinimized() {
        return minimized;
    }

    /**
     * On API 23 and up, decides from the stored controller flag whether to prompt for storage or
     * location permission, then records which are granted; below 23 everything counts as granted.
     * It then connects Play Games when online and the user has not declined, and marks the launch
     * as seen.
     */
    @Override
    public void onStart() {

        super.onStart();
        System.out.println("In onStart 11111111111111111111111111111111");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            int storageWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int locationPermissionLocation = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

            // A null controller value skips all prompts, false prompts, and true counts the flow
            // as done. Storage is asked about first; location only once storage is granted.
            if (ProfilePreferences.getBoolean(this, "controller") != null) {
                if (!ProfilePreferences.getBoolean(this, "controller")) {
                    if(storageWritePermission == PackageManager.PERMISSION_GRANTED){
                        bStoragePermhack= true;
                    }
                    if( locationPermissionLocation == PackageManager.PERMISSION_GRANTED){
                        bLocationPermhack= true;
                    }

                    if (storageWritePermission != PackageManager.PERMISSION_GRANTED) {
                        builderStorage = new AlertDialog.Builder(this);
                        builderStorage.setMessage("This app requires device location and storage permissions in order to enhance your gaming experience. Without access to these permisssions, the app can not be used.");
                        builderStorage.setCancelable(false);
                        builderStorage.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        System.out.println("111111111111111112222");
                                        dialog.dismiss();
                                        checkAndRequestPermissions();
                                    }
                                });

                        builderStorage.show();

                    } else if (locationPermissionLocation != PackageManager.PERMISSION_GRANTED) {
                        builderlocation = new AlertDialog.Builder(this);
                        builderlocation.setMessage("This app requires device location and storage permissions in order to enhance your gaming experience. Without access to these permisssions, the app can not be used.");
                        builderlocation.setCancelable(false);
                        builderlocation.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        System.out.println("11111111111111111");
                                        dialog.dismiss();
                                        checkAndRequestPermissionsLocation();
                                    }
                                });

                        builderlocation.show();

                    } else {
                        Marshmallowhack = true;
                    }
                } else {
                    Marshmallowhack = true;
                }
            }

            // Grant flags are recorded for every controller state, not only false.
            if(storageWritePermission == PackageManager.PERMISSION_GRANTED){
                bStoragePermhack= true;
            }
            if( locationPermissionLocation == PackageManager.PERMISSION_GRANTED){
                bLocationPermhack= true;
            }
        } else {
            // Below API 23 permissions are granted at install, so all three flags are set.
            Marshmallowhack = true;
            bLocationPermhack =true;
            bStoragePermhack =true;
        }
        // Connect to Google Play games only when online
        if (CheckNetwork.isInternetAvailable(my_activity)) {

            Log.d("MainActivity", "onStart(): connecting");

            Log.d("MainActivity", "On_Start" + getSharedPref().getInt("bFirstUserGPGS", 0));

            // Connects unless the user cancelled sign-in before (bFirstUserGPGS = 5) and never
            // succeeded (bFirstUserGPGSSuccess not 8): a first start connects, a start after a
            // cancel does not, and a start after a later success does.
            if (!(getSharedPref().getInt("bFirstUserGPGS", 0) == 5) || getSharedPref().getInt("bFirstUserGPGSSuccess", 0) == 8) {
                mGoogleApiClient.connect();
            }
        }

        // Committing 5 here is what makes the first-launch check in onCreate false on later
        // launches.
        getPrefEditor().putInt("bFirstTimeLaunch", 5);
        getPrefEditor().commit();
        Log.d("MainActivity", "FIRST_LAUNCH: " + getSharedPref().getInt("bFirstTimeLaunch", 0));
    }

    /**
     * Stops music, dismisses any permission dialog, pauses asset loading and a running level, and
     * detaches the current view; resume_pending lets the worker thread restart things once the app
     * is back in front and unlocked.
     */
    @Override

    public void onPause() {

        sounds.stopMusic();

        if (myCustomAlertDialogPopup != null) {
            myCustomAlertDialog.alertDialog.dismiss();
        }
        minimized = true;
        assetloader.pause();
        // Interrupts the loader thread; resumeApp starts a new one if it has ended.
        assetthread.interrupt();
        if (inlevel) {
            game.pause();
            ((GameplayView) focus).getScene().pauseLoad();
        }

        // Replaces the current view with the plain layout while paused; onResume puts focus back.
        setContentView(R.layout.activity_main);
        resume_pending = true;
        in_foreground = false;

        super.onPause();
        System.out.println("In Immersive disable of onPause()");
        disableImmersive();
    }

    /**
     * Re-enables immersive mode, reapplies the saved language, reattaches focus and resumes scene
     * loading; music and the asset thread are restarted later by the worker thread through
     * resumeApp.
     */
    @Override
    public void onResume() {
        System.out.println("In Immersive enable of onResume()");
        enableImmersive();
        in_foreground = true;


        super.onResume();

        System.out.println("In onResume 11111111111111111111111111111111");
        int lang = shared_pref.getInt("language", 0);
        if (lang > 0) {
            Locale locale = new Locale("en");
            switch (lang - 1) {
                case 1:
                    locale = new Locale("xh");
                    break;
                case 2:
                    locale = new Locale("xk");
                    break;
                case 3:
                    locale = new Locale("xt");
                    break;
                case 4:
                    locale = new Locale("xe");
                    break;
                case 0:
                default:
                    break;
            }

            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(
                    config,
                    getBaseContext().getResources().getDisplayMetrics());

        }


        setContentView(focus);
        // RGAManager is initialised on every resume; onDestroy destroys it.
        RGAManager.initilize(this);
        if (focus != null) {
            focus.invalidate();
        }
        // Mirrors the pauseLoad in onPause for a running level.
        if (inlevel) {
            ((GameplayView) focus).getScene().resumeLoad();
        }
    }

    /**
     * Disconnects from Play Games when the activity stops; onStart reconnects under its own
     * conditions.
     */
    @Override
    public void onStop() {
        super.onStop();

        Log.d(TAG, "onStop(): disconnecting");
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Back returns to the previous screen of the current view, closing an open tutorial dialog
     * first where one is shown, and is reported handled; other keys go to the superclass. Branches
     * compare focus with exact classes in order, so the first match wins.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        System.out.println(" In onKeyDown 11111111111111");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("In KEYCODE_BACK start 11111111111111" + focus.getClass());
            // finish() is called, but the checks below still run before the key is reported
            // handled.
            if (focus.getClass() == SplashRelianceView.class) {
                finish();
            }
            // The game's own splash screen ignores back.
            if (focus.getClass() == SplashGameView.class) {
                return true;
            }
            // Shows a cached interstitial, if any, and asks for confirmation before finishing.
            if (focus.getClass() == MenuView.class) {
                if (isInterstitialAvailable) {
                    ShowInterstitial(INTERSTITIAL_ZONE_ID);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to exit?")
                        .setCancelable(true)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int _id) {
                                        MainActivity.this.finish();
                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int _id) {
                                        dialog.cancel();
                                    }
                                });

                builder.create().show();
            } else if (focus.getClass() == SelectView.class) {
                System.out.println("In KEYCODE_BACK SelectView 11111111111111");
                // During select-screen dialogs 33 and 34 back closes the dialog instead of
                // leaving.
                if (getTutorialIndex() == 33 || getTutorialIndex() == 34) {
                    unloadDialog();
                } else {
                    openMenu();
                }
            } else if (focus.getClass() == OptionsView.class) {
                // From the credits page back returns to the options root, otherwise to the menu;
                // GpgsView's leaderboard page and AboutView's back page follow the same pattern.
                if (((OptionsView) focus).focus == ((OptionsView) focus).credits) {
                    openOptions();
                } else {
                    openMenu();
                }
            } else if (focus.getClass() == GpgsView.class) {
                if (((GpgsView) focus).focus == ((GpgsView) focus).leaderboard) {
                    openGpgs();
                } else {
                    openMenu();
                }
            } else if (focus.getClass() == AboutView.class) {
                if (((AboutView) focus).focus == ((AboutView) focus).back) {
                    openAbout();
                } else {
                    openMenu();
                }

            } else if (focus.getClass() == ShopView.class) {
                System.out.println("In KEYCODE_BACK ShopView 11111111111111");
                // In the shop, back closes dialogs 22, 26, 37, 38, 40, 41 and 42; dialog 29 is
                // closed and a level starts with sky 0; with no dialog, the shop closes once,
                // guarded by close_page, and the menu opens.
                if (getTutorialIndex() == 37 || getTutorialIndex() == 38||(getTutorialIndex() == 41)||(getTutorialIndex() == 42)) {

                    unloadDialog();
                } else if (getTutorialIndex() == 40) {

                    unloadDialog();
                } else if (getTutorialIndex() == 29) {
                    unloadDialog();
                    startLevel(0);
                } else if (getTutorialIndex() == 22 || getTutorialIndex() == 26) {
                    unloadDialog();
                } else {
                    if (!((ShopView) focus).close_page) {
                        ((ShopView) focus).closeScreen();
                       openMenu();
                    }
                }
            } else if (focus.getClass() == MissionView.class) {
                System.out.println("In KEYCODE_BACK MissionView 11111111111111");
                openMenu();
            } else if (focus.getClass() == OmnitrixView.class) {
                System.out.println("In KEYCODE_BACK OmnitrixView 11111111111111");

                // The three shop sub-screens close an open dialog first, otherwise return to the
                // shop with no result data.
                if (getTutorialIndex() > 0) {
                    unloadDialog();
                } else {
                    openShop(null);
                }
            } else if (focus.getClass() == CrystalView.class) {
                System.out.println("In KEYCODE_BACK CrystalView 11111111111111");

                if (getTutorialIndex() > 0) {
                    unloadDialog();
                } else {
                    openShop(null);
                }
            } else if (focus.getClass() == GadgetView.class) {
                System.out.println("In KEYCODE_BACK GadgetView 11111111111111");
                if (getTutorialIndex() > 0) {
                    unloadDialog();
                } else {
                    openShop(null);
                }
            } else if (focus.getClass() == GameplayView.class) {
                System.out.println("In KEYCODE_BACK GameplayView 11111111111111");
                // Only a paused, started game handles back here; any other state just pauses the
                // model.
                if (GameplayView.model.isPaused() && GameplayView.model.hasStarted()) {
                    // With no quit or restart confirmation up: an unhandled ad popup closes first;
                    // next, an open dialog flips back_override, and dialog 16 also tears down the
                    // pause or continue page and nulls its buttons; with no dialog, the pause page
                    // closes, or the continue page sets restart_game and closes.
                    if ((gameview.is_quit == false) && (gameview.is_restart == false)) {
                        if (!gameview.adpopup_handled) {
                            gameview.unloadAdpopup();
                                gameview.adpopup_handled=true;
                        } else if (getTutorialIndex() > 0) {
                            gameview.back_override = ! gameview.back_override;
                            if (getTutorialIndex() == 16){
                                gameview.aelist.clear();
                                // Frees either the continue-page or the pause-page bitmaps,
                                // whichever set on_continue says is loaded.
                                if (gameview.on_continue) {
                                    for (int r : GameplayView.resources_continue) {
                                        getAssetLoader().unload(r);
                                    }
                                    gameview.on_continue = false;
                                } else {
                                    for (int r : GameplayView.pause_resources) {
                                        getAssetLoader().unload(r);
                                    }
                                }
                                gameview.close_page = false;
                                gameview.pause_loaded = false;
                                gameview.to_play.unload();
                                gameview.to_restart.unload();
                                // to_menu, sound and music are unloaded only off the continue
                                // page; all five buttons are nulled either way.
                                if(!gameview.is_continue){
                                    gameview.to_menu.unload();
                                    gameview.sound.unload();
                                    gameview.music.unload();
                                }
                                gameview.to_play =null;
                                gameview.to_restart =null;
                                gameview.to_menu =null;
                                gameview.sound =null;
                                gameview.music =null;
                            }
                        } else {
                            if (!gameview.is_continue) {
                                gameview.closeScreen();
                            } else if (getTutorialIndex() == 0) {
                                gameview.restart_game = true;
                                gameview.closeScreen();
                            }
                        }
                    } else {
                        // With a quit or restart confirmation up, back dismisses it.
                        gameview.unloadQuit();
                    }
                } else {
                    GameplayView.model.pause();
                }
            } else if (focus.getClass() == LanguageView.class) {
                System.out.println("In KEYCODE_BACK LanguageView 11111111111111");
                if (language_back_to_options == true) {
                    openOptions();
                } else {
                    getPrefEditor().putInt("language", 1);
                    getPrefEditor().commit();
                    onSplashFourComplete();
                }
            } else if (focus.getClass() == GpgsView.class) {
                System.out.println("In KEYCODE_BACK CrateView 11111111111111");
                ((GpgsView) focus).closeScreen();
            } else if (focus.getClass() == AboutView.class) {
                System.out.println("In KEYCODE_BACK CrateView 11111111111111");
                ((AboutView) focus).closeScreen();
            } else if (focus.getClass() == CrateView.class) {
                System.out.println("In KEYCODE_BACK CrateView 11111111111111");
                ((CrateView) focus).onBackKey();
            } else if (focus.getClass() == PlumberView.class) {
                System.out.println("In KEYCODE_BACK PlumberView 11111111111111");
                // During dialogs 18 and 19 back only closes the dialog.
                if(getTutorialIndex()==19||getTutorialIndex()==18) {
                    unloadDialog();
                }else {
                    // Otherwise the PlumberView sub-page in focus decides: the back page sets
                    // start_menu, and the crystal, omnitrix and gadget pages set their own to_
                    // flags, each after closing any open dialog; other pages get onBackKey.
                    if (((PlumberView) focus).focus == ((PlumberView) focus).back) {
                        if (getTutorialIndex() > 0) {

                           unloadDialog();
                        }
                        ((PlumberView) focus).closeScreen();
                        ((PlumberView) focus).start_menu = true;

                    } else if (((PlumberView) focus).focus == ((PlumberView) focus).crystal){
                            if (getTutorialIndex() > 0) {

                                unloadDialog();
                            }
                         ((PlumberView) focus).closeScreen();
                          ((PlumberView) focus).to_crystals =true;
                    }else if (((PlumberView) focus).focus == ((PlumberView) focus).omnitrix){
                        if (getTutorialIndex() > 0) {

                            unloadDialog();
                        }
                        ((PlumberView) focus).closeScreen();
                        ((PlumberView) focus).to_omnitrix =true;

                    } else if (((PlumberView) focus).focus == ((PlumberView) focus).gadget){
                        if (getTutorialIndex() > 0) {

                            unloadDialog();
                        }
                        ((PlumberView) focus).closeScreen();
                        ((PlumberView) focus).to_gadgets =true;


                    } else {
                        ((PlumberView) focus).onBackKey();
                    }
                }

            } else if (focus.getClass() == MissionCompleteView.class) {
                System.out.println("In KEYCODE_BACK MissionCompleteView 11111111111111");
                ((MissionCompleteView) focus).closeScreen();
            } else if (focus.getClass() == OverView.class) {
                System.out.println("In KEYCODE_BACK OverView 11111111111111");
                // A game-over dialog closed by back is marked unseen again so it shows next time,
                // the menu tutorial chain is rewound as in onCreate, and the screen closes toward
                // the shop.
                if (getTutorialIndex() > 0) {
                    System.out.println("In OverView 00000000000000000000000000");
                    int index_value = getTutorialIndex();
                    unloadDialog();
                    getPrefEditor().putBoolean("tutorial_" + index_value, false);
                    getPrefEditor().commit();
                    if (!getSharedPref().getBoolean("tutorial_21", false)) {
                        System.out.println("In OverView 1111111111111111111111111111");
                        getPrefEditor().putBoolean("tutorial_20", false);
                        getPrefEditor().commit();
                    } else if (!getSharedPref().getBoolean("tutorial_25", false)) {
                        System.out.println("In OverView 2222222222222222222222222222222");
                        getPrefEditor().putBoolean("tutorial_23", false);
                        getPrefEditor().putBoolean("tutorial_24", false);
                        getPrefEditor().putBoolean("tutorial_22", true);
                        getPrefEditor().commit();
                    } else if (!getSharedPref().getBoolean("tutorial_28", false)) {
                        System.out.println("In OverView 33333333333333333333333333333");
                        getPrefEditor().putBoolean("tutorial_27", false);
                        getPrefEditor().putBoolean("tutorial_26", true);
                        getPrefEditor().commit();
                    }

                    if (!((OverView) focus).close_page) {
                        System.out.println("In OverView 444444444444444444444444444444444");
                        ((OverView) focus).closeScreen();
                        ((OverView) focus).start_shop = true;
                    }
                }

                // If the screen is not already closing, it closes and the menu opens.
                if (!((OverView) focus).close_page) {
                    System.out.println("In OverView 55555555555555555555555555555555555");
                    ((OverView) focus).closeScreen();
                    openMenu();
                }
            }
            System.out.println("In KEYCODE_BACK mid 11111111111111");
            // Every back press ends here as handled, even when no branch matched.
            return true;
        } else {
            System.out.println("In KEYCODE_BACK end 11111111111111");
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Destroys the current view, switches to menu music and shows the menu; a cached interstitial,
     * if any, is shown over it.
     */
    public void openMenu() {
        removeAll();
        getSounds().playMusic(R.raw.continue_and_gameover);
        focus = new MenuView(this, menu_shown);
        menu_shown = true;
        setContentView(focus);
        if (isInterstitialAvailable) {
            ShowInterstitial(INTERSTITIAL_ZONE_ID);
        }
    }

    public void openOptions() {
        removeAll();
        focus = new OptionsView(this);
        setContentView(focus);
    }

    public void openMissions() {
        removeAll();
        focus = new MissionView(this);
        setContentView(focus);
    }
    /**
     * Online and signed in opens the Play Games screen; online but signed out starts sign-in,
     * which reopens the menu; offline shows a toast and the menu.
     */
    public void openGpgs() {
        if (CheckNetwork.isInternetAvailable(my_activity)) {
             if(isSignedIn()){
                 System.out.println("#### in GPGS ;");
                removeAll();
                focus = new GpgsView(this);
                setContentView(focus);
           }else{
                       onSignInButtonClicked();

             }
        } else {
            Toast.makeText(my_activity, "No Internet Connection", 1000).show();
            openMenu();
        }
    }

    public void openAbout() {
        removeAll();
        focus = new AboutView(this);
        setContentView(focus);
    }

    /**
     * over_data is passed through to the view; back navigation passes null.
     */
    public void openShop(int over_data[]) {
        removeAll();
        focus = new PlumberView(this, over_data);
        setContentView(focus);
    }

    public void openCrystals(int over_data[]) {
        removeAll();
        focus = new CrystalView(this, over_data);
        setContentView(focus);
    }

    public void openOmnitrixStation(int over_data[]) {
        removeAll();
        focus = new OmnitrixView(this, over_data);
        setContentView(focus);
    }

    public void openGadgetCentral(int over_data[]) {
        removeAll();
        focus = new GadgetView(this, over_data);
        setContentView(focus);
        System.out.println("#### public void openGadgetCentral(int[] over_data)");
    }

    public void openSelectScreen() {
        removeAll();
        focus = new SelectView(this);
        setContentView(focus);
    }

    /**
     * Coming from CrateView, openCrateView has already stopped the level, so stopLevel and the
     * music switch run only from other screens.
     */
    public void openMissionComplete(int dist, int coin, int coin_bonus, int coin_gadget_bonus, int sky) {
        if (focus.getClass() != CrateView.class) {
            stopLevel();
            getSounds().playMusic(R.raw.continue_and_gameover);
        }
        removeAll();
        focus = new MissionCompleteView(this, dist, coin, coin_bonus, coin_gadget_bonus, sky);
        setContentView(focus);
    }

    /**
     * stopLevel and the music switch are skipped when the current view is CrateView, PlumberView
     * or MissionCompleteView; the first and last are shown by methods here that already stop the
     * level. A cached interstitial follows the result screen.
     */
    public void openGameOver(int dist, int coin, int coin_bonus, int coin_gadget_bonus, int sky) {

        if (focus.getClass() != CrateView.class && focus.getClass() != PlumberView.class && focus.getClass() != MissionCompleteView.class) {
            stopLevel();
            getSounds().playMusic(R.raw.continue_and_gameover);
        }
        removeAll();

        focus = new OverView(this, dist, coin, coin_bonus, coin_gadget_bonus, sky);
        setContentView(focus);

        if (isInterstitialAvailable) {
            ShowInterstitial(INTERSTITIAL_ZONE_ID);
        }
    }

    /**
     * The sky is read before stopLevel sets game to null.
     */
    public void openCrateView(int dist, int coin, int coin_bonus, int coin_gadget_bonus) {
        int sky = game.getBackgroundType();
        stopLevel();

        removeAll();
        focus = new CrateView(this, dist, coin, coin_bonus, coin_gadget_bonus, sky);
        setContentView(focus);
        getSounds().playMusic(R.raw.continue_and_gameover);
    }

    /**
     * Captures the sky before stopLevel clears game, then posts startLevel with it 1 ms later, so
     * it runs on a later pass of the main thread after this call returns.
     */
    public void restartLevel() {
        final int sky = game.getBackgroundType();
        stopLevel();
        getSounds().playMusic(R.raw.continue_and_gameover);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startLevel(sky);
            }
        }, 1);
    }

    /**
     * Replaces game with a new model carrying the current run's state into another world and
     * returns it; gameview is left as it is. The first value passed is 0 and the second the sky,
     * where startLevel passes the sky in both places.
     */
    public GameModel progressToWorld(int sky, int distance, float energy, int start_hero, float factor, float morph_factor, long seed, int continues, int _crystals, int[] costs, int start_cost, float cost_continue, boolean earned_magnet, boolean activated_duplicator, boolean earned_hoverboard, boolean earned_prototruk, int _coinride_fourarms_jump_count, int _swampfyre_fourarm_bash_count, int _cannonbolt_hit_obstacle_count, int _crashhopper_no_collide_distance, int _crashhop_max_no_collide_curr_run, int _bloxx_stop_hit_count_on_ledge, boolean _alreadyused_hoverboard_this_mission, boolean _alreadyused_prototruk_this_mission, int _heatblast_destroy_boxes_count, int _crashhopper_no_collide_max_log_count) {
        game = new GameModel(this, 0, sky, distance, energy, start_hero, factor, morph_factor, seed, continues, _crystals, costs, start_cost, cost_continue, earned_magnet, activated_duplicator, earned_hoverboard, earned_prototruk, _coinride_fourarms_jump_count, _swampfyre_fourarm_bash_count, _cannonbolt_hit_obstacle_count, _crashhopper_no_collide_distance, _crashhop_max_no_collide_curr_run, _bloxx_stop_hit_count_on_ledge, _alreadyused_hoverboard_this_mission, _alreadyused_prototruk_this_mission, _heatblast_destroy_boxes_count, _crashhopper_no_collide_max_log_count);
        return game;
    }

    /**
     * Starts a fresh level: resets first-run tutorials if tutorial_5 is unset, swaps the menu
     * bitmaps for the loading and mission-tab ones, builds a new GameModel and GameplayView, and
     * makes that view the focus so onPause and onKeyDown can cast it.
     */
    public void startLevel(final int sky) {
        // Skies above 10 become 6: 12 gives 6, while 3 stays 3.
        final int new_sky = (sky > 10) ? 6 : sky;

        if (!getSharedPref().getBoolean("tutorial_5", false)) {
            for (int i = 1; i <= 16; i++) {
                getPrefEditor().putBoolean("tutorial_" + i, false);
            }
            getPrefEditor().commit();
            RGAManager.sendEvent(new RGAEvent("FTUE", "NewMission"));
        }

        removeAll();
        getAssetLoader().unload(R.drawable.opening_background);
        getAssetLoader().unload(R.drawable.opening_toppattern);
        getAssetLoader().unload(R.drawable.opening_bubbles);
        System.gc();

        getAssetLoader().load(R.drawable.loadingimage_empty, 1);
        getAssetLoader().load(R.drawable.loadingimage_full, 1);

        getAssetLoader().load(R.drawable.missionscreen_missiontab, 1);
        getAssetLoader().load(R.drawable.missionscreen_tab_crystals, 1);

        // Sky in both leading positions and zero, null or false elsewhere, except 1 in the
        // position where progressToWorld passes cost_continue.
        game = new GameModel(this, new_sky, new_sky, 0, 0, 0, 0, 0, 0, 0, 0, null, 0, 1, false, false, false, false, 0, 0, 0, 0, 0, 0, false, false, 0, 0);


        gameview = new GameplayView(this, game);
        setContentView(gameview);
        inlevel = true;

        focus = gameview;
        Log.d("dtw", "starting level");
    }

    /**
     * Ends the level: destroys its view, drops view and model, reloads the menu bitmaps and shows
     * the plain layout until the next view is set. Anything needed from game must be read before
     * calling.
     */
    public void stopLevel() {
        Log.d("dtw", "stopping level");
        inlevel = false;
        gameview.destroy();
        gameview = null;
        game = null;
        System.gc();
        getAssetLoader().load(R.drawable.opening_bubbles, 1);
        getAssetLoader().load(R.drawable.opening_background, 1);
        getAssetLoader().load(R.drawable.opening_toppattern, 1);
        this.setContentView(R.layout.activity_main);
    }

    /**
     * Splits text on spaces and tries 1, 2, 3... lines; for n lines the text size is 0.7 × height
     * / n and words are packed greedily. It stops at the first n where everything fits, leaving
     * paint's text size and dialog_text_size set, and returns n strings with each word followed by
     * a space.
     */
    public String[] fitTextToBox(String text, float width, float height, Paint paint) {
        String[] words = text.split(" ");
        String[] lines = null;
        boolean did_overflow;
        int line_count = 0;
        do {
            line_count++;
            lines = new String[line_count];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = "";
            }

            // With height 162, one line gets size about 113, two about 57, three about 38.
            paint.setTextSize(height / line_count * 0.7f);

            did_overflow = false;
            int line = 0;
            for (int i = 0; i < words.length; i++) {
                // The measurement includes the trailing spaces already on the line; a word that
                // does not fit starts the next line.
                if (paint.measureText(lines[line] + words[i]) < width) {
                    lines[line] += words[i] + " ";
                } else {
                    line++;
                    // Overflow, and a retry with one more line, when the lines run out or one word
                    // alone is wider than the box. Since the size shrinks on each retry, the final
                    // size can leave the last line empty, which drawDialog handles.
                    if (line >= lines.length || paint.measureText(words[i]) >= width) {
                        did_overflow = true;
                        break;
                    }
                    lines[line] = words[i] + " ";
                }
            }
        } while (did_overflow);

        dialog_text_size = paint.getTextSize();
        return lines;
    }

    /**
     * Groups digits by thousands with commas: 1234567 gives "1,234,567", 1005 gives "1,005", 1050
     * gives "1,050"; numbers from 0 to 999 come back unchanged.
     */
    public String formatWithCommas(int n) {
        int remainder = n % 1000;
        String result = "" + remainder;

        int division = (n - remainder) / 1000;
        while (division > 0) {
            remainder = division % 1000;
            // The length so far is the leftmost group's digits plus 4 for each group after it, so
            // length % 4 gives that group's digit count; 1 or 2 digits get leading zeros, e.g.
            // "5,005" becomes "005,005" before "1," is added.
            if (result.length() % 4 == 1) {
                result = "00" + result;
            }
            if (result.length() % 4 == 2) {
                result = "0" + result;
            }
            result = remainder + "," + result;

            division = (division - remainder) / 1000;
        }
        return result;
    }

    /**
     * Destroys the current view and nulls focus, then asks for garbage collection; callers assign
     * the new focus right after.
     */
    public void removeAll() {
        if (focus != null) {
            focus.destroy();
            focus = null;
        }
        System.gc();
    }

    public AssetLoader getAssetLoader() {
        return assetloader;
    }

    /**
     * Adds the hide-navigation, fullscreen and immersive-sticky flags to the current ones, each
     * behind its SDK_INT test; called before super.onCreate and in onResume.
     */
    public void enableImmersive() {
        System.out.println("In Immersive enable 111111111111111111111111111111");
        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            System.out.println("In Immersive enable 22222222222222222222222222");
            newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            System.out.println("In Immersive enable 33333333333333333333333333333");
            newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            System.out.println("In Immersive enable 4444444444444444444444444444444");
            newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        System.out.println("In Immersive enable 55555555555555555555555555555555");
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        System.out.println("In Immersive enable 666666666666666666666666666666");
    }

    /**
     * Clears the same three flags and keeps all others; called from onPause.
     */
    public void disableImmersive() {
        System.out.println("In Immersive disable 111111111111111111111111111111");
        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            System.out.println("In Immersive disable 222222222222222222222222222222222");
            newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            System.out.println("In Immersive disable 333333333333333333333333333333333");
            newUiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            System.out.println("In Immersive disable 4444444444444444444444444444444444444");
            newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        System.out.println("In Immersive disable 55555555555555555555555555555555555");
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        System.out.println("In Immersive disable 666666666666666666666666666666666666666");
    }

    /**
     * Flips each of the three flags, so two calls restore the previous state.
     */
    public void toggleHideyBar() {
        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    /**
     * Reads the current player after connecting; only a null player is logged.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected(): connected to Google APIs");
        Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
        if (p == null) {
            Log.w(TAG, "mGamesClient.getCurrentPlayer() is NULL!");
        } else {
            p.getDisplayName();
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects right away after a suspension.
        Log.d(TAG, "onConnectionSuspended(): attempting to connect");
        mGoogleApiClient.connect();
    }

    /**
     * Starts at most one sign-in resolution at a time, and only after a button press or for the
     * first automatic attempt; its result comes back through onActivityResult with RC_SIGN_IN.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
            Log.d(TAG, "onConnectionFailed(): user Denied/canceled" + connectionResult.hasResolution());
        }
        Log.d(TAG, "onConnectionFailed(): attempting to resolve " + connectionResult.getErrorCode());

        if (mResolvingConnectionFailure) {
            Log.d(TAG, "onConnectionFailed(): already resolving");
            return;
        }
        // Sign in button was clicked or if auto sign-in is enabled, launch the sign-in flow
        Log.d(TAG, " onConnectionFailed mSignInClicked" + mSignInClicked);
        Log.d(TAG, " onConnectionFailed mAutoStartSignInFlow" + mAutoStartSignInFlow);
        if (mSignInClicked || mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            // Attempt to resolve the connection failure using BaseGameUtils.
            if (!BaseGameUtils.resolveConnectionFailure(this,
                    mGoogleApiClient, connectionResult,
                    RC_SIGN_IN, getString(R.string.signin_other_error))) {
                // No resolution started, so the flag is cleared and a later failure may try again.
                mResolvingConnectionFailure = false;
            }
        }
        if (connectionResult.getErrorCode() == ConnectionResult.CANCELED) {
            Log.d(TAG, "onConnectionFailed(): user Denied/canceled");
        }

    }

    /**
     * True only with a built and connected client; the achievement, leaderboard and Play Games
     * screen calls check it first.
     */
    public boolean isSignedIn() {
        return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
    }

    /**
     * Takes a string resource id for the achievement; does nothing when signed out.
     */
    public void unlockAchievement(int achievementId) {
        if (isSignedIn()) {
            Games.Achievements.unlock(mGoogleApiClient, getString(achievementId));
        }
    }

    /**
     * Does nothing when signed out; the score is not kept for a later submit.
     */
    public void SubmitLeaderBoard(String LeaderBoardId, int Score) {
        if (isSignedIn()) {
            Games.Leaderboards.submitScore(mGoogleApiClient, LeaderBoardId, Score);
        }
    }

    /**
     * Opens the achievements screen with RC_UNUSED, whose result onActivityResult ignores; signed
     * out, a dialog says they are unavailable.
     */
    public void onShowAchievementsRequested() {
        if (isSignedIn()) {
            startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
                    RC_UNUSED);
        } else {
            BaseGameUtils.makeSimpleDialog(this, getString(R.string.achievements_not_available)).show();
        }
    }

    public void onShowLeaderboardsRequested() {

        if (isSignedIn()) {
            startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient),
                    RC_UNUSED);
        } else {
            BaseGameUtils.makeSimpleDialog(this, getString(R.string.leaderboards_not_available)).show();
        }

    }

    /**
     * Online, it sets mSignInClicked so the next connection failure launches the sign-in flow,
     * connects, marks start_gpgs when the menu is showing and reopens the menu; offline, a toast
     * and the menu.
     */
    public void onSignInButtonClicked() {
        if (CheckNetwork.isInternetAvailable(my_activity)) {
            System.out.println("onSignInButtonClicked connetion available ");
            Log.d("MainActivity", "onSignInButtonClicked connetion available");
            mSignInClicked = true;
            mGoogleApiClient.connect();
            if (focus.getClass() == MenuView.class)
                ((MenuView)focus).start_gpgs =true;
            openMenu();
        } else {
            Toast.makeText(my_activity, "No Internet Connection", 1000).show();
            Log.d("MainActivity", "onSignInButtonClicked connetion notb available");

            openMenu();
        }

    }

    /**
     * Signs out of Games, then disconnects; with mSignInClicked cleared, a later failure starts
     * the flow only if the automatic first attempt is still unused.
     */
    public void onSignOutButtonClicked() {
        mSignInClicked = false;
        System.out.println(" In onSignOutButtonClicked() in");
        Games.signOut(mGoogleApiClient);
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }

    }


    /**
     * Returns true when phone-state permission is already granted; otherwise requests it with
     * REQUEST_ID_PHONE_STATE_PERMISSION and returns false, the answer arriving in
     * onRequestPermissionsResult.
     */
    @SuppressLint("NewApi")
    public boolean checkAndRequestPermissionsReadPhone() {

        int phoneStatePermission = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);


        List<String> listPermissionsNeeded = new ArrayList<>();


        if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_PHONE_STATE_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * Same pattern for coarse location with REQUEST_ID_LOCATION_PERMISSION; reached from the
     * storage result and from the location dialogs.
     */
    @SuppressLint("NewApi")
    public boolean checkAndRequestPermissionsLocation() {

        int locationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);


        List<String> listPermissionsNeeded = new ArrayList<>();


        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_LOCATION_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * Requests read and write storage together when either is missing, so the result carries both;
     * returns true only when both are already granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkAndRequestPermissions() {

        checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
        int storageWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int storageReadPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);


        List<String> listPermissionsNeeded = new ArrayList<>();


        if (storageWritePermission != PackageManager.PERMISSION_GRANTED || storageReadPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_STORAGE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Storage prompt builder, created fresh in onStart whenever storage is missing.
     */
    AlertDialog.Builder builderStorage;

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles the three request codes; an empty grantResults, as when a request is
        // interrupted, does nothing. For storage and location a denial shows a retry dialog while
        // the system still allows asking, or else a dialog offering the settings page; choosing no
        // in either sets controller false and finishes the activity.
        Log.d("MainActivity", "Permission callback called-------");
        switch (requestCode) {
            case REQUEST_ID_STORAGE_PERMISSIONS: {

                // Every expected permission starts as granted, so one absent from the results
                // counts as granted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for both storage permissions
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Both storage permissions granted: the flags are set and location is
                        // requested next.
                        Log.d("MainActivity", "sms & location services permission granted");
                        Marshmallowhack = true;
                        bStoragePermhack = true;
                        checkAndRequestPermissionsLocation();

                    } else {

                        Log.d("MainActivity", "Some permissions are not granted ask again111 ");
                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        if (!bStoragePermhack && (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) || shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                                // Retry dialog, shown only when storage was not seen granted
                                // before and the system would still show a rationale; yes asks
                                // again.
                                myCustomAlertDialogPopup = new myCustomAlertDialog(this, "Without read and write storage permission, the app can not be used.", new myCustomAlertDialog.OnYesListener() {
                                    @Override
                                    public void yesClicked() {
                                        System.out.println("yes");
                                        myCustomAlertDialog.alertDialog.dismiss();
                                        checkAndRequestPermissions();

                                    }

                                    @Override
                                    public void noClicked() {
                                        myCustomAlertDialog.alertDialog.dismiss();
                                        try {
                                            Marshmallowhack = false;
                                            ProfilePreferences.setBoolean(mActivity, "controller", false);
                                            mActivity.finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        System.out.println("yesno");
                                    }
                                });

                        }
                        //permission is denied (and never ask again is checked)
                        else {
                            // Otherwise, as after "never ask again", yes sets controller false and
                            // opens the app's settings page, and no finishes.
                            myCustomAlertDialogPopup = new myCustomAlertDialog(this, "This permission has been marked (never ask agian).\n You may activate it in the settings.", new myCustomAlertDialog.OnYesListener() {
                                @Override
                                public void yesClicked() {
                                    System.out.println("yes");
                                    myCustomAlertDialog.alertDialog.dismiss();
                                    try {
                                        ProfilePreferences.setBoolean(mActivity, "controller", false);
                                        showInstalledAppDetails(mActivity, "com.brirorio.shivaay");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }

                                @Override
                                public void noClicked() {
                                    myCustomAlertDialog.alertDialog.dismiss();
                                    try {
                                        Marshmallowhack = false;
                                        ProfilePreferences.setBoolean(mActivity, "controller", false);
                                        mActivity.finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    System.out.println("yesno");
                                }
                            });
                        }
                    }
                }
            }
            break;

            case REQUEST_ID_LOCATION_PERMISSION: {

                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for ACCESS_COARSE_LOCATION
                    if (perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("MainActivity", "sms & location services permission granted");
                        // process the normal flow
                        Marshmallowhack = true;
                        // Location granted: the flags are set and no further request follows.
                        bLocationPermhack = true;

                    } else {

                        Log.d("MainActivity", "Some permissions are not granted ask again ");
                        //permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) && !bLocationPermhack) {


                                // Location retry dialog, shown only when a rationale is allowed
                                // and location was not seen granted before.
                                myCustomAlertDialogPopup = new myCustomAlertDialog(this, "Without access to device location, the app can not be used.", new myCustomAlertDialog.OnYesListener() {
                                    @Override
                                    public void yesClicked() {
                                        myCustomAlertDialog.alertDialog.dismiss();
                                        checkAndRequestPermissionsLocation();
                                        System.out.println("yes");
                                    }

                                    @Override
                                    public void noClicked() {
                                        myCustomAlertDialog.alertDialog.dismiss();
                                        try {
                                            Marshmallowhack = false;
                                            ProfilePreferences.setBoolean(mActivity, "controller", false);
                                            mActivity.finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        System.out.println("yesno");
                                    }
                                });

                            //permission is denied (and never ask again is checked)
                        } else {
                            // Otherwise the settings dialog; yes sets controller false and opens
                            // the app's settings page.
                            myCustomAlertDialogPopup = new myCustomAlertDialog(this, "This permission has been marked (never ask agian).\n You may activate it in the settings.", new myCustomAlertDialog.OnYesListener() {
                                @Override
                                public void yesClicked() {
                                    myCustomAlertDialog.alertDialog.dismiss();
                                    ProfilePreferences.setBoolean(mActivity, "controller", false);
                                    showInstalledAppDetails(mActivity, "com.brirorio.shivaay");


                                }

                                @Override
                                public void noClicked() {
                                    myCustomAlertDialog.alertDialog.dismiss();
                                    try {
                                        Marshmallowhack = false;
                                        ProfilePreferences.setBoolean(mActivity, "controller", false);
                                        mActivity.finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    System.out.println("yesno");
                                }
                            });

                        }
                    }
                }
            }
            break;

            case REQUEST_ID_PHONE_STATE_PERMISSION: {

                Map<String, Integer> perms = new HashMap<>();
                // Phone state: granted, or denied while a rationale is allowed, both set
                // controller true, so onStart stops prompting; only "never ask again" shows the
                // settings dialog, whose no choice also sets controller true before finishing.
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for READ_PHONE_STATE
                    if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        Log.d("MainActivity", "sms & location services permission granted");
                        // process the normal flow
                        try {
                            Marshmallowhack = true;
                            ProfilePreferences.setBoolean(mActivity, "controller", true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        //permission is denied, but the user can still be asked again
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                            ProfilePreferences.setBoolean(mActivity, "controller", true);
                        }
                        //permission is denied (and never ask again is checked)
                        else {
                                myCustomAlertDialogPopup = new myCustomAlertDialog(this, "This permission has been marked (never ask agian).\n You may activate it in the settings.", new myCustomAlertDialog.OnYesListener() {
                                    @Override
                                    public void yesClicked() {
                                        showInstalledAppDetails(mActivity, "com.brirorio.shivaay");
                                        System.out.println("yes");
                                    }

                                    @Override
                                    public void noClicked() {
                                        try {
                                            MainActivity.Marshmallowhack = false;
                                            ProfilePreferences.setBoolean(mActivity, "controller", true);
                                            mActivity.finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        System.out.println("yesno");
                                    }
                                });

                        }
                    }
                }
            }
            break;
        }


    }

    /**
     * Both buttons share okListener, which tells them apart by its which argument
     * (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE); setCancelable(false) stops back or an
     * outside touch from dismissing it.
     */
    public void showDialogOK1(String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
        alert.setMessage(message);

        alert.setPositiveButton("RETRY", okListener);
        alert.setNegativeButton("EXIT", okListener);
        alert.setCancelable(false);
        alert.create();
        alert.show();
    }


    /**
     * Reports every action as not handled by returning false.
     */
    class ActionListener implements IActionListener {
        @Override
        public boolean onActionPerformed(String name, String value) {
            return false;
        }
    }

    /**
     * Show the installed Apps Details settings (information) page.
     *
     * @param context     Context.
     * @param packageName String - Application package name
     */
    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // API 9 and up opens the application details settings with a package: URI; older levels
        // target the settings class directly, with the extra's name chosen by whether the level is
        // exactly FROYO.
        if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // above 2.3
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts(SCHEME, packageName, null));
        } else { // below 2.3
            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? APP_PKG_NAME_22
                    : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME,
                    APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        // The context must be able to start an activity; callers here pass the activity itself.
        context.startActivity(intent);
    }

    /**
     * Agent callbacks: only download progress is logged, and the other callbacks are empty.
     */
    class GreedyAgentListener implements IAgentListener {
        @Override
        public void onAvailable() {
        }

        @Override
        public void onUnavailable() {
        }

        @Override
        public void onProgress(int percent) {
            Log.i("GreedyGame Sample", "Downloaded = " + percent + "%");
        }

        @Override
        public void onPermissionsUnavailable(ArrayList<String> permissions) {
        }
    }

}
