/*
 * Shows the images saved in the public Pictures/CurveText folder in a grid and lets the user open
 * one for sharing or delete several. onCreate lists the folder's files into images, which the
 * GalleryAdapter displays. selectionMode, kept in step with the adapter, decides whether a tap
 * toggles an item's selected flag or opens the image. Outside selection mode a tap goes to
 * ShareActivity, first through an interstitial ad when the user is not ad-free and a network is
 * available. The check button, long press, cancel and delete show or hide the bottom option bar
 * and enter or leave selection mode, and delete removes the chosen files from disk and from the
 * list.
 */
package com.dalneza.typography.Activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalneza.typography.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.GalleryAdapter;
import unnamed.GalleryItem;

public class GalleryActivity extends Activity implements View.OnClickListener {
    private ArrayList<GalleryItem> images;
    private GridView gridView;
    private GalleryAdapter adapter;
    private LinearLayout optionLayout, menuLayout;
    private TextView titleLabel, cancelLabel, deleteLabel;
    private ImageView backButton, checkButton;

    /**
     * Whether taps toggle selection instead of opening the share screen; every change is also
     * passed to the adapter.
     */
    private boolean selectionMode = false;
    /**
     * Index of the last tapped item, set by ItemClickHandler before it is read.
     */
    private int selectedPos;

    private Animation showAnim, hideAnim;

    /**
     * Stays null when external storage is not mounted, and then no adapter or item listeners are
     * set up.
     */
    private File galleryDir;

    private InterstitialAd interstitialAd;
    AdView adView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        optionLayout = (LinearLayout) findViewById(R.id.ll_option_gallery);
        optionLayout.setVisibility(View.GONE);

        menuLayout = (LinearLayout) findViewById(R.id.ll_menu_gallery);

        checkButton = (ImageView) findViewById(R.id.imv_check);
        checkButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.imv_back);
        backButton.setOnClickListener(this);

        hideAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_hide_buttom);
        showAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_show_buttom);

        titleLabel = (TextView) findViewById(R.id.tv_title_gallery);
        cancelLabel = (TextView) findViewById(R.id.tv_cancel);
        deleteLabel = (TextView) findViewById(R.id.tv_delete);
        cancelLabel.setOnClickListener(this);
        deleteLabel.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gv_image);
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        } else {
            galleryDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
            ).toString(), "/CurveText");
            // mkdirs returns true only when the folder is created now; an existing folder falls
            // through to the listing below as well.
            if (galleryDir.mkdirs()) {
                Log.d("ddt", "in: mkdirs finish");
            }
        }
        images = new ArrayList<GalleryItem>();
        if (galleryDir != null && galleryDir.exists() && galleryDir.isDirectory()) {
            File[] files = galleryDir.listFiles();
            GalleryItem item;
            for (int i = 0; i < files.length; i++) {
                // Subfolders are skipped; every plain file becomes an item, whatever its type.
                if (files[i].isFile()) {
                    item = new GalleryItem();
                    item.setPath(files[i].getAbsolutePath());
                    images.add(item);
                }
            }

            adapter = new GalleryAdapter(this, images, this);
            gridView.setAdapter(adapter);
            gridView.setOnItemLongClickListener(new ItemLongClickHandler());
            gridView.setOnItemClickListener(new ItemClickHandler());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest
                .Builder()
                .build();
        // The banner loads only for users who are not ad-free and have a network; otherwise it is
        // hidden.
        if (AppUtils.isAdFree(this)) {
            adView.setVisibility(View.GONE);
        } else if (AppUtils.isNetworkAvailable(this)) {
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    private void showInterstitialAd(String imagePath) {
        // A new interstitial on every tap. The share screen opens from onAdClosed or onAdFailedToLoad.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        loadInterstitialAd();
        interstitialAd.setAdListener(new ShareAfterAdListener(imagePath));
    }

    /**
     * Must run after showInterstitialAd has assigned interstitialAd, which it requests an ad for.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.imv_back:
                onBackPressed();
                break;
            case R.id.imv_check:
                // The bar is shown first either way; in selection mode it is hidden again right
                // away and all selections are cleared, so the button toggles the mode.
                optionLayout.startAnimation(showAnim);
                optionLayout.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.notifyDataSetInvalidated();
                }
                if (selectionMode) {
                    optionLayout.startAnimation(hideAnim);
                    optionLayout.setVisibility(View.GONE);
                    for (int i = 0; i < images.size(); i++) {
                        if (images.get(i).isSelected()) {
                            // Only selected items reach this line, so the toggle always clears the
                            // flag.
                            images.get(i).setSelected(!images.get(i).isSelected());
                        }

                    }
                    selectionMode = false;
                    if (adapter != null) {
                        adapter.setSelectionMode(selectionMode);
                        adapter.notifyDataSetInvalidated();
                    }
                } else {
                    selectionMode = true;
                    if (adapter != null) {
                        adapter.setSelectionMode(selectionMode);
                        adapter.notifyDataSetInvalidated();
                    }
                }
                break;
            case R.id.tv_cancel:
                optionLayout.startAnimation(hideAnim);
                optionLayout.setVisibility(View.GONE);
                // Cancel leaves selection mode and clears every selected flag, keeping all files.
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i).isSelected()) {
                        images.get(i).setSelected(!images.get(i).isSelected());
                    }

                }
                selectionMode = false;
                if (adapter != null) {
                    adapter.setSelectionMode(selectionMode);
                    adapter.notifyDataSetInvalidated();
                }
                break;
            case R.id.tv_delete:
                optionLayout.startAnimation(hideAnim);
                optionLayout.setVisibility(View.GONE);
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i).isSelected()) {
                        File f = new File(images.get(i).getPath());
                        f.delete();
                        // Removing shifts later items down one index, so i-- makes the loop
                        // recheck the same index. Example: with items 2 and 3 selected, removing 2
                        // moves the old item 3 to index 2; i drops to 1 and the loop's increment
                        // brings it back to 2, where that item is found and removed too.
                        images.remove(i);
                        i--;
                        // Scans the deleted file's path so the media store drops it.
                        MediaScannerConnection.scanFile(getBaseContext(), new String[]{f.toString()}, null, new ScanListener());
                    }
                }
                selectionMode = false;
                if (adapter != null) {
                    adapter.setSelectionMode(selectionMode);
                    // notifyDataSetChanged refreshes the grid now that items have left the list.
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    class ItemClickHandler implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedPos = position;
            // In selection mode a tap toggles the item; otherwise the share screen opens directly
            // when ad-free or offline, or after an interstitial when online.
            if (selectionMode) {
                images.get(selectedPos).setSelected(!images.get(selectedPos).isSelected());
                Log.d("test:", position + " : " + images.get(selectedPos).isSelected());
                adapter.notifyDataSetInvalidated();
            } else if (AppUtils.isAdFree(GalleryActivity.this)) {
                openShareScreen(images.get(selectedPos).getPath());
            } else if (AppUtils.isNetworkAvailable(GalleryActivity.this)) {
                showInterstitialAd(images.get(selectedPos).getPath());
            } else {
                openShareScreen(images.get(selectedPos).getPath());
            }

        }
    }

    /**
     * Carries the tapped image's path so this ad's callbacks open that image.
     */
    class ShareAfterAdListener extends AdListener {
        final String imagePath;

        ShareAfterAdListener(String imagePath) {
            this.imagePath = imagePath;
        }

        @Override
        public void onAdLoaded() {
            // Shows the interstitial as soon as it has loaded.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }

        @Override
        public void onAdClosed() {
            openShareScreen(imagePath);
        }

        /**
         * An ad that never loads never closes, so the share screen opens here instead.
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            openShareScreen(imagePath);
        }
    }

    /**
     * Hands the image to ShareActivity as a file URI string under the "image share" key, which
     * ShareActivity.loadImage parses, then finishes the gallery; a null path does nothing.
     */
    protected void openShareScreen(String imagePath) {
        if (imagePath != null) {
            Intent intent = new Intent(GalleryActivity.this, ShareActivity.class);
            intent.putExtra("image share", Uri.fromFile(new File(imagePath)).toString());
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press always shows the option bar. Outside selection mode it enters the mode
            // and toggles the pressed item's flag; inside it, selections stay as they are and the
            // grid is only refreshed.
            optionLayout.startAnimation(showAnim);
            optionLayout.setVisibility(View.VISIBLE);
            images.get(position).setSelected(images.get(position).isSelected());
            adapter.notifyDataSetInvalidated();
            if (!selectionMode) {
                selectionMode = true;
                adapter.setSelectionMode(selectionMode);
                images.get(position).setSelected(!images.get(position).isSelected());
                Log.d("test:", position + " : " + images.get(position).isSelected());
                adapter.notifyDataSetInvalidated();
            }
            // Returning true consumes the long press, so the grid does not also report an item
            // click.
            return true;
        }
    }

    /**
     * Scan results are not used; the list was already updated in memory.
     */
    class ScanListener implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {

        }
    }

    @Override
    protected void onDestroy() {
        // adView is assigned in onStart, so this relies on onStart having run.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back returns to StartActivity with a cancelled result and the reverse slide animation.
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
        super.onBackPressed();
    }
}
