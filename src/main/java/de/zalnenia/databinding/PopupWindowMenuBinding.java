/*
 * Wraps the views of the popup_window_menu layout in one object whose public final fields each
 * hold one required view, so callers reach them without their own lookups. Callers get an instance
 * from either inflate overload, which inflates the layout and hands the root to bind. bind may
 * also be called directly on a view tree inflated elsewhere. bind looks up every id in a fixed
 * order inside one labeled block and passes the views positionally to the private constructor. The
 * first id it cannot find ends the block and is turned into a NullPointerException that names that
 * resource.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/**
 * Instances exist only through bind, since the constructor is private, and every field is assigned
 * once there and never changes, so a binding always reflects the tree it was built from.
 */
public final class PopupWindowMenuBinding implements ViewBinding {
    /**
     * The top of the inflated tree, returned by getRoot; bind casts the passed view to
     * ConstraintLayout, so the layout's root must be one.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Holds the TextView found under R.id.audio_progress_percentage; it sits beside audioSeekbar
     * in this binding, and nothing here links their values, so callers keep them in step.
     */
    @NonNull
    public final TextView audioProgressPercentage;

    @NonNull
    public final SeekBar audioSeekbar;

    /**
     * Not looked up by id: bind assigns the same object as rootView here, so backgroundMenu and
     * getRoot() are one view and changing one changes the other.
     */
    @NonNull
    public final ConstraintLayout backgroundMenu;

    /**
     * The banner fields below, through bannerkinoMap, each hold one ConstraintLayout found by its
     * own id; the ids mix camelCase and snake_case, so bannerBrightness comes from
     * R.id.banner_brightness while the others use camelCase ids.
     */
    @NonNull
    public final ConstraintLayout bannerAmazon;

    @NonNull
    public final ConstraintLayout bannerBrightness;

    @NonNull
    public final ConstraintLayout bannerChrome;

    @NonNull
    public final ConstraintLayout bannerDisplay;

    @NonNull
    public final ConstraintLayout bannerMap;

    @NonNull
    public final ConstraintLayout bannerNetflix;

    @NonNull
    public final ConstraintLayout bannerYoutube;

    /**
     * Keeps the lower-case k of R.id.bannerkinoMap, unlike the KinoMap spelling used by the image
     * and text fields for the same group.
     */
    @NonNull
    public final ConstraintLayout bannerkinoMap;

    /**
     * Each barImage field is the ImageView for one banner group, paired by suffix with an
     * inBarText field and, for some groups, an inBarTextSmall and ivPlayStore field.
     */
    @NonNull
    public final ImageView barImageAmazon;

    @NonNull
    public final ImageView barImageBrightness;

    @NonNull
    public final ImageView barImageChrome;

    @NonNull
    public final ImageView barImageDisplay;

    @NonNull
    public final ImageView barImageKinoMap;

    @NonNull
    public final ImageView barImageMaps;

    @NonNull
    public final ImageView barImageNetflix;

    @NonNull
    public final ImageView barImageYoutube;

    @NonNull
    public final TextView bluetoothDevices;

    @NonNull
    public final ImageButton closeBtn;

    /**
     * A RecyclerView for the debug overlay; this binding sets no adapter or layout manager, so the
     * caller must attach them before items appear.
     */
    @NonNull
    public final RecyclerView debugOverlaySimpleView;

    @NonNull
    public final TextView dialogDescription;

    @NonNull
    public final TextView dialogHeading;

    /**
     * The dialog views dialogHeading, dialogDescription, tvOkay and tvCancel are found separately
     * from this container; the binding does not check that they are its children.
     */
    @NonNull
    public final ConstraintLayout dialogLayout;

    @NonNull
    public final TextView displayProgressPercentage;

    /**
     * Three Guideline fields exist for the layout's constraints; they are held here like any other
     * view and must be present, or bind fails on them.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final Guideline guidelineOne;

    @NonNull
    public final Guideline guidelineTwo;

    /**
     * Unlike the other fields this is a nested binding: bind finds the view under R.id.hr_section
     * and passes it to HrSectionEntertainmentBinding.bind, so its inner views are reached through
     * this object.
     */
    @NonNull
    public final HrSectionEntertainmentBinding hrSection;

    @NonNull
    public final TextView inBarTextAmazon;

    @NonNull
    public final TextView inBarTextBrightness;

    @NonNull
    public final TextView inBarTextChrome;

    @NonNull
    public final TextView inBarTextDisplay;

    @NonNull
    public final TextView inBarTextKinoMap;

    @NonNull
    public final TextView inBarTextMaps;

    @NonNull
    public final TextView inBarTextNetflix;

    /**
     * The Small text fields exist for only six of the groups, and there is no small variant for
     * brightness or display, so code that walks every banner cannot assume each one has one.
     */
    @NonNull
    public final TextView inBarTextSmallAmazon;

    @NonNull
    public final TextView inBarTextSmallChrome;

    @NonNull
    public final TextView inBarTextSmallKinoMap;

    @NonNull
    public final TextView inBarTextSmallMaps;

    @NonNull
    public final TextView inBarTextSmallNetflix;

    @NonNull
    public final TextView inBarTextSmallYoutube;

    @NonNull
    public final TextView inBarTextYoutube;

    @NonNull
    public final ImageView ivBluetoothIconConnection;

    /**
     * Only four ivPlayStore fields exist, so not every banner group has one.
     */
    @NonNull
    public final ImageView ivPlayStoreAmazon;

    @NonNull
    public final ImageView ivPlayStoreKinoMap;

    @NonNull
    public final ImageView ivPlayStoreNetflix;

    @NonNull
    public final ImageView ivPlayStoreYoutube;

    /**
     * The debug overlay container; showDebugOverlay, tvDebugOverlay and debugOverlaySimpleView are
     * bound as separate fields, so toggling this layout does not change their own visibility
     * values.
     */
    @NonNull
    public final RelativeLayout layOutDebugOverlay;

    @NonNull
    public final SeekBar manualProgressDisplay;

    /**
     * Two ProgressBars are bound, progress under R.id.progress and progressbar under
     * R.id.progressbar; the names differ only by case and suffix, so take care which one a change
     * targets.
     */
    @NonNull
    public final ProgressBar progress;

    /**
     * progressDownloading and progressLayout are distinct containers found by different ids,
     * R.id.progress_downloading and R.id.progressLayout.
     */
    @NonNull
    public final ConstraintLayout progressDownloading;

    @NonNull
    public final ConstraintLayout progressLayout;

    @NonNull
    public final ProgressBar progressbar;

    @NonNull
    public final ImageView scanAgain;

    /**
     * Holds the scan results RecyclerView; like debugOverlaySimpleView it receives no adapter
     * here.
     */
    @NonNull
    public final RecyclerView scanList;

    @NonNull
    public final Button showDebugOverlay;

    @NonNull
    public final TextView switchUser;

    @NonNull
    public final TextView title;

    /**
     * A TextView bound under R.id.toastView; it is part of this layout and is not connected to the
     * platform Toast class.
     */
    @NonNull
    public final TextView toastView;

    @NonNull
    public final TextView tvCancel;

    @NonNull
    public final TextView tvDebugOverlay;

    @NonNull
    public final TextView tvOkay;

    @NonNull
    public final TextView tvScanning;

    /**
     * Parameters are taken strictly by position and many share a type, so a swapped pair of
     * TextView or ImageView arguments in bind would compile and silently wire the wrong view into
     * a field. bind passes only non-null views.
     */
    private PopupWindowMenuBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView audioProgressPercentage, @NonNull SeekBar audioSeekbar,
            @NonNull ConstraintLayout backgroundMenu, @NonNull ConstraintLayout bannerAmazon,
            @NonNull ConstraintLayout bannerBrightness, @NonNull ConstraintLayout bannerChrome,
            @NonNull ConstraintLayout bannerDisplay, @NonNull ConstraintLayout bannerMap,
            @NonNull ConstraintLayout bannerNetflix, @NonNull ConstraintLayout bannerYoutube,
            @NonNull ConstraintLayout bannerkinoMap, @NonNull ImageView barImageAmazon,
            @NonNull ImageView barImageBrightness, @NonNull ImageView barImageChrome,
            @NonNull ImageView barImageDisplay, @NonNull ImageView barImageKinoMap,
            @NonNull ImageView barImageMaps, @NonNull ImageView barImageNetflix,
            @NonNull ImageView barImageYoutube, @NonNull TextView bluetoothDevices,
            @NonNull ImageButton closeBtn, @NonNull RecyclerView debugOverlaySimpleView,
            @NonNull TextView dialogDescription, @NonNull TextView dialogHeading,
            @NonNull ConstraintLayout dialogLayout,
            @NonNull TextView displayProgressPercentage, @NonNull Guideline guideline,
            @NonNull Guideline guidelineOne, @NonNull Guideline guidelineTwo,
            @NonNull HrSectionEntertainmentBinding hrSection, @NonNull TextView inBarTextAmazon,
            @NonNull TextView inBarTextBrightness, @NonNull TextView inBarTextChrome,
            @NonNull TextView inBarTextDisplay, @NonNull TextView inBarTextKinoMap,
            @NonNull TextView inBarTextMaps, @NonNull TextView inBarTextNetflix,
            @NonNull TextView inBarTextSmallAmazon, @NonNull TextView inBarTextSmallChrome,
            @NonNull TextView inBarTextSmallKinoMap, @NonNull TextView inBarTextSmallMaps,
            @NonNull TextView inBarTextSmallNetflix, @NonNull TextView inBarTextSmallYoutube,
            @NonNull TextView inBarTextYoutube, @NonNull ImageView ivBluetoothIconConnection,
            @NonNull ImageView ivPlayStoreAmazon, @NonNull ImageView ivPlayStoreKinoMap,
            @NonNull ImageView ivPlayStoreNetflix, @NonNull ImageView ivPlayStoreYoutube,
            @NonNull RelativeLayout layOutDebugOverlay, @NonNull SeekBar manualProgressDisplay,
            @NonNull ProgressBar progress, @NonNull ConstraintLayout progressDownloading,
            @NonNull ConstraintLayout progressLayout, @NonNull ProgressBar progressbar,
            @NonNull ImageView scanAgain, @NonNull RecyclerView scanList,
            @NonNull Button showDebugOverlay, @NonNull TextView switchUser,
            @NonNull TextView title, @NonNull TextView toastView, @NonNull TextView tvCancel,
            @NonNull TextView tvDebugOverlay, @NonNull TextView tvOkay,
            @NonNull TextView tvScanning) {
        // Plain assignment of each argument to the field of the same name; the list order here
        // need not match the parameter order, but every field must be assigned once for the final
        // fields to compile.
        this.rootView = rootView;
        this.audioProgressPercentage = audioProgressPercentage;
        this.audioSeekbar = audioSeekbar;
        this.backgroundMenu = backgroundMenu;
        this.bannerAmazon = bannerAmazon;
        this.bannerBrightness = bannerBrightness;
        this.bannerChrome = bannerChrome;
        this.bannerDisplay = bannerDisplay;
        this.bannerMap = bannerMap;
        this.bannerNetflix = bannerNetflix;
        this.bannerYoutube = bannerYoutube;
        this.bannerkinoMap = bannerkinoMap;
        this.barImageAmazon = barImageAmazon;
        this.barImageBrightness = barImageBrightness;
        this.barImageChrome = barImageChrome;
        this.barImageDisplay = barImageDisplay;
        this.barImageKinoMap = barImageKinoMap;
        this.barImageMaps = barImageMaps;
        this.barImageNetflix = barImageNetflix;
        this.barImageYoutube = barImageYoutube;
        this.bluetoothDevices = bluetoothDevices;
        this.closeBtn = closeBtn;
        this.debugOverlaySimpleView = debugOverlaySimpleView;
        this.dialogDescription = dialogDescription;
        this.dialogHeading = dialogHeading;
        this.dialogLayout = dialogLayout;
        this.displayProgressPercentage = displayProgressPercentage;
        this.guideline = guideline;
        this.guidelineOne = guidelineOne;
        this.guidelineTwo = guidelineTwo;
        // Stores the nested binding object, not the raw View that bind found for R.id.hr_section.
        this.hrSection = hrSection;
        this.inBarTextAmazon = inBarTextAmazon;
        this.inBarTextBrightness = inBarTextBrightness;
        this.inBarTextChrome = inBarTextChrome;
        this.inBarTextDisplay = inBarTextDisplay;
        this.inBarTextKinoMap = inBarTextKinoMap;
        this.inBarTextMaps = inBarTextMaps;
        this.inBarTextNetflix = inBarTextNetflix;
        this.inBarTextSmallAmazon = inBarTextSmallAmazon;
        this.inBarTextSmallChrome = inBarTextSmallChrome;
        this.inBarTextSmallKinoMap = inBarTextSmallKinoMap;
        this.inBarTextSmallMaps = inBarTextSmallMaps;
        this.inBarTextSmallNetflix = inBarTextSmallNetflix;
        this.inBarTextSmallYoutube = inBarTextSmallYoutube;
        this.inBarTextYoutube = inBarTextYoutube;
        this.ivBluetoothIconConnection = ivBluetoothIconConnection;
        this.ivPlayStoreAmazon = ivPlayStoreAmazon;
        this.ivPlayStoreKinoMap = ivPlayStoreKinoMap;
        this.ivPlayStoreNetflix = ivPlayStoreNetflix;
        this.ivPlayStoreYoutube = ivPlayStoreYoutube;
        this.layOutDebugOverlay = layOutDebugOverlay;
        this.manualProgressDisplay = manualProgressDisplay;
        this.progress = progress;
        this.progressDownloading = progressDownloading;
        this.progressLayout = progressLayout;
        this.progressbar = progressbar;
        this.scanAgain = scanAgain;
        this.scanList = scanList;
        this.showDebugOverlay = showDebugOverlay;
        this.switchUser = switchUser;
        this.title = title;
        this.toastView = toastView;
        this.tvCancel = tvCancel;
        this.tvDebugOverlay = tvDebugOverlay;
        this.tvOkay = tvOkay;
        this.tvScanning = tvScanning;
    }

    /**
     * Narrows the ViewBinding return type to ConstraintLayout, so callers can use
     * constraint-specific calls without a cast.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the same view that backgroundMenu holds.
        return rootView;
    }

    /**
     * Inflates without a parent, so the root gets no layout params from a container; use the
     * three-argument form when the popup will be placed into a known ViewGroup.
     */
    @NonNull
    public static PopupWindowMenuBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with parent null and attachToParent false, which is the only combination where
        // a null parent does not reach addView.
        return inflate(inflater, null, false);
    }

    /**
     * The parent serves two roles: it lets LayoutInflater build layout params for the root, and
     * when attachToParent is true it also receives the root. With attachToParent true and a null
     * parent, parent.addView throws NullPointerException before bind runs.
     */
    @NonNull
    public static PopupWindowMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false to LayoutInflater so that inflate returns the layout root itself
        // rather than the parent, which bind needs as its rootView.
        View root = inflater.inflate(R.layout.popup_window_menu, parent, false);
        // Attaching happens before binding, so if bind then throws, the root has already been
        // added to parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // Any missing or mistyped view surfaces here as an exception from bind, after inflation
        // has finished.
        return bind(root);
    }

    /**
     * Accepts a root inflated from popup_window_menu by any means. It builds a binding or throws,
     * and never returns null. Passing a view from a different layout fails at the first id that
     * tree lacks.
     */
    @NonNull
    public static PopupWindowMenuBinding bind(@NonNull View rootView) {
        // Each lookup that fails leaves the block with its id set for the error below.
        int id;
        // Every break targets the end of this block and skips the return, so code reached after
        // the block always means a lookup failed. Because every break is preceded by an assignment
        // to id, the compiler sees id as definitely assigned there; a new lookup added to this
        // block must keep that order.
        missingId:

        {
            // Lookups run top to bottom and stop at the first failure, so only the first missing
            // id in this order is reported; for example, if both R.id.title and R.id.tv_okay are
            // absent, the message names title because it is checked earlier.
            id = R.id.audio_progress_percentage;
            // findChildViewById returns a generic View type, so the assignment to TextView carries
            // an implicit cast: a view with this id but another class throws ClassCastException
            // here instead of the missing-id NullPointerException.
            TextView audioProgressPercentage = ViewBindings.findChildViewById(rootView, id);
            if (audioProgressPercentage == null) {
                break missingId;
            }

            id = R.id.audio_seekbar;
            SeekBar audioSeekbar = ViewBindings.findChildViewById(rootView, id);
            if (audioSeekbar == null) {
                break missingId;
            }

            // This cast runs after the first two lookups, so a root that is not a ConstraintLayout
            // throws ClassCastException only when both audio views were found; otherwise the
            // missing-id error comes first.
            ConstraintLayout backgroundMenu = (ConstraintLayout) rootView;

            // From here, banners, bar images and texts are checked group by group in alphabetical
            // field order, so reordering these blocks changes which id is reported when several
            // are missing.
            id = R.id.bannerAmazon;
            ConstraintLayout bannerAmazon = ViewBindings.findChildViewById(rootView, id);
            if (bannerAmazon == null) {
                break missingId;
            }

            id = R.id.banner_brightness;
            ConstraintLayout bannerBrightness = ViewBindings.findChildViewById(rootView, id);
            if (bannerBrightness == null) {
                break missingId;
            }

            id = R.id.bannerChrome;
            ConstraintLayout bannerChrome = ViewBindings.findChildViewById(rootView, id);
            if (bannerChrome == null) {
                break missingId;
            }

            id = R.id.bannerDisplay;
            ConstraintLayout bannerDisplay = ViewBindings.findChildViewById(rootView, id);
            if (bannerDisplay == null) {
                break missingId;
            }

            id = R.id.bannerMap;
            ConstraintLayout bannerMap = ViewBindings.findChildViewById(rootView, id);
            if (bannerMap == null) {
                break missingId;
            }

            id = R.id.bannerNetflix;
            ConstraintLayout bannerNetflix = ViewBindings.findChildViewById(rootView, id);
            if (bannerNetflix == null) {
                break missingId;
            }

            id = R.id.bannerYoutube;
            ConstraintLayout bannerYoutube = ViewBindings.findChildViewById(rootView, id);
            if (bannerYoutube == null) {
                break missingId;
            }

            id = R.id.bannerkinoMap;
            ConstraintLayout bannerkinoMap = ViewBindings.findChildViewById(rootView, id);
            if (bannerkinoMap == null) {
                break missingId;
            }

            id = R.id.bar_image_amazon;
            ImageView barImageAmazon = ViewBindings.findChildViewById(rootView, id);
            if (barImageAmazon == null) {
                break missingId;
            }

            id = R.id.bar_image_brightness;
            ImageView barImageBrightness = ViewBindings.findChildViewById(rootView, id);
            if (barImageBrightness == null) {
                break missingId;
            }

            id = R.id.bar_image_chrome;
            ImageView barImageChrome = ViewBindings.findChildViewById(rootView, id);
            if (barImageChrome == null) {
                break missingId;
            }

            id = R.id.bar_image_display;
            ImageView barImageDisplay = ViewBindings.findChildViewById(rootView, id);
            if (barImageDisplay == null) {
                break missingId;
            }

            id = R.id.bar_image_kinoMap;
            ImageView barImageKinoMap = ViewBindings.findChildViewById(rootView, id);
            if (barImageKinoMap == null) {
                break missingId;
            }

            id = R.id.bar_image_maps;
            ImageView barImageMaps = ViewBindings.findChildViewById(rootView, id);
            if (barImageMaps == null) {
                break missingId;
            }

            id = R.id.bar_image_netflix;
            ImageView barImageNetflix = ViewBindings.findChildViewById(rootView, id);
            if (barImageNetflix == null) {
                break missingId;
            }

            id = R.id.bar_image_youtube;
            ImageView barImageYoutube = ViewBindings.findChildViewById(rootView, id);
            if (barImageYoutube == null) {
                break missingId;
            }

            id = R.id.bluetooth_devices;
            TextView bluetoothDevices = ViewBindings.findChildViewById(rootView, id);
            if (bluetoothDevices == null) {
                break missingId;
            }

            // closeBtn is typed ImageButton, so the view under R.id.closeBtn must be an
            // ImageButton or a subclass, not a plain ImageView.
            id = R.id.closeBtn;
            ImageButton closeBtn = ViewBindings.findChildViewById(rootView, id);
            if (closeBtn == null) {
                break missingId;
            }

            id = R.id.debug_overlay_simple_view;
            RecyclerView debugOverlaySimpleView = ViewBindings.findChildViewById(rootView, id);
            if (debugOverlaySimpleView == null) {
                break missingId;
            }

            id = R.id.dialog_description;
            TextView dialogDescription = ViewBindings.findChildViewById(rootView, id);
            if (dialogDescription == null) {
                break missingId;
            }

            id = R.id.dialog_heading;
            TextView dialogHeading = ViewBindings.findChildViewById(rootView, id);
            if (dialogHeading == null) {
                break missingId;
            }

            id = R.id.dialog_layout;
            ConstraintLayout dialogLayout = ViewBindings.findChildViewById(rootView, id);
            if (dialogLayout == null) {
                break missingId;
            }

            id = R.id.display_progress_percentage;
            TextView displayProgressPercentage = ViewBindings.findChildViewById(rootView, id);
            if (displayProgressPercentage == null) {
                break missingId;
            }

            // Guidelines are bound like any other view; a layout that drops one of these three ids
            // makes bind fail even though nothing else here depends on them.
            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.guideline_one;
            Guideline guidelineOne = ViewBindings.findChildViewById(rootView, id);
            if (guidelineOne == null) {
                break missingId;
            }

            id = R.id.guideline_two;
            Guideline guidelineTwo = ViewBindings.findChildViewById(rootView, id);
            if (guidelineTwo == null) {
                break missingId;
            }

            // Found first as a plain View because its type here does not matter; only its presence
            // is checked before the nested bind takes it.
            id = R.id.hr_section;
            View hrSection = ViewBindings.findChildViewById(rootView, id);
            if (hrSection == null) {
                break missingId;
            }
            // The nested binding is built as soon as its root is found, so any exception it raises
            // comes before the remaining ids, starting with R.id.in_bar_text_amazon, are checked.
            HrSectionEntertainmentBinding binding_hrSection = HrSectionEntertainmentBinding.bind(hrSection);

            id = R.id.in_bar_text_amazon;
            TextView inBarTextAmazon = ViewBindings.findChildViewById(rootView, id);
            if (inBarTextAmazon == null) {
                break missingId;
            }

            id = R.id.in_bar_text_brightness;
            TextView inBarTextBrightness = ViewBindings.findChildViewById(rootView, id);
            if (inBarTextBrightness == null) {
                break missingId;
            }

            id = R.id.in_bar_text_chrome;
            TextView inBarTextChrome = ViewBindings.findChildViewById(rootView, id);
            if (inBarTextChrome == null) {
                break missingId;
            }

            id = R.id.in_bar_text_display;
            TextView inBarTextDisplay = ViewBindings.findChildViewById(rootView, id);
            if (inBarTextDisplay == null) {
                break missingId;
            }

            id = R.id.in_bar_text_kinoMap;
            TextView inBarTextKinoMap = ViewBindings.findChildViewById(rootView, id);
            if (inBarTextKinoMap == null) {
                break missingId;
            }

            id = R.id.in_bar_text_maps;
            TextView inBarTextMaps = ViewBindings.findChildViewById(rootView, id);
            if (inBarTextMaps == null) {
                break missingId;
            }

            id = R.id.in_bar_text_netflix;
            TextView inBarTextNetflix = ViewBindings.findChildViewById(rootView, id);
            if (inBarTextNetflix == null) {
                break missingId;
            }

            id = R.id.in_bar_text_small_amazon;
            TextView inBarTextSmallAmazon = ViewBindings.findChildViewById(rootView, id);
            if (inBarTextSmallAmazon == null) {
                break missingId;
            }

            id = R.id.in_bar_text_small_chrome;
            TextView inBarTextSmallChrome = ViewBindings.findChildViewById(rootView, id);
            if (inBarTextSmallChrome == null) {
                break missingId;
            }

            id = R.id.in_bar_text_small_kinoMap;
            TextView inBarTextSmallKinoMap = ViewBindings.findChildViewById(rootView, id);
            if (inBarTextSmallKinoMap == null) {
                break missingId;
            }

            id = R.id.in_bar_text_small_maps;
            TextView inBarTextSmallMaps = ViewBindings.findChildViewById(rootView, id);
            if (inBarTextSmallMaps == null) {
                break missingId;
            }

            id = R.id.in_bar_text_small_netflix;
            TextView inBarTextSmallNetflix = ViewBindings.findChildViewById(rootView, id);
            if (inBarTextSmallNetflix == null) {
                break missingId;
            }

            id = R.id.in_bar_text_small_youtube;
            TextView inBarTextSmallYoutube = ViewBindings.findChildViewById(rootView, id);
            if (inBarTextSmallYoutube == null) {
                break missingId;
            }

            id = R.id.in_bar_text_youtube;
            TextView inBarTextYoutube = ViewBindings.findChildViewById(rootView, id);
            if (inBarTextYoutube == null) {
                break missingId;
            }

            // The ids switch between camelCase, as here, and snake_case, as in
            // R.id.iv_play_store_amazon next, so a renamed id must keep exactly the spelling the
            // layout file uses.
            id = R.id.ivBluetoothIconConnection;
            ImageView ivBluetoothIconConnection = ViewBindings.findChildViewById(rootView, id);
            if (ivBluetoothIconConnection == null) {
                break missingId;
            }

            id = R.id.iv_play_store_amazon;
            ImageView ivPlayStoreAmazon = ViewBindings.findChildViewById(rootView, id);
            if (ivPlayStoreAmazon == null) {
                break missingId;
            }

            id = R.id.iv_play_store_kinoMap;
            ImageView ivPlayStoreKinoMap = ViewBindings.findChildViewById(rootView, id);
            if (ivPlayStoreKinoMap == null) {
                break missingId;
            }

            id = R.id.iv_play_store_netflix;
            ImageView ivPlayStoreNetflix = ViewBindings.findChildViewById(rootView, id);
            if (ivPlayStoreNetflix == null) {
                break missingId;
            }

            id = R.id.iv_play_store_youtube;
            ImageView ivPlayStoreYoutube = ViewBindings.findChildViewById(rootView, id);
            if (ivPlayStoreYoutube == null) {
                break missingId;
            }

            id = R.id.layOutDebugOverlay;
            RelativeLayout layOutDebugOverlay = ViewBindings.findChildViewById(rootView, id);
            if (layOutDebugOverlay == null) {
                break missingId;
            }

            id = R.id.manual_progress_display;
            SeekBar manualProgressDisplay = ViewBindings.findChildViewById(rootView, id);
            if (manualProgressDisplay == null) {
                break missingId;
            }

            // R.id.progress and R.id.progressbar are checked in separate blocks, each with its own
            // id, so an error message tells which of the two ProgressBars is absent.
            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.progress_downloading;
            ConstraintLayout progressDownloading = ViewBindings.findChildViewById(rootView, id);
            if (progressDownloading == null) {
                break missingId;
            }

            id = R.id.progressLayout;
            ConstraintLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
            if (progressLayout == null) {
                break missingId;
            }

            id = R.id.progressbar;
            ProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
            if (progressbar == null) {
                break missingId;
            }

            id = R.id.scanAgain;
            ImageView scanAgain = ViewBindings.findChildViewById(rootView, id);
            if (scanAgain == null) {
                break missingId;
            }

            id = R.id.scan_list;
            RecyclerView scanList = ViewBindings.findChildViewById(rootView, id);
            if (scanList == null) {
                break missingId;
            }

            // Typed Button, so the view under this id must be a Button or a subclass for the
            // implicit cast to pass.
            id = R.id.showDebugOverlay;
            Button showDebugOverlay = ViewBindings.findChildViewById(rootView, id);
            if (showDebugOverlay == null) {
                break missingId;
            }

            id = R.id.switch_user;
            TextView switchUser = ViewBindings.findChildViewById(rootView, id);
            if (switchUser == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.toastView;
            TextView toastView = ViewBindings.findChildViewById(rootView, id);
            if (toastView == null) {
                break missingId;
            }

            id = R.id.tv_cancel;
            TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
            if (tvCancel == null) {
                break missingId;
            }

            id = R.id.tvDebugOverlay;
            TextView tvDebugOverlay = ViewBindings.findChildViewById(rootView, id);
            if (tvDebugOverlay == null) {
                break missingId;
            }

            id = R.id.tv_okay;
            TextView tvOkay = ViewBindings.findChildViewById(rootView, id);
            if (tvOkay == null) {
                break missingId;
            }

            // The last lookup; reaching the return below means every one of the required ids was
            // found with a compatible type.
            id = R.id.tvScanning;
            TextView tvScanning = ViewBindings.findChildViewById(rootView, id);
            if (tvScanning == null) {
                break missingId;
            }

            // The cast repeats the one made for backgroundMenu, so rootView and backgroundMenu end
            // up as one object. The argument order must match the constructor's parameter order
            // one by one.
            return new PopupWindowMenuBinding((ConstraintLayout) rootView, audioProgressPercentage,
                    audioSeekbar, backgroundMenu, bannerAmazon, bannerBrightness, bannerChrome,
                    bannerDisplay, bannerMap, bannerNetflix, bannerYoutube, bannerkinoMap,
                    barImageAmazon, barImageBrightness, barImageChrome, barImageDisplay,
                    barImageKinoMap, barImageMaps, barImageNetflix, barImageYoutube, bluetoothDevices,
                    closeBtn, debugOverlaySimpleView, dialogDescription, dialogHeading, dialogLayout,
                    displayProgressPercentage, guideline, guidelineOne, guidelineTwo,
                    binding_hrSection, inBarTextAmazon, inBarTextBrightness, inBarTextChrome,
                    inBarTextDisplay, inBarTextKinoMap, inBarTextMaps, inBarTextNetflix,
                    inBarTextSmallAmazon, inBarTextSmallChrome, inBarTextSmallKinoMap,
                    inBarTextSmallMaps, inBarTextSmallNetflix, inBarTextSmallYoutube,
                    inBarTextYoutube, ivBluetoothIconConnection, ivPlayStoreAmazon,
                    ivPlayStoreKinoMap, ivPlayStoreNetflix, ivPlayStoreYoutube, layOutDebugOverlay,
                    manualProgressDisplay, progress, progressDownloading, progressLayout, progressbar,
                    scanAgain, scanList, showDebugOverlay, switchUser, title, toastView, tvCancel,
                    tvDebugOverlay, tvOkay, tvScanning);
        }
        // Reached only through a break, with id holding the resource that was not found;
        // getResourceName turns it into the package-qualified name of that id for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported as NullPointerException rather than a checked exception, so
        // callers of bind and inflate are not forced to catch it and the failure ends the call
        // unless handled.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
