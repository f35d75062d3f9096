/*
 * Drives one camera capture. onCreate shares a new file in the app's private pic folder with the
 * camera app through a FileProvider URI and starts the capture. onActivityResult then has compress
 * shrink and re-encode that same file in place, and finishes with its path. imageSize and
 * maxWidth, read from the starting intent, steer compress, and photoFile links all three steps.
 */
package com.lorvatro.pic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lorvatro.pic.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo through the phone's camera app, scales it so that neither side exceeds maxWidth,
 * compresses it as JPEG to at most imageSize KB and finishes with its path in IMG_PATH. A
 * cancelled camera app finishes this screen cancelled.
 */
public class CameraActivity extends Activity {

    /**
     * Lets onActivityResult ignore results that belong to any other request.
     */
    private static final int REQUEST_CAPTURE = 1;
    private static final String AUTHORITY = "com.lorvatro.zhiji.fileprovider";

    private int imageSize;
    private int maxWidth;
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller sets both limits. Without extras they are 300 KB, which compress turns into
        // 307200 bytes, and 1800 pixels on the longest side.
        imageSize = getIntent().getIntExtra("imageSize", 300);
        maxWidth = getIntent().getIntExtra("maxWidth", 1800);
        File dir = new File(getFilesDir(), "pic");
        dir.mkdirs();
        // The millisecond timestamp gives each capture its own file name.
        photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, AUTHORITY, photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without this grant the camera app cannot write through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            try {
                compress();
                setResult(RESULT_OK, new Intent().putExtra("IMG_PATH", photoFile.getAbsolutePath()));
            } catch (IOException e) {
                LogUtils.d(e.toString());
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void compress() throws IOException {
        // A missing or undecodable file gives null, and the IOException makes onActivityResult
        // report RESULT_CANCELED.
        Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("no photo in " + photoFile);
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Both sides are scaled by maxWidth / longest, so the aspect ratio holds. With maxWidth
        // 800, a 2400x1600 photo becomes 800x533 through integer division.
        if (longest > maxWidth) {
            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxWidth / longest,
                    bitmap.getHeight() * maxWidth / longest, true);
        }
        // Lower the quality step by step until the photo fits in imageSize KB.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality never drops below 10, so a photo that is still too large at 10 is written
        // anyway.
        while (out.size() > imageSize * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Overwrites the camera's own file, so the returned path is the one the camera wrote to.
        try (FileOutputStream file = new FileOutputStream(photoFile)) {
            out.writeTo(file);
        }
        LogUtils.d("photo " + bitmap.getWidth() + "x" + bitmap.getHeight() + ", " + out.size() + " bytes");
    }
}
