/*
 * Drives the photo editor screen, where text drawn along a finger path, text inside a shape and
 * stickers are layered over a picture that can also get tone-curve filters and adjustments. Bottom
 * tabs choose which overlay layer sits in front and which option panel is shown. Most state is
 * shared between the click handlers: the per-layer indices, the "is new" and "open" flags, and
 * currentView, which the font, size, color and glow controls edit. The filtered image is saved
 * first, and then the export view is saved and handed to the share screen, with an interstitial ad
 * shown before sharing unless the app is ad free. Billing setup queries owned items, and a sticker
 * purchase unlocks the paid sticker categories.
 */
package com.dalneza.typography.Activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalneza.typography.OtherClass.CustomLayoutLinearLayoutManager;
import com.dalneza.typography.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import unnamed.AppConstants;
import unnamed.AppData;
import unnamed.ApplyFilterTask;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BillingHelper;
import unnamed.BillingResult;
import unnamed.BitmapUtils;
import unnamed.BlurFilter;
import unnamed.ContrastFilter;
import unnamed.EraseDialog;
import unnamed.ExposureFilter;
import unnamed.FilterAdapter;
import unnamed.FilterData;
import unnamed.FilterItem;
import unnamed.FilterThumbnailTask;
import unnamed.FontAdapter;
import unnamed.GestureTextView;
import unnamed.GlowAdapter;
import unnamed.ImageFilter;
import unnamed.Inventory;
import unnamed.LoadBitmapTask;
import unnamed.OnRecyclerItemClickListener;
import unnamed.Purchase;
import unnamed.RecyclerItemClickListener;
import unnamed.SaveViewTask;
import unnamed.ShapeAdapter;
import unnamed.ShapeTextView;
import unnamed.SharpenFilter;
import unnamed.StickerAdapter;
import unnamed.StickerCategory;
import unnamed.StickerCategoryAdapter;
import unnamed.StickerView;
import unnamed.ToneCurveFilter;
import unnamed.Utils;

/**
 * The activity itself is the listener for the text box, its touches, the four adjustment seek
 * bars, erase dialog results and gesture drawing callbacks, so each of those callbacks must tell
 * its sources apart by view or id.
 */
public class HomeActivity extends BaseActivity implements TextWatcher, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, EraseDialog.OnEraseListener, GestureTextView.OnDrawListener {

    /*=== Ads ===*/
    private InterstitialAd interstitialAd;

    /*=== Sticker categories ===*/
    protected RecyclerView categoriesRecycler;
    /**
     * Created only when LoadTabsTask finishes, so it stays null until then and code that touches
     * it checks for null first.
     */
    protected StickerCategoryAdapter tabAdapter;

    /*=== Gesture ===*/
    private boolean gestureIsNew = true;
    /**
     * Child index in gestureLayout of the gesture view being edited; Done moves it up by one and a
     * new blank view is added there.
     */
    private int drawIndex = 0;

    /*=== Shape  ===*/
    private boolean shapeIsNew = true;
    /**
     * Gates the font, size, color and glow listeners; it is set true when a gesture or shape view
     * is added and false when Done locks that view.
     */
    private boolean canEdit = true;
    /**
     * True while the current gesture has not yet opened the text panel; onDrawFinished opens the
     * panel once and clears it, and removing or finishing a gesture sets it again.
     */
    private boolean pendingSave = true;
    /**
     * Child index in shapeLayout of the shape being edited, or of the next shape to add once the
     * current one is done.
     */
    private int shapeIndex = 0;
    private int activeLayerType = 0; // 0 = Sticker or Filter; 1 = Gesture; 2 = Shape;

    /*=== Envelop View Home (Image, Export) ===*/
    protected RelativeLayout envelopeLayout;
    /**
     * Given the same measured image size as envelopeLayout by LayoutPreDrawListener, so the saved
     * export matches the overlay area.
     */
    protected RelativeLayout exportLayout;

    /*=== Menu bar Home ===*/
    protected RelativeLayout editChangeLayout;
    /**
     * Holds the option panel; its height is switched between the full and small sizes, and
     * showOnlyLayer always makes it visible.
     */
    protected RelativeLayout editChangeBaseLayout;
    protected RelativeLayout filterLayout;
    protected RelativeLayout stickerLayout;
    private FrameLayout eraseLayout;
    protected ImageView baseImage;
    protected ImageView exportImage;

    /*=== Edit Text ===*/
    protected EditText textInput;

    /*=== Edit text/ shape/ sticker/ filter menu ===*/
    protected View adjustHomeView;
    protected View shapeHomeView;
    protected View stickerHomeView;
    protected View filterHomeView;
    protected View adjustImageHomeView;
    protected RelativeLayout adjustTabLayout;
    protected RelativeLayout gestureLayout;
    protected RelativeLayout shapeLayout;
    protected RelativeLayout stickerTabLayout;
    protected View showHideButton;

    /*=== Font ===*/
    protected FontAdapter fontAdapter;
    protected ListView fontList;

    /*=== Size ===*/
    protected SeekBar sizeSeekBar;
    protected TextView sizeText;

    /*=== Color ===*/
    protected int defaultColor = Color.parseColor("#CE5F5C");
    protected ColorPicker colorPicker;

    /*=== Glow ===*/
    protected int selectedGlow = -1;
    protected GlowAdapter glowAdapter;
    protected ListView glowList;

    /*=== Sticker color ===*/
    protected ColorPicker stickerColorPicker;

    /*=== Flag ===*/
    protected String defaultText = "STREETSCRIPTREDUX";
    /**
     * Starting value for the size seek bar and label; resetEditState later writes the fixed 50
     * directly.
     */
    protected float defaultTextSize = 50;
    /**
     * Child index in stickerLayout of the sticker being placed; it goes up by one when a sticker
     * is done.
     */
    protected int stickerIndex = 0;
    protected boolean editable = true;
    /**
     * Tab index used by applyTabHeight: 0 edit, 1 shape, 2 sticker, 3 both filter and adjust,
     * which share the filter heights.
     */
    protected int currentTab = 0;
    protected boolean drawingActive = false;
    /**
     * True while a gesture, shape or sticker edit is unfinished; while it is set, the Done button
     * in tabs 0 to 2 shows a toast instead of exporting.
     */
    protected boolean eventPending = false;
    /**
     * True from the moment an empty StickerView is added until it is finished or removed;
     * removeEmptySticker only deletes a view while this is set.
     */
    protected boolean stickerAdded = false;

    /*=== Current editable view ===*/
    private View currentView;

    /*=== Panel heights ===*/
    private int editHeight;
    /**
     * All four panel heights are kept in dp; setEditHeight turns them into pixels and
     * getEditHeight turns the measured height back, so applyTabHeight compares like with like.
     */
    private int filterHeight;
    private int filterSmallHeight;
    private int editSmallHeight;

    /*=== Animation ===*/
    private Animation showButtonAnimation;
    private Animation showTrashAnimation;
    private Animation hideTrashAnimation;

    /*=== Filter ===*/
    private RecyclerView filterRecycler;

    /*=== Adjust seek bars ===*/
    private SeekBar blurSeekBar;
    private SeekBar contrastSeekBar;
    private SeekBar exposureSeekBar;
    private SeekBar sharpenSeekBar;

    /*=== Adjust amounts ===*/
    private float blurAmount;
    private float contrastAmount;
    private float exposureAmount;
    private float sharpenAmount;

    /*=== GPUImageView ===*/
    private GPUImageView gpuImageView;
    /**
     * Source image URI, used for the thumbnails, for each filter task and for the first bitmap
     * load.
     */
    private Uri inputUri;

    /*=== Filter adapter ===*/
    private FilterAdapter filterAdapter;

    /*=== List filters ===*/
    private List<FilterItem> filterItems;

    /*=== Filter Cache ===*/
    private LinkedHashMap<String, ImageFilter> filterCache;

    /*=== Filters ===*/
    private ContrastFilter contrastFilter;
    private SharpenFilter sharpenFilter;
    private ExposureFilter exposureFilter;
    private BlurFilter blurFilter;

    /*=== Share controller ===*/
    private Uri exportedUri;
    /**
     * Set once the export view is saved; the ad listener reads it to share after an ad closes or
     * fails to load.
     */
    private Uri shareUri;

    /*=== Progress dialog ===*/
    private ProgressDialog progressDialog;

    /*=== Preferences Store ===*/
    private SharedPreferences preferences;

    /*=== Lock Control ===*/
    private boolean editTabOpen = false;
    /**
     * One "open" flag per bottom tab; tapping a tab whose flag is already set toggles the panel
     * height instead of rebuilding the panel.
     */
    private boolean stickerTabOpen = false;
    private boolean shapeTabOpen = false;
    private boolean filterTabOpen = false;
    private boolean adjustTabOpen = false;
    private boolean pendingFlag = false;

    /*=== Billing ===*/
    private BillingHelper billingHelper;

    /**
     * Bound in bindBillingService; both callbacks are empty, and the purchase logic runs through
     * billingHelper.
     */
    ServiceConnection billingConnection = new BillingServiceConnection();

    private String stickerUnlockSku = "unlock_sticker_purchase";
    private String billingPublicKey = "YOUR_BILLING_PUBLIC_KEY";

    /**
     * Read from preferences at start-up and set by unlockSticker; it decides whether tapping
     * category 1 or 2 starts a purchase.
     */
    private Boolean stickerUnlocked = false;

    /**
     * Receives the outcome of launchPurchaseFlow once onActivityResult hands the result to
     * billingHelper.
     */
    BillingHelper.OnPurchaseFinishedListener purchaseListener = new PurchaseListener();

    /**
     * Receives the owned-item list requested after billing setup succeeds.
     */
    BillingHelper.OnQueryInventoryFinishedListener inventoryListener = new InventoryListener();

    /*=== Methods ===*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initViews, because every findViewById there would
        // return null otherwise.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        this.initViews();
    }

    /**
     * Finds the views, then sets up controls, animations, heights and sticker tabs, and finally
     * opens the edit tab with a first blank gesture view at drawIndex 0. setupInitialState has to
     * run before the gesture view is added, because addGestureView calls resetEditState, which
     * reads fontAdapter and glowAdapter, and those are created in initControls.
     */
    protected void initViews() {

        this.editChangeLayout = (RelativeLayout) this.findViewById(R.id.rl_edit_change);
        this.editChangeBaseLayout = (RelativeLayout) this.findViewById(R.id.rl_edit_change_base);
        this.envelopeLayout = (RelativeLayout) this.findViewById(R.id.relEnvelopView);
        this.exportLayout = (RelativeLayout) this.findViewById(R.id.rl_export);

        this.adjustTabLayout = (RelativeLayout) this.findViewById(R.id.rl_adjust_home_tab_base);
        this.stickerTabLayout = (RelativeLayout) this.findViewById(R.id.rl_sticker_home_tab_base);
        this.stickerLayout = (RelativeLayout) this.findViewById(R.id.rl_sticker);
        this.categoriesRecycler = (RecyclerView) this.findViewById(R.id.rvCategoriesSticker);
        this.filterLayout = (RelativeLayout) this.findViewById(R.id.rl_filter);
        this.eraseLayout = (FrameLayout) findViewById(R.id.fl_erase);

        // Edit Text
        this.textInput = (EditText) this.findViewById(R.id.edt_base);
        // The activity listens to text changes so it can push the typed text into currentView as
        // the user types.
        this.textInput.addTextChangedListener(this);
        this.textInput.setOnTouchListener(this);

        //// Edit tab ////
        this.adjustHomeView = this.findViewById(R.id.layout_adjust_home);
        this.shapeHomeView = findViewById(R.id.layout_shape_home);
        this.stickerHomeView = this.findViewById(R.id.layout_sticker_home);
        this.filterHomeView = this.findViewById(R.id.layout_filter_home);
        this.adjustImageHomeView = this.findViewById(R.id.layout_adjust_image_home);
        this.baseImage = (ImageView) this.findViewById(R.id.imv_base_home);
        this.exportImage = (ImageView) this.findViewById(R.id.imv_export);

        this.showHideButton = this.findViewById(R.id.vi_show_hide_option);
        this.fontList = (ListView) this.findViewById(R.id.lv_font);
        this.glowList = (ListView) this.findViewById(R.id.lv_glow);

        // Filter
        this.contrastSeekBar = (SeekBar) this.findViewById(R.id.sb_contrast);
        this.exposureSeekBar = (SeekBar) this.findViewById(R.id.sb_exposure);
        this.sharpenSeekBar = (SeekBar) this.findViewById(R.id.sb_sharpness);
        this.blurSeekBar = (SeekBar) this.findViewById(R.id.sb_blur);

        // All four adjustment bars share the activity listener; only onStopTrackingTouch acts on
        // them, switching on the bar id.
        this.contrastSeekBar.setOnSeekBarChangeListener(this);
        this.exposureSeekBar.setOnSeekBarChangeListener(this);
        this.sharpenSeekBar.setOnSeekBarChangeListener(this);
        this.blurSeekBar.setOnSeekBarChangeListener(this);

        //// End load View ////
        this.setupInitialState();

        this.loadAnimations();

        this.initDimensions();

        // Load sticker category tabs
        new LoadTabsTask(this).execute();

        // This matches the edit-tab branch of onClickTabMenu: gestureIsNew is cleared because the
        // view for drawIndex is about to exist, and editTabOpen is set so a later tap on the edit
        // tab toggles the height.
        this.bringLayerToFront(this.gestureLayout);
        this.gestureIsNew = false;
        this.editTabOpen = true;
        this.showOnlyLayer(this.editChangeLayout, this.adjustHomeView);
        this.addGestureView(this.drawIndex);
        // prepareDraw and the hint text put the first gesture view into drawing mode, with the
        // hint shown until the user types.
        this.getGestureView(this.drawIndex).setStartDraw(true);
        this.getGestureView(this.drawIndex).prepareDraw();
        this.getGestureView(this.drawIndex).setTextDraw("Draw a line with your finger");

    }

    /**
     * The calls here run in a set order: gestureLayout and shapeLayout are found before anything
     * indexes into them, the panels are laid out before initControls builds the adapters, and the
     * stickers are cleared only after stickerLayout was found in initViews.
     */
    protected void setupInitialState() {
        if (this.getInputUri() != null) {
            this.baseImage.setImageURI(this.getInputUri());
        }

        // Reads the stored unlock flag before LoadTabsTask runs, so the category adapter is
        // created with the right lock state.
        this.stickerUnlocked = this.loadStickerPurchase();
        this.registerLayoutListener(); // This command just execute when activity create at the first place

        // Find gesture/shape layout
        this.findGestureShapeLayouts();

        //// Setup show hide button ////
        this.setupShowHideButton();

        // Show font list & Select Font tab
        this.showOnlyLayer(this.adjustTabLayout, this.fontList);
        // Starts on the font page of the text options; resetEditState returns to this same page
        // each time a new text view is added.
        this.selectAdjustTab(this.findViewById(R.id.fl_adjust_home_font));

        // Default: show screen category of sticker
        this.showStickerCategories(true);

        // Select sticker categories tab
        this.selectStickerTab(this.findViewById(R.id.fl_sticker_home_tab));

        // The calls to showOnlyLayer above made the option panel visible, so it is hidden again
        // until a tab or a drawn gesture opens it.
        if (this.editChangeBaseLayout != null) {
            this.setViewShown(false, this.editChangeBaseLayout);
        }

        // Select Edit tab bottom bar
        this.selectBottomTab(this.findViewById(R.id.fl_edit_home));

        this.initControls();

        this.clearStickers();

        // drawingActive is only ever written as false in the code shown here.
        this.drawingActive = false;

        // Init new filter data
        this.loadFilterData();

        // set init input image
        inputUri = this.getInputUri();
        // LoadBitmapTask runs in the background and passes the decoded bitmap to setGpuImage.
        loadBitmapFromUri(inputUri);

        //// Billing ////
        this.bindBillingService();
    }

    /**
     * Binds the billing service and also creates billingHelper; startSetup leads to
     * BillingSetupListener, which queries the inventory, which may call unlockSticker.
     */
    protected void bindBillingService() {
        Intent serviceIntent = new Intent ("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

        billingHelper = new BillingHelper(this, billingPublicKey);
        billingHelper.enableDebugLogging(true);
        billingHelper.startSetup(new BillingSetupListener());
    }

    // A purchase is accepted only with the expected developer payload
    boolean isValidPurchase(Purchase purchase) {
        return purchase.getDeveloperPayload().equals("mypurchasetoken_curve");
    }

    /**
     * Reads the URI that started the activity, passing it through String.valueOf before it is
     * parsed.
     */
    protected Uri getInputUri() {
        return Uri.parse(String.valueOf(this.getIntent().getData()));
    }

    /**
     * Loaded from the application context; the show-button animation plays on each height change,
     * and the trash pair plays when the erase button appears or goes away.
     */
    protected void loadAnimations() {
        this.showButtonAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_show_buttom);
        this.showTrashAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_show_trash);
        this.hideTrashAnimation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_hide_trash);
    }

    /**
     * Each height is computed only while it is still zero or less, so calling this again keeps the
     * earlier values. The resource sizes are in pixels and go through Utils.pxToDp, which gives
     * the same unit that getEditHeight returns.
     */
    protected void initDimensions() {
        // Init edit height
        if (this.editHeight <= 0) {
            this.editHeight = Utils.pxToDp(this, this.getResources().getDimension(R.dimen.activity_home_edit_change_base));
        }
        if (this.editSmallHeight <= 0) {
            this.editSmallHeight = Utils.pxToDp(this, this.getResources().getDimension(R.dimen.activity_home_edit_change_base_small));
        }
        // Init filter height
        if (this.filterHeight <= 0) {
            this.filterHeight = Utils.pxToDp(this, this.getResources().getDimension(R.dimen.activity_home_edit_change_base_filter));
        }
        if (this.filterSmallHeight <= 0) {
            this.filterSmallHeight = Utils.pxToDp(this, this.getResources().getDimension(R.dimen.activity_home_edit_change_base_filter_small));
        }
    }

    /**
     * Builds the adapters and listeners for every option page; it has to finish before the first
     * addGestureView or addShapeView, since resetEditState uses the font and glow adapters.
     */
    protected void initControls() {

        // Font list
        this.initFontList();

        // Glow list
        this.initGlowList();

        // Color picker
        this.initColorPicker();

        // Size text and seek bar
        this.initSizeControls();

        // Shape list
        this.initShapeGrid();

        // Sticker tab
        this.initStickerColorPicker();
    }

    /**
     * Defers sizing until the base image has been laid out, because the bounds of the displayed
     * picture are only known by then.
     */
    protected void registerLayoutListener() {
        ViewTreeObserver observer = this.baseImage.getViewTreeObserver();
        observer.addOnPreDrawListener(new LayoutPreDrawListener());
    }

    /**
     * Handles the top bar. In the gesture, shape and sticker tabs, an unfinished edit blocks
     * export with a toast; in the filter and adjust tabs export always starts.
     */
    public void onClickMenuBarHome(View v) {
        switch (v.getId()) {
            case R.id.vi_back_in_home:
                this.onBackPressed();
                break;
            case R.id.vi_done_in_home:
                if(this.currentTab == 0 || this.currentTab == 1 || this.currentTab == 2) {
                    if(this.eventPending) {
                        Toast.makeText(this, "Please complete the current events", Toast.LENGTH_SHORT).show();
                    }else {
                        this.exportImage();

                        // Config is clickable = true;
                        this.findViewById(R.id.layout_home).setClickable(true);
                    }
                }else {
                    this.exportImage();

                    // Config is clickable = true;
                    this.findViewById(R.id.layout_home).setClickable(true);
                }

                break;
        }
    }

    /**
     * Switches bottom tabs. Each case records the tab index, clears the other "open" flags, and
     * either toggles the panel height if the tab was already open or shows that tab's panel,
     * brings its overlay layer to the front and drops unfinished work on other layers.
     */
    public void onClickTabMenu(View v) {
        switch (v.getId()) {
            case R.id.fl_edit_home:
                this.currentTab = 0;

                this.filterTabOpen = false;
                this.stickerTabOpen = false;
                this.shapeTabOpen = false;

                //// Add Edit Text (once: initViews added it already) ////
                textInput.removeTextChangedListener(this);
                textInput.addTextChangedListener(this);
                textInput.setOnTouchListener(this);

                this.bringLayerToFront(this.gestureLayout);
                this.editTabOpen = true;
                this.showOnlyLayer(this.editChangeLayout, this.adjustHomeView);
                // A new gesture view only where the last one was removed; else the current one stays
                if (this.gestureIsNew) {
                    this.addGestureView(this.drawIndex);
                    this.getGestureView(this.drawIndex).setStartDraw(true);
                    this.getGestureView(this.drawIndex).prepareDraw();
                    this.getGestureView(this.drawIndex).setTextDraw("Draw a line with your finger");
                }
                this.gestureIsNew = false;

                this.adjustTabOpen = false;

                // editTabOpen was set to true just above, so this first branch is the one taken;
                // it toggles the height only once the current gesture has opened the text panel.
                if(this.editTabOpen) {
                    if(!this.pendingSave){
                        // Max -> Min -> Max
                        this.applyTabHeight(this.currentTab);
                    }
                }else if(this.gestureIsNew){
                    this.removeEmptySticker();

                    if (this.activeLayerType == 2) {
                        this.removeLastShape();
                    }

                    this.bringLayerToFront(this.gestureLayout);
                    this.drawingActive = false;
                    this.addGestureView(this.drawIndex);
                    this.gestureIsNew = false;

                    // Set gone edit change base layout
                    if (this.editChangeBaseLayout != null) {
                        this.setViewShown(false, this.editChangeBaseLayout);
                    }

                    // Select Edit tab bottom bar
                    this.selectBottomTab(this.findViewById(R.id.fl_edit_home));

                    this.editTabOpen = true;

                    this.setEraseVisible(true);
                }else {
                    this.setEraseVisible(false);
                }

                break;
            case R.id.fl_shape_home:
                this.currentTab = 1;

                this.filterTabOpen = false;
                this.stickerTabOpen = false;
                this.editTabOpen = false;

                this.adjustTabOpen = false;

                // A second tap on the shape tab toggles between full and small height.
                if(this.shapeTabOpen) {

                    // Max -> Min -> Max
                    this.applyTabHeight(this.currentTab);

                }else {
                    // shapeIsNew means no shape is being edited, so the shape grid is shown; while
                    // a shape is in progress the tab only hides the erase button.
                    if(this.shapeIsNew) {
                        // Show shape
                        this.showOnlyLayer(this.editChangeLayout, this.shapeHomeView);

                        // Select Shape tab bottom bar
                        this.selectBottomTab(this.findViewById(R.id.fl_shape_home));

                        // Set height
                        this.setEditHeight(this.editHeight);

                        // A sticker placed but not finished is dropped, and an unfinished gesture
                        // is removed only when the gesture layer was the active one.
                        this.removeEmptySticker();

                        if(this.activeLayerType == 1) {
                            this.removeLastGesture();
                        }

                        this.bringLayerToFront(this.shapeLayout);

                        this.setEraseVisible(true);

                    }else {
                        this.setEraseVisible(false);
                    }
                    this.shapeTabOpen = true;

                }

                break;
            case R.id.fl_sticker_home:
                this.currentTab = 2;

                this.shapeTabOpen = false;
                this.filterTabOpen = false;
                this.editTabOpen = false;

                this.adjustTabOpen = false;

                if(this.stickerTabOpen) {

                    // Max -> Min -> Max
                    this.applyTabHeight(this.currentTab);

                }else {
                    // Only one empty sticker is added per visit; eventPending stays set until Done
                    // or Close in the sticker panel.
                    if(!this.stickerAdded) {
                        this.eventPending = true;

                        // Show sticker
                        this.showOnlyLayer(this.editChangeLayout, this.stickerHomeView);

                        // Select sticker tab bottom bar
                        this.selectBottomTab(this.findViewById(R.id.fl_sticker_home));

                        // Set height
                        this.setEditHeight(this.editHeight);

                        this.bringLayerToFront(this.stickerLayout);
                        // The empty StickerView at stickerIndex receives the bitmap later, when a
                        // sticker is picked from the grid.
                        this.addStickerView(this.stickerIndex);
                        this.stickerAdded = true;

                        this.setEraseVisible(false);
                    }

                    // Entering the sticker tab always discards the unfinished gesture and shape,
                    // since both removers do nothing when their "is new" flag is set.
                    this.removeLastGesture();
                    this.removeLastShape();

                    this.stickerTabOpen = true;

                }

                break;
            case R.id.fl_filter_home:
                this.currentTab = 3;

                this.shapeTabOpen = false;
                this.stickerTabOpen = false;
                this.editTabOpen = false;

                this.adjustTabOpen = false;

                if(this.filterTabOpen) {

                    // Max -> Min -> Max
                    this.applyTabHeight(this.currentTab);

                }else {
                    // Show filter tab
                    this.showOnlyLayer(this.editChangeLayout, this.filterHomeView);

                    // Select filter tab bottom bar
                    this.selectBottomTab(this.findViewById(R.id.fl_filter_home));

                    // The filter and adjust panels use the filter heights, which applyTabHeight
                    // uses for index 3.
                    this.setEditHeight(this.filterHeight);

                    // Bringing the filter layer forward sets activeLayerType to 0, so the Done and
                    // Close buttons of the text panel act on neither text layer afterwards.
                    this.bringLayerToFront(this.filterLayout);

                    this.removeEmptySticker();
                    this.removeLastGesture();
                    this.removeLastShape();

                    this.filterTabOpen = true;

                    this.setEraseVisible(false);
                }

                break;
            case R.id.fl_adjust_home:
                // Shares index 3 with the filter tab, so the show/hide button toggles between
                // filterHeight and filterSmallHeight here as well.
                this.currentTab = 3;

                this.shapeTabOpen = false;
                this.stickerTabOpen = false;
                this.editTabOpen = false;

                this.filterTabOpen = false;

                if(this.adjustTabOpen) {

                    // Max -> Min -> Max
                    this.applyTabHeight(this.currentTab);

                }else {
                    // Show adjust image tab
                    this.showOnlyLayer(this.editChangeLayout, this.adjustImageHomeView);

                    // Select adjust tab bottom bar
                    this.selectBottomTab(this.findViewById(R.id.fl_adjust_home));

                    this.setEditHeight(this.filterHeight);

                    this.bringLayerToFront(this.filterLayout);

                    this.removeEmptySticker();
                    this.removeLastGesture();
                    this.removeLastShape();

                    this.adjustTabOpen = true;

                    this.setEraseVisible(false);
                }

                break;
        }
    }

    /**
     * Handles the text option panel: four buttons switch between the font, size, color and glow
     * pages, while Done and Close end the current gesture or shape edit chosen by activeLayerType.
     */
    public void onClickAdjustHomeTab(View v) {
        switch (v.getId()) {
            case R.id.fl_adjust_home_font:
                // Show font tab
                this.showOnlyLayer(this.adjustTabLayout, this.fontList);
                // Select font tab
                this.selectAdjustTab(this.findViewById(R.id.fl_adjust_home_font));
                break;
            case R.id.fl_adjust_home_size:
                // Show size tab
                this.showOnlyLayer(this.adjustTabLayout, this.findViewById(R.id.fl_size));
                // Select size tab
                this.selectAdjustTab(this.findViewById(R.id.fl_adjust_home_size));
                break;
            case R.id.fl_adjust_home_color:
                // Show color tab
                this.showOnlyLayer(this.adjustTabLayout, this.findViewById(R.id.fl_color));
                // Select color tab
                this.selectAdjustTab(this.findViewById(R.id.fl_adjust_home_color));
                break;
            case R.id.fl_adjust_home_glow:
                // Show glow tab
                this.showOnlyLayer(this.adjustTabLayout, this.glowList);
                // Select glow tab
                this.selectAdjustTab(this.findViewById(R.id.fl_adjust_home_glow));
                break;
            case R.id.fl_adjust_home_tab_done:
                this.eventPending = false;
                // For a gesture, Done locks the current view, moves drawIndex past it and adds a
                // new blank gesture view, so the next stroke starts on a fresh view while the
                // finished one stays on screen.
                if(this.activeLayerType == 1) {
                    this.getGestureView(this.drawIndex).setEditable(false);
                    ++this.drawIndex;

                    this.gestureIsNew = true;

                    this.canEdit = false;

                    // Set before the new view is added so the next finished stroke opens the text
                    // panel again.
                    this.pendingSave = true;

                    this.addGestureView(this.drawIndex);
                    this.gestureIsNew = false;
                } else if(this.activeLayerType == 2) {
                    // For a shape, Done locks it and moves shapeIndex on, but adds no view;
                    // shapeIsNew lets the next grid tap add one at the new index.
                    this.getShapeView(this.shapeIndex).setEditable(false);
                    ++this.shapeIndex;

                    this.shapeIsNew = true;

                    this.canEdit = false;

                    this.shapeTabOpen = false;
                }

                // Hide adjust tab
                if (this.editChangeBaseLayout != null) {
                    this.setViewShown(false, this.editChangeBaseLayout);
                }

                this.setEraseVisible(true);
                break;

            case R.id.fl_adjust_home_tab_close:
                this.eventPending = false;
                if (this.activeLayerType == 1) {
                    // Close drops the gesture being edited and, if that left no view at drawIndex,
                    // adds a blank one so drawing can go on.
                    this.removeLastGesture();
                    if (this.gestureIsNew) {
                        this.addGestureView(this.drawIndex);
                        this.gestureIsNew = false;

                        this.pendingSave = true;
                    }

                    // A count of 1 here is that blank gesture view; with no other overlays there
                    // is nothing left to erase, so the erase button is hidden.
                    if(this.gestureLayout.getChildCount() == 1 && this.shapeLayout.getChildCount() == 0 && this.stickerLayout.getChildCount() == 0) {
                        this.setEraseVisible(false);
                    }else {
                        this.setEraseVisible(true);
                    }

                } else if(this.activeLayerType == 2) {
                    this.shapeTabOpen = false;

                    this.removeLastShape();

                    // On the shape layer no blank view is kept, so the erase button hides only
                    // when all three layers are empty.
                    if(this.gestureLayout.getChildCount() == 0 && this.shapeLayout.getChildCount() == 0 && this.stickerLayout.getChildCount() == 0) {
                        this.setEraseVisible(false);
                    }else {
                        this.setEraseVisible(true);
                    }
                }

                // Hide adjust tab
                if (this.editChangeBaseLayout != null) {
                    this.setViewShown(false, this.editChangeBaseLayout);
                }
                break;
        }
    }

    /**
     * Handles the sticker panel: erase, the category and color pages, and Done and Close for the
     * sticker being placed.
     */
    public void onClickStickerHomeTab(View v) {
        switch (v.getId()) {
            case R.id.fl_erase:
                this.showEraseDialog();
                break;
            case R.id.fl_sticker_home_tab:
                // Show Sticker categories
                this.showOnlyLayer(this.stickerTabLayout, this.findViewById(R.id.rl_categories_sticker));
                // Select sticker tab
                this.selectStickerTab(this.findViewById(R.id.fl_sticker_home_tab));
                break;
            case R.id.fl_sticker_home_color:
                // Show Sticker color tab
                this.showOnlyLayer(this.stickerTabLayout, this.findViewById(R.id.fl_sticker));
                // Select sticker tab
                this.selectStickerTab(this.findViewById(R.id.fl_sticker_home_color));
                break;
            case R.id.fl_sticker_home_done:
                this.eventPending = false;
                this.stickerTabOpen = false;

                // End load sticker
                this.stickerAdded = false;

                // Locking and finishEditing fix the sticker in place before stickerIndex moves on,
                // so the next sticker goes into a new child slot.
                this.getStickerView(this.stickerIndex).setLocked(true);
                this.getStickerView(this.stickerIndex).finishEditing();

                // Hide adjust tab
                if (this.editChangeBaseLayout != null) {
                    this.setViewShown(false, this.editChangeBaseLayout);
                }

                ++this.stickerIndex;
                this.setEraseVisible(true);
                break;
            case R.id.fl_sticker_home_close:
                this.eventPending = false;
                this.stickerTabOpen = false;

                // Remove sticker
                this.removeEmptySticker();

                if (this.editChangeBaseLayout != null) {
                    this.setViewShown(false, this.editChangeBaseLayout);
                }

                if(this.gestureLayout.getChildCount() == 0 && this.shapeLayout.getChildCount() == 0 && this.stickerLayout.getChildCount() == 0) {
                    this.setEraseVisible(false);
                }else {
                    this.setEraseVisible(true);
                }
                break;
        }
    }

    /**
     * Hides every child of parentLayout and shows only shownView, or none when it is null. It
     * always makes the option panel visible as well, so a caller that wants the panel hidden must
     * hide it afterwards.
     */
    protected void showOnlyLayer(RelativeLayout parentLayout, View shownView) {

        if (this.editChangeBaseLayout != null) {
            this.setViewShown(true, this.editChangeBaseLayout);
        }

        for (int index = 0; index < parentLayout.getChildCount(); index++) {
            parentLayout.getChildAt(index).setVisibility(View.GONE);
        }
        if (shownView != null) {
            shownView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * VISIBLE when shown is true and GONE otherwise; GONE also gives up the view's layout space.
     */
    protected void setViewShown(Boolean shown, View view) {
        if (shown) {
            view.setVisibility(View.VISIBLE);
        }else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the selected state on every bottom-bar child, then selects only the given one, or
     * none when it is null.
     */
    protected void selectBottomTab(View selectedBottomTab) {
        LinearLayout bottomLayout = (LinearLayout) this.findViewById(R.id.ll_bottom_home);
        View subView;
        for(int index = 0; index < bottomLayout.getChildCount(); ++index) {
            subView = bottomLayout.getChildAt(index);
            subView.setSelected(false);
        }

        if(selectedBottomTab != null) selectedBottomTab.setSelected(true);
    }

    /**
     * Same selection rule as selectBottomTab, applied to the top tabs of the text options.
     */
    protected void selectAdjustTab(View selectedTopTab) {
        LinearLayout adjustLayout = (LinearLayout) this.findViewById(R.id.ll_top_adjust);
        View subView;
        for(int index = 0; index < adjustLayout.getChildCount(); ++index) {
            subView = adjustLayout.getChildAt(index);
            subView.setSelected(false);
        }
        if(selectedTopTab != null) selectedTopTab.setSelected(true);
    }

    /**
     * Same selection rule, applied to the category and color tabs of the sticker panel.
     */
    protected void selectStickerTab(View selectedTopTab) {
        LinearLayout topStickerLayout = (LinearLayout) this.findViewById(R.id.ll_top_sticker);
        View subView;
        for(int index = 0; index < topStickerLayout.getChildCount(); ++index) {
            subView = topStickerLayout.getChildAt(index);
            subView.setSelected(false);
        }
        if(selectedTopTab != null) selectedTopTab.setSelected(true);
    }

    /**
     * Must run before anything indexes into the gesture or shape layers, which is why
     * setupInitialState calls it early.
     */
    protected void findGestureShapeLayouts() {
        this.gestureLayout = (RelativeLayout) this.findViewById(R.id.rl_draw_gesture);
        this.shapeLayout = (RelativeLayout) this.findViewById(R.id.rl_draw_shape);
    }

    /**
     * The handle gives the same min/max toggle as tapping an already open tab.
     */
    protected void setupShowHideButton() {
        // Show hide button (click => height = min, click again => height = max)
        this.showHideButton.setOnClickListener(new BottomBarClickListener());
    }

    // Apply Min -> Max
    // Click -> Min -> Click again -> Max
    protected void applyTabHeight(int tabIndex) {
        // Toggles the panel between full and small height for the given tab. With editHeight 200
        // and editSmallHeight 120, a measured 200 becomes 120 and any other height becomes 200;
        // index 3 does the same with the filter pair. A panel that was never laid out measures 0,
        // so the first call sets the full height.
        switch (tabIndex) {
            case 0:
                if (this.getEditHeight() == this.editHeight) {
                    this.setEditHeight(this.editSmallHeight);
                } else {
                    this.setEditHeight(this.editHeight);
                }
                break;

            case 1:
                if (this.getEditHeight() == this.editHeight) {
                    this.setEditHeight(this.editSmallHeight);
                } else {
                    this.setEditHeight(this.editHeight);
                }
                break;

            case 2:
                if (this.getEditHeight() == this.editHeight) {
                    this.setEditHeight(this.editSmallHeight);
                } else {
                    this.setEditHeight(this.editHeight);
                }
                break;
            case 3:
                if (this.getEditHeight() == this.filterHeight) {
                    this.setEditHeight(this.filterSmallHeight);
                } else {
                    this.setEditHeight(this.filterHeight);
                }
                break;
        }
    }

    /**
     * Raises the given layer above its siblings and records which text layer is active: 1 for
     * gestures, 2 for shapes, and 0 for stickers and for any other view, which is treated as the
     * filter layer.
     */
    protected void bringLayerToFront(View layoutType) {
        if (layoutType == this.stickerLayout) {
            this.stickerLayout.bringToFront();
            this.activeLayerType = 0; // Sticker
        }else if (layoutType == this.gestureLayout) {
            this.gestureLayout.bringToFront();
            this.activeLayerType = 1; // Gesture
        }else if (layoutType == this.shapeLayout) {
            this.shapeLayout.bringToFront();
            this.activeLayerType = 2; // Shape
        }else {
            this.filterLayout.bringToFront();
            this.activeLayerType = 0; // Filter
        }

    }

    /**
     * Takes a height in dp and converts it to pixels with the screen density before setting it;
     * the show animation plays on every call, even when the height does not change.
     */
    protected void setEditHeight(int editHeight) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.editChangeBaseLayout.getLayoutParams();

        lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, editHeight,
                this.getResources().getDisplayMetrics());

        this.editChangeBaseLayout.setLayoutParams(lp);
        this.editChangeBaseLayout.invalidate();

        this.editChangeBaseLayout.startAnimation(this.showButtonAnimation);
    }

    /**
     * Returns the measured panel height in dp, so it can be compared with the dp values from
     * initDimensions; it reads 0 before the first layout.
     */
    protected int getEditHeight() {
        return Utils.pxToDp(this, this.editChangeBaseLayout.getHeight());
    }

    @Override
    public void onBackPressed() {
        // Going back returns to StartActivity with a cancelled result and the back slide
        // transition.
        Intent intent = new Intent(this, StartActivity.class);
        this.startActivity(intent);

        this.setResult(RESULT_CANCELED);
        this.finish();
        this.overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
        super.onBackPressed();
    }

    /**
     * Adds a new editable gesture view that fills gestureLayout at the given child index, seeded
     * with the current text, and makes it currentView. resetEditState runs first so the option
     * controls show their defaults before the new view is edited.
     */
    protected void addGestureView(int index) {
        if (this.gestureLayout != null) {
            this.resetEditState();

            GestureTextView view = new GestureTextView(this);
            view.setStartDraw(false);
            view.setEditable(true);
            view.setTextDraw(this.textInput.getText().toString());
            this.gestureLayout.addView(view, index, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            currentView = view;
            this.canEdit = true;
        }
    }

    /**
     * A -1 index returns null; any other index goes to getChildAt, which returns null when no
     * child sits there.
     */
    protected GestureTextView getGestureView(int index) {
        return index != -1 ? (GestureTextView) this.gestureLayout.getChildAt(index) : null;
    }

    /**
     * Adds an editable shape view at the given index, using the shape chosen from the grid
     * position and the current text, and makes it currentView; the option controls are reset
     * first, as for gestures.
     */
    protected void addShapeView(int index, int iconIndex) {

        if (this.shapeLayout != null) {
            this.resetEditState();

            ShapeTextView view = new ShapeTextView(this);
            view.setText(this.textInput.getText().toString());
            view.setEditable(true);
            view.setShape(iconIndex);
            this.shapeLayout.addView(view, index, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            currentView = view;
            this.canEdit = true;
        }
    }

    /**
     * Same lookup as getGestureView, with the result cast to ShapeTextView.
     */
    protected ShapeTextView getShapeView(int index) {
        return index != -1 ? (ShapeTextView) this.shapeLayout.getChildAt(index) : null;
    }

    /**
     * Opens the text options at full height and marks an edit as pending, which blocks export
     * until Done or Close.
     */
    protected void showTextInput() {
        this.eventPending = true;

        this.showOnlyLayer(this.editChangeLayout, this.adjustHomeView);

        // Set height max
        this.setEditHeight(this.editHeight);
    }

    /**
     * Removes the gesture view at drawIndex only while one is being edited, meaning gestureIsNew
     * is false, then steps drawIndex back without going below 0. Whatever happens, it leaves
     * gestureIsNew true so the next edit-tab visit adds a fresh view, and pendingSave true so the
     * next stroke opens the text panel.
     */
    protected void removeLastGesture() {
        if (!this.gestureIsNew) {
            if (this.drawIndex >= 0) {
                View v = this.gestureLayout.getChildAt(this.drawIndex);
                if (v != null) {
                    this.gestureLayout.removeView(v);
                    if (this.drawIndex > 0) --this.drawIndex;

                    this.resetEditState();
                }
                this.gestureIsNew = true;
            }
        }
        this.gestureIsNew = true;
        this.pendingSave = true;
    }

    /**
     * Removes the shape at shapeIndex while one is being edited and steps the index back without
     * going below 0; it always leaves shapeIsNew true so the next grid tap adds a shape.
     */
    protected void removeLastShape() {
        if (!this.shapeIsNew) {
            if (this.shapeIndex >= 0) {
                View v = this.shapeLayout.getChildAt(this.shapeIndex);
                if (v != null) {
                    this.shapeLayout.removeView(v);
                    if (this.shapeIndex > 0) --this.shapeIndex;

                    this.resetEditState();
                }
                this.shapeIsNew = true;
            }
        }
        this.shapeIsNew = true;
    }

    /**
     * Removes every gesture view and resets drawIndex to 0. When the gesture layer is active, a
     * blank view is added again so drawing can continue, and the option panel is hidden.
     */
    protected void clearGestures() {
        if (this.gestureLayout.getChildCount() > 0) {
            this.gestureLayout.removeAllViewsInLayout();
            this.gestureLayout.invalidate();

            this.drawIndex = 0;

            if (this.activeLayerType == 1) {
                this.addGestureView(this.drawIndex);

                // Close adjust view
                if (this.editChangeBaseLayout != null) {
                    this.setViewShown(false, this.editChangeBaseLayout);
                }
            }
        }
    }

    /**
     * Empties the shape layer and resets shapeIndex; nothing happens when it is already empty.
     */
    protected void clearShapes() {
        if (this.shapeLayout.getChildCount() > 0) {
            this.shapeLayout.removeAllViewsInLayout();
            this.shapeLayout.invalidate();

            this.shapeIndex = 0;
        }
    }

    /**
     * Empties the sticker layer and resets stickerIndex; nothing happens when it is already empty,
     * as at start-up.
     */
    protected void clearStickers() {
        if (this.stickerLayout.getChildCount() > 0) {
            this.stickerLayout.removeAllViewsInLayout();
            this.stickerLayout.invalidate();

            this.stickerIndex = 0;
        }
    }

    /**
     * Animates the erase button only when its visibility actually changes, so repeated calls with
     * the same value do not replay the slide.
     */
    protected void setEraseVisible(boolean visible) {
        if (visible) {
            if(this.eraseLayout.getVisibility() == View.GONE) {
                this.eraseLayout.startAnimation(this.showTrashAnimation);
                this.eraseLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if(this.eraseLayout.getVisibility() == View.VISIBLE) {
                this.eraseLayout.startAnimation(this.hideTrashAnimation);
                this.eraseLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only gesture and shape views take a typeface; a null view or any other view type is ignored.
     * The next three methods dispatch colors, sizes and glows by the same rule.
     */
    protected void applyTypeface(View canvasImage, Typeface typeface) {
        if (canvasImage != null) {
            if (canvasImage instanceof GestureTextView) {
                ((GestureTextView) canvasImage).setFont(typeface);
            } else if (canvasImage instanceof ShapeTextView) {
                ((ShapeTextView) canvasImage).setFont(typeface);
            }
        }
    }

    protected void applyTextSize(View canvasImage, float size) {
        if (canvasImage != null) {
            if (canvasImage instanceof GestureTextView) {
                ((GestureTextView) canvasImage).setFontSize(size);
            } else if (canvasImage instanceof ShapeTextView) {
                ((ShapeTextView) canvasImage).setFontSize(size);
            }
        }
    }

    protected void applyColor(View canvasImage, int color) {
        if (canvasImage != null) {
            if (canvasImage instanceof GestureTextView) {
                ((GestureTextView) canvasImage).setFontColor(color);
            } else if (canvasImage instanceof ShapeTextView) {
                ((ShapeTextView) canvasImage).setFontColor(color);
            }
        }
    }

    protected void applyGlow(View canvasImage, int glow) {
        if (canvasImage != null) {
            if (canvasImage instanceof GestureTextView) {
                ((GestureTextView) canvasImage).setGlowColor(glow);
            } else if (canvasImage instanceof ShapeTextView) {
                ((ShapeTextView) canvasImage).setGlowColor(glow);
            }
        }
    }

    /**
     * Puts the option controls back to their defaults: font row 1, size 50, the default color,
     * glow row 0, and the font page. It reads fontAdapter and glowAdapter without a null check, so
     * initFontList and initGlowList must have run first. Because the color picker is set here, its
     * listener can fire and apply the default color to currentView.
     */
    protected void resetEditState() {
        // Select default font
        if(this.fontList != null) {
            this.fontList.setItemChecked(1, true);
            this.fontList.setSelection(1);
        }
        if(!this.fontAdapter.isEmpty()) this.fontAdapter.notifyDataSetChanged();

        // Select default font size
        if(this.sizeText != null && this.sizeSeekBar != null) {
            this.sizeText.setText("50");
            this.sizeSeekBar.setProgress(50);
        }

        // Select default color
        if(this.colorPicker != null) this.colorPicker.setColor(this.defaultColor);

        // Select default glow
        if(this.glowList != null) {
            this.glowList.setItemChecked(0, true);
            this.glowList.setSelection(0);
        }
        if(!this.glowAdapter.isEmpty()) this.glowAdapter.notifyDataSetChanged();

        // Show font list
        this.showOnlyLayer(this.adjustTabLayout, this.fontList);

        // Select font tab
        this.selectAdjustTab(this.findViewById(R.id.fl_adjust_home_font));
    }

    /**
     * Fills the font list from AppData.FONTS and checks row 1 as the default, the same row
     * resetEditState returns to.
     */
    protected void initFontList() {
        // init font adapter
        this.fontAdapter = new FontAdapter(this, AppData.FONTS);
        if(this.fontList != null && !this.fontAdapter.isEmpty())
            this.fontList.setAdapter(this.fontAdapter);

        // Select default font
        if(this.fontList != null) this.fontList.setItemChecked(1, true);

        this.fontList.setOnItemClickListener(new FontItemClickListener());
    }

    /**
     * Fills the glow list from AppData.GLOWS; row 0 is checked as the default, matching
     * resetEditState.
     */
    protected void initGlowList() {
        this.glowAdapter = new GlowAdapter(this, AppData.GLOWS);
        if(this.glowList != null && !this.glowAdapter.isEmpty())
            this.glowList.setAdapter(this.glowAdapter);

        // Select default glow
        if(this.glowList != null) this.glowList.setItemChecked(0, true);

        this.glowList.setOnItemClickListener(new GlowItemClickListener());
    }

    /**
     * Links the saturation/value, opacity, saturation and value bars to the text color picker, so
     * moving any bar changes the picked color and calls ColorChangeListener.
     */
    protected void initColorPicker() {
        this.colorPicker = (ColorPicker) this.findViewById(R.id.picker);
        OpacityBar opacityBar = (OpacityBar) this.findViewById(R.id.opacitybar);
        SaturationBar saturationBar = (SaturationBar) this.findViewById(R.id.saturationbar);
        ValueBar valueBar = (ValueBar) this.findViewById(R.id.valuebar);

        this.colorPicker.addSVBar((SVBar) this.findViewById(R.id.svbar)); /* Add svBar to the picker. */
        this.colorPicker.addOpacityBar(opacityBar); /* Add opacityBar to the picker. */
        this.colorPicker.addSaturationBar(saturationBar); /* Add saturationBar to the picker. */
        this.colorPicker.addValueBar(valueBar); /* Add valueBar to the picker. */

        this.colorPicker.setColor(this.defaultColor); /* Default text color */

        this.colorPicker.setOnColorChangedListener(new ColorChangeListener());
    }

    /**
     * The size bar's progress is used as the font size as it is: progress 72 sets the label to
     * "72" and the size to 72, but only while canEdit is true.
     */
    protected void initSizeControls() {
        // Size text
        this.sizeText = (TextView) this.findViewById(R.id.tv_size);

        // Size seek bar
        this.sizeSeekBar = (SeekBar) this.findViewById(R.id.sb_size);
        this.sizeSeekBar.setProgress((int) this.defaultTextSize);
        this.sizeText.setText((int) this.defaultTextSize + "");

        this.sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(HomeActivity.this.canEdit) {
                    HomeActivity.this.sizeText.setText(progress + "");
                    HomeActivity.this.applyTextSize(currentView, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Fills the sticker grid from the category folder, and the click listener keeps the same name
     * list so a grid position maps to the file that was shown.
     */
    protected void loadStickerGrid(final String categoryName) {
        GridView stickerGrid = (GridView) this.findViewById(R.id.gv_sticker);

        ArrayList<String> stickerNames = Utils.getStickerNames(this, categoryName);

        stickerGrid.setAdapter(new StickerAdapter(this, categoryName, stickerNames));
        stickerGrid.setOnItemClickListener(new StickerItemClickListener(categoryName, stickerNames));
    }

    /**
     * A tap on a shape adds it only when no shape is being edited; with empty text it shows a
     * toast and the keyboard and hides the panel instead, since the shape would have nothing to
     * display.
     */
    protected void initShapeGrid() {
        GridView shapeGrid = (GridView) this.findViewById(R.id.gv_shape);

        shapeGrid.setAdapter(new ShapeAdapter(this, AppData.SHAPES));

        shapeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (HomeActivity.this.shapeIsNew) {
                    if (!HomeActivity.this.textInput.getText().toString().isEmpty()) {
                        HomeActivity.this.addShapeView(HomeActivity.this.shapeIndex, position);
                        HomeActivity.this.showTextInput();
                        // Remove shape status
                        HomeActivity.this.shapeIsNew = false;
                    } else {
                        Toast.makeText(HomeActivity.this, "Please input text", Toast.LENGTH_SHORT).show();
                        if (HomeActivity.this.editChangeBaseLayout != null) {
                            HomeActivity.this.setViewShown(false, HomeActivity.this.editChangeBaseLayout);
                        }
                        Utils.showKeyboard(HomeActivity.this.textInput, HomeActivity.this);

                        HomeActivity.this.shapeTabOpen = false;
                    }

                    // The erase button is hidden after either outcome while the shape tap is
                    // handled.
                    HomeActivity.this.setEraseVisible(false);
                }
            }
        });
    }

    protected void applyColorFilter(Bitmap src, int color) {
        Bitmap workingBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth() - 1, src.getHeight() - 1);
        Paint p = new Paint();
        ColorFilter filter = new LightingColorFilter(color, 1);
        p.setColorFilter(filter);
        Canvas canvas = new Canvas(workingBitmap);
        canvas.drawBitmap(workingBitmap, 0.0f, 0.0f, p);
    }

    /**
     * Sets up the sticker color picker, starting at white; each change recolors the sticker at
     * stickerIndex if a view exists there.
     */
    protected void initStickerColorPicker() {
        this.stickerColorPicker = (ColorPicker) this.findViewById(R.id.picker_sticker);
        OpacityBar opacityBar = (OpacityBar) this.findViewById(R.id.opacitybar_sticker);
        SaturationBar saturationBar = (SaturationBar) this.findViewById(R.id.saturationbar_sticker);
        ValueBar valueBar = (ValueBar) this.findViewById(R.id.valuebar_sticker);

        this.stickerColorPicker.addSVBar((SVBar) this.findViewById(R.id.svbar_sticker)); /* Add svBar to the picker. */
        this.stickerColorPicker.addOpacityBar(opacityBar); /* Add opacityBar to the picker. */
        this.stickerColorPicker.addSaturationBar(saturationBar); /* Add saturationBar to the picker. */
        this.stickerColorPicker.addValueBar(valueBar); /* Add valueBar to the picker. */

        // Default white color
        this.stickerColorPicker.setColor(Color.WHITE);

        this.stickerColorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if (HomeActivity.this.getStickerView(HomeActivity.this.stickerIndex) != null)
                    HomeActivity.this.getStickerView(HomeActivity.this.stickerIndex).setStickerColor(color);
            }
        });
    }

    /**
     * Expects a StickerView at stickerIndex, which the sticker tab adds before the grid can be
     * used.
     */
    protected void setStickerBitmap(Bitmap bitmap) {
        this.applyColorFilter(bitmap, Color.RED);
        this.getStickerView(this.stickerIndex).setStickerBitmap(bitmap);
    }

    /**
     * The new sticker starts unlocked so it can be moved; it is locked when the user taps Done.
     */
    protected StickerView addStickerView(int stickerIndex) {
        StickerView view = new StickerView(this);
        view.setLocked(false);
        this.stickerLayout.addView(view, stickerIndex, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        return view;
    }

    /**
     * Returns null for -1, or when no child sits at the index.
     */
    protected StickerView getStickerView(int stickerIndex) {
        return stickerIndex != -1 ? (StickerView) this.stickerLayout.getChildAt(stickerIndex) : null;
    }

    /**
     * Removes the sticker at stickerIndex only while it was added but not finished. The flag is
     * cleared either way, so a second call does nothing.
     */
    protected void removeEmptySticker() {
        if (this.stickerAdded && this.stickerIndex > -1) {
            this.stickerLayout.removeViewAt(this.stickerIndex);
            this.stickerAdded = false;

            this.resetStickerTabs();
        }
        this.stickerAdded = false;
    }

    /**
     * Returns the sticker panel to the category page and resets the picker to white for the next
     * sticker.
     */
    protected void resetStickerTabs() {
        // Show categories sticker
        this.showStickerCategories(true);

        this.selectStickerTab(this.findViewById(R.id.fl_sticker_home_tab));

        if (this.stickerColorPicker != null) {
            this.stickerColorPicker.setColor(Color.WHITE);
        }
    }

    /**
     * Positions 0, 1 and 2 map to the free, quotes and fonts categories; while locked, positions
     * above 0 start the purchase instead, and a purchase result comes back through
     * onActivityResult to PurchaseListener.
     */
    protected void onStickerCategorySelected(int category) {
        // The paid categories open only once unlocked; until then a tap launches the purchase
        if (category > 0 && !this.stickerUnlocked) {
            this.billingHelper.launchPurchaseFlow(this, this.stickerUnlockSku, 10001, this.purchaseListener, "mypurchasetoken_curve");
            return;
        }
        switch (category) {
            case 0:
                this.loadStickerGrid(StickerCategory.FREE.getFolder());
                this.showStickerCategories(false);
                break;
            case 1:
                this.loadStickerGrid(StickerCategory.QUOTES.getFolder());
                this.showStickerCategories(false);
                break;
            case 2:
                this.loadStickerGrid(StickerCategory.FONTS.getFolder());
                this.showStickerCategories(false);
                break;
        }
    }

    /**
     * Switches the sticker panel between the category list and the sticker grid; showOnlyLayer
     * also makes the option panel visible.
     */
    protected void showStickerCategories(boolean show) {
        if(show) {
            this.showOnlyLayer(this.stickerTabLayout, this.findViewById(R.id.rl_categories_sticker));
        }else {
            this.showOnlyLayer(this.stickerTabLayout, this.findViewById(R.id.gv_sticker));
        }
    }

    /**
     * clear() removes every other entry in this preferences file before the flag is written, so
     * the file then holds only the unlock flag.
     */
    private void saveStickerPurchase() {
        this.preferences = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.clear();
        editor.putBoolean("key sticker purchase", true);
        editor.apply();
    }

    /**
     * Reads the same file and key that saveStickerPurchase writes, with false when nothing was
     * stored.
     */
    private Boolean loadStickerPurchase() {
        this.preferences = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        return this.preferences.getBoolean("key sticker purchase", false);
    }

    /**
     * Does nothing until LoadTabsTask has created the adapter; that task later reads
     * stickerUnlocked, so an early unlock still takes effect.
     */
    protected void resetTabAdapter() {
        if(this.tabAdapter != null) {
            this.tabAdapter.setLocked(false);
            this.tabAdapter.refresh();
        }
    }

    /**
     * On the first unlock it sets the flag, saves it and unlocks the tabs; when already unlocked,
     * it refreshes the tabs only if the stored flag agrees.
     */
    protected void unlockSticker() {

        if(!this.stickerUnlocked) {
            this.stickerUnlocked = true;

            this.saveStickerPurchase();

            this.resetTabAdapter();
        }else {
            if(this.loadStickerPurchase()) {
                this.resetTabAdapter();
            }
        }
    }

    /**
     * Reads the filter list from the raw JSON resource, sets up the filter strip and starts the
     * thumbnail task, then creates the four adjustment filters and moves the seek bars to their
     * starting amounts. If reading fails, the error is printed and filterItems keeps its previous
     * value.
     */
    protected void loadFilterData() {
        this.filterCache = new LinkedHashMap<>();
        this.inputUri = this.getIntent().getData();

        try (InputStreamReader reader = new InputStreamReader(this.getResources().openRawResource(R.raw.data))) {
            this.filterItems = new Gson().fromJson(reader, FilterData.class).getFilters();
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.gpuImageView = (GPUImageView) this.findViewById(R.id.imgv_gpuimageview);
        this.gpuImageView.setVisibility(View.GONE);

        this.filterRecycler = (RecyclerView) this.findViewById(R.id.rcv_filter);
        // The strip is horizontal and fixed size; its adapter is set later, when
        // FilterThumbnailTask calls setFilterAdapter.
        this.filterRecycler.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.filterRecycler.setLayoutManager(linearLayoutManager);

        this.loadFilterThumbnails();

        // Adjust
        this.contrastFilter = new ContrastFilter(1.6f * this.contrastAmount / 100 + 0.2f);
        this.contrastAmount = 50f;
        this.sharpenFilter = new SharpenFilter(4f * this.sharpenAmount / 100 - 2f);
        this.sharpenAmount = 50f;
        this.exposureFilter = new ExposureFilter(1 * this.exposureAmount / 100 - 0.5f);
        this.exposureAmount = 50f;
        this.blurFilter = new BlurFilter(this.blurAmount / 100);
        this.blurAmount = 0f;

        // Starting positions: contrast, sharpness and exposure at 50 and blur at 0.
        this.contrastSeekBar.setProgress((int)this.contrastAmount);
        this.sharpenSeekBar.setProgress((int)this.sharpenAmount);
        this.exposureSeekBar.setProgress((int)this.exposureAmount);
        this.blurSeekBar.setProgress((int)this.blurAmount);
    }

    /**
     * The task gets this activity as both context and callback, and hands the finished items to
     * setFilterAdapter.
     */
    public void loadFilterThumbnails() {
        new FilterThumbnailTask(this, this, this.inputUri, this.filterItems).execute();
    }

    /**
     * Builds a new adapter for each call; applyFilterItem refreshes this adapter, so it must exist
     * before a filter is chosen.
     */
    public void setFilterAdapter(List<FilterItem> items) {
        this.filterAdapter = new FilterAdapter(this, items);
        this.filterRecycler.setAdapter(this.filterAdapter);
    }

    public void loadBitmapFromUri(Uri uri) {
        new LoadBitmapTask(this, this, uri).execute();
    }

    /**
     * Shows the loaded picture in the GPU view with its aspect ratio, for example 4000 by 3000
     * gives 1.333. Pictures wider than 1080 pixels are re-decoded through BitmapUtils.decodeScaled
     * with 1920 and 1080 from a quality-100 JPEG of the image; narrower ones are used as they are.
     */
    public void setGpuImage(Bitmap image) {

        float ratio = (float) image.getWidth() / (float) image.getHeight();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        Bitmap resizedBitmap = image;

        if(image.getWidth() > 1080.0f) {
            resizedBitmap = BitmapUtils.decodeScaled(byteArray, 1920, 1080);
        }

        // Init gpuImageView
        this.gpuImageView.setRatio(ratio);
        this.gpuImageView.setImage(resizedBitmap);
        this.gpuImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Marks only the item with a matching id as selected, then loads the tone curve from the asset
     * "filters/<id>.acv" and applies it. If the asset cannot be opened, the error is printed and
     * no filter is applied, but the selection still moves.
     */
    public void applyFilterItem(FilterItem filterItem) {
        for(int i = 0; i < this.filterItems.size(); i++) {
            FilterItem item = this.filterItems.get(i);
            if(item.getId() == filterItem.getId()) {
                item.setSelected(true);
            }else {
                item.setSelected(false);
            }
        }

        this.filterAdapter.refresh();

        ToneCurveFilter curveFilter = new ToneCurveFilter();
        try {
            curveFilter.loadCurveFile(this.getAssets().open("filters/" + filterItem.getId() + ".acv"));
            this.applyAdjustment("filter", curveFilter);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the given filter to the input image in a background task
     */
    public void applyAdjustment(String adjustment, ImageFilter filter) {
        // The adjustment name and the shared filterCache travel with the task along with the
        // source URI.
        new ApplyFilterTask(this, this, adjustment, filter, this.inputUri,
                this.filterCache).execute();
    }

    /**
     * Export runs in two saves: the GPU view writes the filtered picture, which is then shown in
     * exportImage in place of the GPU view, and SaveViewTask saves the whole rl_export view. The
     * progress dialog cannot be cancelled and closes only when the second save reports back.
     */
    protected void exportImage() {
        if (this.gpuImageView != null) {
            // show progress dialog
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage("please wait...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
            // save the filtered image
            this.gpuImageView.saveToPictures("CurveText", AppConstants.TEMP_FILE_NAME, new GPUImageView.OnPictureSavedListener() {
                @Override
                public void onPictureSaved(Uri uri) {
                    // show the saved image and export the whole layout
                    HomeActivity.this.gpuImageView.setVisibility(View.GONE);
                    HomeActivity.this.exportImage.setImageURI(uri);
                    HomeActivity.this.exportImage.setVisibility(View.VISIBLE);

                    HomeActivity.this.exportedUri = uri;

                    // The timestamp in the file name gives each export a new name, so earlier
                    // exports are kept.
                    new SaveViewTask(HomeActivity.this, "CurveText", "CurveText-" + System.currentTimeMillis() + ".jpg", new ShareCallback()).execute(findViewById(R.id.rl_export));
                }

                class ShareCallback implements SaveViewTask.OnSavedListener {
                    @Override
                    public void onSaved(Uri uri) {
                        // Puts the GPU view back in place of the static image once the export file
                        // exists.
                        HomeActivity.this.exportImage.setVisibility(View.GONE);
                        HomeActivity.this.gpuImageView.setVisibility(View.VISIBLE);

                        HomeActivity.this.progressDialog.dismiss();

                        HomeActivity.this.shareUri = uri;

                        // Ad-free users and offline devices share at once; otherwise sharing waits
                        // for the interstitial to close or to fail to load.
                        if(AppUtils.isAdFree(HomeActivity.this)) {
                            shareImage(HomeActivity.this.shareUri);
                        }else {
                            if(AppUtils.isNetworkAvailable(HomeActivity.this)) {
                                showInterstitialAd();
                            }else {
                                shareImage(HomeActivity.this.shareUri);
                            }
                        }

                        // delete temp file
                        deleteTempFile(HomeActivity.this.exportedUri);
                    }
                }
            });
        }
    }

    /**
     * Resolves the URI to a file path and deletes it, logging only when the delete succeeds.
     */
    protected void deleteTempFile(Uri exportedUri) {
        if(exportedUri != null) {
            File file = new File(Utils.getPathFromUri(HomeActivity.this, exportedUri));
            if (file.delete()) {
                Log.d("ddt", " in: delete file temp done");
            }
        }
    }

    /**
     * The dialog reports the chosen layers back through onEraseSelected.
     */
    protected void showEraseDialog() {
        EraseDialog eraseDialog = new EraseDialog();
        eraseDialog.show(this.getFragmentManager(), "erase");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if(this.billingHelper != null) {
            // billingHelper gets the result first, which finishes a purchase started with request
            // code 10001; anything it does not handle goes on to the superclass.
            if (!this.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled by the billing helper
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d("ddt", "onActivityResult handled by IABUtil.");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Sends each edit of the text box to the text view being edited; when the current layer's "is
     * new" flag is set, there is no live view and the text is only kept in the box for the next
     * view.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if(this.currentView != null) {
            if (this.currentView instanceof GestureTextView) {
                if (!this.gestureIsNew) ((GestureTextView) this.currentView).setTextDraw(s.toString());
            } else if (this.currentView instanceof ShapeTextView) {
                if (!this.shapeIsNew) ((ShapeTextView) this.currentView).setText(s.toString());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Makes the text box focusable when it is touched; returning false lets the box still handle
     * the touch itself.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view == this.textInput) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        }

        return false;
    }

    // Export image
    protected void shareImage(Uri resultUri) {
        // Call share activity
        Intent intent = new Intent(this, ShareActivity.class);
        // The result URI goes to ShareActivity as a string under "image share", and this screen
        // finishes.
        intent.putExtra("image share", resultUri.toString());
        this.startActivity(intent);
        this.finish();
        this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * The temp directory is cleared only when the activity is really ending, not during a
     * configuration change.
     */
    @Override
    protected void onDestroy() {

        // A turned screen builds the editor anew from the cropped file, so it stays
        if(Utils.getTempDir(this) != null && !this.isChangingConfigurations()) {
            Utils.clearTempDir(this);
        }

        super.onDestroy();
    }

    /**
     * Loads the sticker category tabs.
     */
    class LoadTabsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the caller's context, which is used to build the adapter and the touch listener on
         * the UI thread.
         */
        private Context context;
        private int[] tabIcons;
        private String[] tabNames;


        public LoadTabsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            this.loadTabData();
            return null;
        }

        protected void loadTabData(Void... voids) {
            tabIcons = new int[]{R.mipmap.ic_free, R.mipmap.ic_quotes, R.mipmap.ic_fonts};
            tabNames = new String[]{"Free", "Quotes", "Fonts"};
        }

        /**
         * Runs on the UI thread: builds the category adapter, locked unless stickerUnlocked, and
         * routes category taps to onStickerCategorySelected.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            HomeActivity.this.tabAdapter = new StickerCategoryAdapter(this.context,
                    this.tabIcons, this.tabNames);

            // Check sticker purchased
            HomeActivity.this.tabAdapter.setLocked(!HomeActivity.this.stickerUnlocked);

            HomeActivity.this.categoriesRecycler.setHasFixedSize(true);
            HomeActivity.this.categoriesRecycler.setLayoutManager(new CustomLayoutLinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false));
            HomeActivity.this.categoriesRecycler.setAdapter(HomeActivity.this.tabAdapter);
            HomeActivity.this.categoriesRecycler.addOnItemTouchListener(new RecyclerItemClickListener(this.context, new TabSelectListener())
            );
        }

        /**
         * Passes the tapped position straight on as the category number, so the tab order must
         * match the switch in onStickerCategorySelected.
         */
        class TabSelectListener implements OnRecyclerItemClickListener {
            @Override
            public void onItemClick(View view, int position) {
                HomeActivity.this.onStickerCategorySelected(position);
            }
        }
    }

    /**
     * The first finished stroke that has either text or a drawn path opens the text panel and
     * hides the erase button. Clearing pendingSave keeps later strokes on the same view from
     * reopening the panel.
     */
    @Override
    public void onDrawFinished() {
        if(this.pendingSave) {
            if (!this.textInput.getText().toString().isEmpty() || this.getGestureView(this.drawIndex).hasPath()) {
                this.showTextInput();

                // Close eraser
                this.setEraseVisible(false);
                this.pendingSave = false;
            }
        }
    }

    /**
     * Starting to draw with an empty text box prompts for text and opens the keyboard; with text
     * present, the erase button is hidden while drawing.
     */
    @Override
    public void onDrawStarted() {

        if(this.textInput.getText().toString().isEmpty()) {
            Toast.makeText(HomeActivity.this, "Please input text!", Toast.LENGTH_SHORT).show();
            Utils.showKeyboard(this.textInput, this);
        }else {
            // Close eraser
            this.setEraseVisible(false);
        }
    }

    /**
     * Show/hide button click listener: toggles the option panel height.
     */
    class BottomBarClickListener implements View.OnClickListener {

        /**
         * Toggles the height for whichever tab is current.
         */
        @Override
        public void onClick(View v) {
            HomeActivity.this.applyTabHeight(HomeActivity.this.currentTab);
        }
    }

    /**
     * Font Select Click Listener for Home Activity
     */
    class FontItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * The font at the tapped position is applied to currentView only while canEdit is true;
         * otherwise the tap changes nothing.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(HomeActivity.this.canEdit) {
                HomeActivity.this.fontList.setSelection(position);
                HomeActivity.this.applyTypeface(currentView, Utils.getTypeface(HomeActivity.this.getBaseContext(), AppData.FONTS[position]));
            }

        }
    }

    /**
     * Glow Select Click Listener for Home Activity
     */
    class GlowItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * selectedGlow keeps the last color chosen, and the glow color comes from the same
         * position in AppData.GLOW_COLORS as the tapped list row.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if(HomeActivity.this.canEdit) {
                HomeActivity.this.selectedGlow = AppData.GLOW_COLORS[position];
                HomeActivity.this.glowList.setSelection(position);

                HomeActivity.this.applyGlow(currentView, AppData.GLOW_COLORS[position]);
            }
        }
    }

    /**
     * Text color change listener
     */
    class ColorChangeListener implements ColorPicker.OnColorChangedListener {

        /**
         * Picker changes, including the reset in resetEditState, reach currentView only while
         * canEdit is true.
         */
        @Override
        public void onColorChanged(int color) {
            if(HomeActivity.this.canEdit) {
                HomeActivity.this.applyColor(currentView, color);
            }
        }
    }

    /**
     * Removes itself on the first call, so it runs once. Utils.getImageBounds returns an array
     * whose entries 2 and 3 are used as the width and height, and both the overlay area and the
     * export area are set to that size and centered. Returning false cancels this drawing pass so
     * the next one uses the new sizes.
     */
    class LayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        @Override
        public boolean onPreDraw() {
            HomeActivity.this.baseImage.getViewTreeObserver().removeOnPreDrawListener(this);

            int[] imgSize = Utils.getImageBounds(HomeActivity.this.baseImage);

            // Set envelop sticker size

            RelativeLayout.LayoutParams envelopeLp = (RelativeLayout.LayoutParams) HomeActivity.this.envelopeLayout.getLayoutParams();
            envelopeLp.width = imgSize[2];
            envelopeLp.height = imgSize[3];
            envelopeLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            HomeActivity.this.envelopeLayout.setLayoutParams(envelopeLp);

            // Set export size
            RelativeLayout.LayoutParams exportLp = (RelativeLayout.LayoutParams) HomeActivity.this.exportLayout.getLayoutParams();
            exportLp.width = imgSize[2];
            exportLp.height = imgSize[3];
            exportLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            HomeActivity.this.exportLayout.setLayoutParams(exportLp);

            return false;
        }
    }

    /*=== Filter tab ===*/

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    // Adjustments are applied when the user releases a seek bar
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Each bar maps progress 0 to 100 into its filter's range: contrast 1.6p/100+0.2 gives 0.2
        // to 1.8 with 1.0 at 50, sharpness 4p/100-2 gives -2 to 2 with 0 at 50, exposure p/100-0.5
        // gives -0.5 to 0.5 with 0 at 50, and blur p/100 gives 0 to 1.
        switch (seekBar.getId()) {
            case R.id.sb_contrast:
                this.contrastAmount = this.contrastSeekBar.getProgress();
                this.contrastFilter.setContrast(1.6f * this.contrastAmount / 100 + 0.2f);
                this.applyAdjustment("contrast", this.contrastFilter);
                break;
            case R.id.sb_sharpness:
                this.sharpenAmount = this.sharpenSeekBar.getProgress();
                this.sharpenFilter.setSharpness(4f * this.sharpenAmount / 100 - 2f);
                this.applyAdjustment("sharpen", this.sharpenFilter);
                break;
            case R.id.sb_exposure:
                this.exposureAmount = this.exposureSeekBar.getProgress();
                this.exposureFilter.setExposure(1 * this.exposureAmount / 100 - 0.5f);
                this.applyAdjustment("exposure", this.exposureFilter);
                break;
            case R.id.sb_blur:
                this.blurAmount = this.blurSeekBar.getProgress();
                this.blurFilter.setBlurSize(this.blurAmount / 100);
                this.applyAdjustment("blur", this.blurFilter);
                break;
        }
    }

    /*=== Admob ===*/
    protected void showInterstitialAd() {
        // Builds a new interstitial on every call; it is shown as soon as it loads.
        this.setupInterstitialAd();
    }

    /**
     * After loading, sharing happens when the ad closes or fails to load, in both cases only if
     * shareUri was set.
     */
    private void setupInterstitialAd() {
        // Create the interstitial.
        this.interstitialAd = new InterstitialAd(this);

        this.interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");

        this.loadInterstitialAd();

        // Set the ad listener.
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                if(shareUri != null) {
                    shareImage(shareUri);
                }
            }

            // An ad that never loads never closes: share at once
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if(shareUri != null) {
                    shareImage(shareUri);
                }
            }
        });
    }

    /**
     * Sends a default ad request; the result comes back through the listener set in
     * setupInterstitialAd.
     */
    private void loadInterstitialAd() {
        // Begin loading your interstitial.
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /*=== End admob ===*/

    class InventoryListener implements BillingHelper.OnQueryInventoryFinishedListener {

        /**
         * Unlocks the stickers when the inventory holds the unlock purchase with the expected
         * payload; failures are only logged.
         */
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null)
                return;

            if (result.isFailure()) {
                Log.d("", "Failed to query inventory: " + result);
            }else {
                // Check whether the sticker unlock was purchased
                Purchase lockUnlockPurchase = inventory.getPurchase(stickerUnlockSku);

                if (lockUnlockPurchase != null && isValidPurchase(lockUnlockPurchase)) {

                    unlockSticker();
                }
            }
        }
    } // InventoryListener

    /**
     * Both callbacks are left empty; purchases are handled through billingHelper instead.
     */
    class BillingServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }
    }

    /**
     * When setup succeeds it starts the inventory query; if another async billing call is in
     * progress, the exception is printed and no query runs.
     */
    class BillingSetupListener implements BillingHelper.OnSetupFinishedListener {
        @Override
        public void onSetupFinished(BillingResult result) {

            Log.d("ddt", "Setup finished.");

            if (!result.isSuccess()) {
                // There was a problem setting up billing
                Log.d("", "Problem setting up in-app billing: " + result);
            }else {
                // Billing is set up. Now query the inventory of owned items.
                Log.d("ddt", "Setup successful. Querying inventory.");

                try {
                    billingHelper.queryInventoryAsync(inventoryListener);
                } catch (BillingHelper.AsyncInProgressException e1) {
                    e1.printStackTrace();
                }

            }

        }
    } // BillingSetupListener

    /**
     * Rejects failed purchases and those without the expected payload, then unlocks the stickers
     * only for the sticker SKU.
     */
    class PurchaseListener implements BillingHelper.OnPurchaseFinishedListener {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Log.d("ddt", "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                Log.d("", "Error purchasing: " + result);
                return;
            }

            if (!isValidPurchase(purchase)) {
                Log.d("", "Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d("ddt", "Purchase successful.");
            if (purchase.getSku().equals(stickerUnlockSku)) {
                // bought the sticker unlock
                unlockSticker();
            }
        }
    } // PurchaseListener

    /**
     * Keeps the category and the list of names used to build the grid, so a tapped position loads
     * the same file that the grid showed.
     */
    class StickerItemClickListener implements AdapterView.OnItemClickListener {
        final String categoryName;
        final ArrayList<String> stickerNames;

        StickerItemClickListener(String categoryName, ArrayList<String> stickerNames) {
            // Store category and sticker names
            this.categoryName = categoryName;
            this.stickerNames = stickerNames;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Load the selected sticker into the current sticker view
            HomeActivity.this.setStickerBitmap(Utils.loadStickerBitmap(HomeActivity.this, categoryName, stickerNames.get(position)));
            // Select color/sticker tab screen
            HomeActivity.this.selectStickerTab(HomeActivity.this.findViewById(R.id.fl_sticker_home_color));
            // Show sticker color tab
            HomeActivity.this.showOnlyLayer(HomeActivity.this.stickerTabLayout, HomeActivity.this.findViewById(R.id.fl_sticker));
        }
    } // StickerItemClickListener

    /**
     * The dialog result holds layer codes, 0 for gestures, 1 for shapes and 2 for stickers, each
     * matched as an Integer. Afterwards the erase button is hidden when nothing is left to erase;
     * in the edit tab, a gesture count of 1 counts as empty because of the blank view kept for
     * drawing.
     */
    @Override
    public void onEraseSelected(ArrayList result) {

        if(result.size() > 0) {
            for(int i = 0; i < result.size(); i++) {
                if(result.get(i).equals(0)) { // Gesture
                    this.clearGestures();
                }else if(result.get(i).equals(1)) { // Shape
                    this.clearShapes();
                }else if(result.get(i).equals(2)) { // Sticker
                    this.clearStickers();
                }
            }

            if(this.currentTab == 0) {
                if(this.gestureLayout.getChildCount() == 1 && this.shapeLayout.getChildCount() == 0 && this.stickerLayout.getChildCount() == 0) {
                    this.setEraseVisible(false);
                }
            }else {
                if(this.gestureLayout.getChildCount() == 0 && this.shapeLayout.getChildCount() == 0 && this.stickerLayout.getChildCount() == 0) {
                    this.setEraseVisible(false);
                }
            }

            Log.d("ddt ", "mCurretTabOption: " + this.currentTab);
            Log.d("ddt ", "count gesture: " + this.gestureLayout.getChildCount());
            Log.d("ddt ", "count shape: " + this.shapeLayout.getChildCount());
            Log.d("ddt ", "count sticker: " + this.stickerLayout.getChildCount());
        }
    }

}
