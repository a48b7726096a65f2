package com.welsazo.stubs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.welsazo.welsazo.helpers.CameraActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device's camera app, for tests and runs under Robolectric: it answers the
 * MediaStore.ACTION_IMAGE_CAPTURE that helpers.CameraActivity sends by writing a small JPEG where
 * EXTRA_OUTPUT points, and hands CameraActivity's result back to the screen that asked for it.
 */
public final class CameraApp {

    /** Takes the picture that the screen last asked CameraActivity for; returns the "uri" result. */
    public static String takePicture(Activity from) throws IOException {
        ShadowActivity.IntentForResult toCamera = shadowOf(from).getNextStartedActivityForResult();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        ImageIO.write(image, "jpg", new File(output.getPath()));

        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent result = shadowOf(camera).getResultIntent();
        shadowOf(from).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), result);
        return result == null ? null : result.getStringExtra("uri");
    }
}
