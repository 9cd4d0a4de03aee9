/*
 * Shows the image passed from the gallery and offers six share targets in a grid. onCreate loads a
 * banner ad, then loadImage parses the "image share" extra into imageUri and the preview, and
 * setupOptions builds the icon grid. The grid's click listener sends each position to a
 * ShareHelper method. Every target is skipped while imageUri is null, which is the case when the
 * intent carries no extras.
 */
package com.dalneza.typography.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalneza.typography.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import unnamed.BaseActivity;
import unnamed.ShareHelper;
import unnamed.ShareOptionAdapter;

public class ShareActivity extends BaseActivity {

    protected GridView optionsGrid;

    protected ShareHelper shareHelper;

    protected ImageView previewImage;
    protected ShareOptionAdapter optionsAdapter;

    protected int[] optionIcons;

    protected Uri imageUri;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest
                .Builder()
                .build();
        adView.loadAd(adRequest);

        loadImage();
        setupOptions();
    }

    protected void loadImage() {
        previewImage = (ImageView) findViewById(R.id.imv_image_share);
        Bundle bundle = getIntent()
                .getExtras();
        if (bundle != null) {
            // The string is a file URI built by GalleryActivity.openShareScreen.
            imageUri = Uri.parse(bundle
                    .getString("image share"));
            previewImage
                    .setImageURI(imageUri);
        }

    }

    protected void setupOptions() {
        // Icon order must match the positions handled in ShareOptionClickListener, from 0 for
        // Facebook to 5 for other apps.
        optionIcons = new int[]{
                R.drawable.view_selector_fb,
                R.drawable.view_selector_twitter,
                R.drawable.view_selector_insta,
                R.drawable.view_selector_pin,
                R.drawable.view_selector_mail,
                R.drawable.view_selector_other
        };

        optionsGrid = (GridView) findViewById(R.id.gv_share);
        optionsAdapter = new ShareOptionAdapter(this, optionIcons);
        optionsGrid.setAdapter(optionsAdapter);
        shareHelper = new ShareHelper();
        optionsGrid.setOnItemClickListener(new ShareOptionClickListener());
    }

    public void onClickShare(View v) {
        switch (v.getId()) {
            case R.id.imv_back_share:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    class ShareOptionClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position is the grid index, so it follows the order of optionIcons.
            switch (position) {
                case 0:
                    if (imageUri != null) {
                        shareHelper.shareFacebook(ShareActivity.this, imageUri);
                    }
                    break;
                case 1:
                    if (imageUri != null) {
                        shareHelper.shareTwitter(ShareActivity.this, imageUri);
                    }
                    break;
                case 2:
                    if (imageUri != null) {
                        shareHelper.shareInstagram(ShareActivity.this, imageUri);
                    }
                    break;
                case 3:
                    if (imageUri != null) {
                        shareHelper.sharePinterest(ShareActivity.this, imageUri);
                    }
                    break;
                case 4:
                    if (imageUri != null) {
                        shareHelper.shareMail(ShareActivity.this, imageUri);
                    }
                    break;
                case 5:
                    if (imageUri != null) {
                        shareHelper.shareOther(ShareActivity.this, imageUri);
                    }
                    break;
                default:
                    break;
            }

        }

    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first; StartActivity is then started with the
        // reverse slide animation.
        super.onBackPressed();

        Intent intent = new Intent(ShareActivity.this, StartActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

}
