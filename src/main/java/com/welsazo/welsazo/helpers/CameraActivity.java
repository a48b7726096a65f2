package com.welsazo.welsazo.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.welsazo.welsazo.Shared;

import java.io.File;

/**
 * Takes one photo with the device's camera app into Shared.ImagesURLCurrent, under the name in
 * the "pictureName" extra. On success it returns RESULT_OK with the file's absolute path in the
 * "uri" extra; otherwise RESULT_CANCELED and the file is removed.
 */
public class CameraActivity extends AppCompatActivity {
    private static final int REQUEST_IMAGE_CAPTURE = 1;

    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File localDir = new File(Shared.ImagesURLCurrent);
        localDir.mkdirs();
        photoFile = new File(localDir, getIntent().getStringExtra("pictureName"));

        // After being recreated the camera app is already open, so it is not started again.
        if (savedInstanceState == null) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

            try {
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            } catch (ActivityNotFoundException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Intent result = new Intent();
            result.putExtra("uri", photoFile.getAbsolutePath());
            setResult(RESULT_OK, result);
        } else {
            photoFile.delete();
            setResult(RESULT_CANCELED);
        }

        finish();
    }
}
