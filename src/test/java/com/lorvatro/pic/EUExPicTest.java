/*
 * Tests the picture plug-in and its CameraActivity together. getImage opens CameraActivity with
 * the size limits, and CameraActivity asks the camera app to save a photo into a shared file. The
 * plug-in then turns the returned path into a callback that carries the path and the file's
 * Base64. Native graphics mode makes Bitmap decoding and JPEG compression real, so file sizes and
 * dimensions can be checked.
 */
package com.lorvatro.pic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.lorvatro.pic.activity.CameraActivity;
import com.lorvatro.zhiji.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EUExPicTest {

    Page page;
    EUExPic plugin;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache: clear the one of an earlier test's files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        page = new Page();
        plugin = new EUExPic(page.activity, page.view);
    }

    @Test
    public void getImageReturnsTheScaledCompressedPhoto() throws Exception {
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The arguments are the size limit in KB, the longest side in pixels and the callback id.
        plugin.getImage(new String[]{"200", "800", "5"});
        ShadowActivity.IntentForResult opened = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(200, opened.intent.getIntExtra("imageSize", 0));
        assertEquals(800, opened.intent.getIntExtra("maxWidth", 0));

        // Runs CameraActivity with the plug-in's own intent, as the system would.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, opened.intent).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lorvatro.zhiji.fileprovider", output.getAuthority());
        // The camera app writes the photo into the file that the app shared.
        writeLargeJpeg(new File(new File(camera.getFilesDir(), "pic"), output.getLastPathSegment()));
        // Delivering RESULT_OK runs compress on the file just written.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Intent result = shadowOf(camera).getResultIntent();
        String path = result.getStringExtra("IMG_PATH");
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // The 2400x1600 photo is scaled by 800 / 2400 to 800x533, so its longest side is exactly
        // 800.
        assertEquals(800, Math.max(bounds.outWidth, bounds.outHeight));
        // 200 KB is 204800 bytes, the limit the quality loop aims for.
        assertTrue(new File(path).length() <= 200 * 1024);

        plugin.onActivityResult(opened.requestCode, Activity.RESULT_OK, result);
        // Strips the callback prefix and the closing ");" so the JSON payload can be parsed.
        JSONObject sent = new JSONObject(page.awaitCallback().replaceFirst("^callbackToJs\\(5,false,false,(.*)\\);$", "$1"));
        assertEquals(path, sent.getString("imagePath"));
        assertEquals(Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP),
                sent.getString("imageBase64"));
    }

    @Test
    public void aCancelledCameraAppCancelsTheScreen() {
        // Without extras CameraActivity uses its default limits, and a cancelled camera app must
        // finish the screen as cancelled.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent(page.activity, CameraActivity.class)).setup().get();
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    @Test
    public void withoutPermissionItAsksAndReportsOnlyFinishedResults() throws Exception {
        // CAMERA is not granted here, so getImage must only ask for it.
        plugin.getImage(new String[]{"200", "800", "5"});
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page.activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(page.activity).getNextStartedActivity());
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(page.activity).getLastRequestedPermission().requestedPermissions[0]);

        // A cancelled result sends nothing. An OK result with an empty path sends the failure flag
        // true with empty fields, and the count of one shows the cancel sent nothing.
        plugin.onActivityResult(0, Activity.RESULT_CANCELED, null);
        plugin.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("IMG_PATH", ""));
        assertEquals("callbackToJs(5,false,true,{\"imagePath\":\"\",\"imageBase64\":\"\"});", page.awaitCallback());
        assertEquals(1, page.scripts.size());
    }

    private void writeLargeJpeg(File file) throws Exception {
        // Random opaque pixels from a fixed seed make a JPEG that is hard to compress and is the
        // same on every run.
        Bitmap photo = Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        int[] row = new int[2400];
        for (int y = 0; y < 1600; y++) {
            for (int x = 0; x < row.length; x++) {
                row[x] = 0xFF000000 | random.nextInt(0x1000000);
            }
            photo.setPixels(row, 0, row.length, 0, y, row.length, 1);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }
}
