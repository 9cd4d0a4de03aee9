/*
 * Routes two buttons. One asks the system content picker for any image, and the other opens the
 * gallery screen. When the picker returns a Uri, onActivityResult turns it into a file path with
 * Utils.getPathFromUri and starts the crop screen with that path. Both screen changes go through
 * openScreen, which adds the slide transition.
 */
package com.dalneza.typography.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalneza.typography.R;

import unnamed.Utils;

/**
 * Launcher screen: pick a photo to crop, or open the gallery of saved pictures.
 */
public class StartActivity extends Activity {
    /**
     * Request code that onActivityResult matches, so it can tell the picker's result from other
     * results.
     */
    static final int REQUEST_PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
    }

    public void onClickStart(View v) {
        switch (v.getId()) {
            case R.id.btn_photo:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                this.startActivityForResult(pick, REQUEST_PICK_IMAGE);
                break;
            case R.id.btn_gallery:
                this.openScreen(new Intent(this, GalleryActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Opens CropActivity with the picked image's file path under "image".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, opens nothing.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, CropActivity.class);
            intent.putExtra("image", Utils.getPathFromUri(this, data.getData()));
            this.openScreen(intent);
        }
    }

    private void openScreen(Intent intent) {
        this.startActivity(intent);
        // Must come right after startActivity so that it applies to that launch.
        this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
}
