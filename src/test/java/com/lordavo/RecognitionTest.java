/*
 * Robolectric tests for two recognition plug-ins, driven the way a page drives them. Each test
 * builds a plug-in on the Page's activity and view and checks the service or screen it starts
 * through the shadows. It then feeds onActivityResult and reads the JavaScript callbacks the page
 * received. A cancelled screen must send no callback, which the checks on the size of page.scripts
 * prove.
 */
package com.lordavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.kernal.plateid.AuthService;
import com.kernal.plateid.MemoryCameraActivity;
import com.kernal.plateid.RecogService;
import com.kernal.passportreader.sdk.CameraActivity;
import com.lorvatro.zhiji.Page;
import com.prirato.EUExPriraTo;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

    Page page;

    @Before
    public void setUp() {
        page = new Page();
    }

    @Test
    public void plateAuthorisationKeepsTheRefusalAndLetsTheServiceGo() throws Exception {
        // Makes a bind to AuthService connect to the binder of a real AuthService set up by
        // Robolectric, so the plug-in gets an answer.
        shadowOf(page.activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(page.activity, AuthService.class),
                Robolectric.setupService(AuthService.class).onBind(null));
        EUExPlateIDSDK plugin = new EUExPlateIDSDK(page.activity, page.view);
        assertEquals(AuthService.class.getName(),
                shadowOf(page.activity).getNextStartedService().getComponent().getClassName());
        // The service connection is delivered through the main looper, so the refusal arrives only
        // after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        // The answer is kept in a private field, so the test reads it through reflection.
        Field authority = EUExPlateIDSDK.class.getDeclaredField("ReturnAuthority");
        authority.setAccessible(true);
        assertEquals(AuthService.AUTH_REFUSED, authority.get(plugin));
        // The plug-in must unbind once it has the answer.
        assertTrue(shadowOf(page.activity.getApplication()).getUnboundServiceConnections().contains(plugin.authConn));
    }

    @Test
    public void plateRecognitionOpensTheCameraAndReportsItsResult() throws Exception {
        EUExPlateIDSDK plugin = new EUExPlateIDSDK(page.activity, page.view);
        // The single argument is the callback id, which opens the callback that follows.
        plugin.plateid_startforresult(new String[]{"3"});
        assertTrue(RecogService.recogModel);
        ShadowActivity.IntentForResult opened = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MemoryCameraActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertTrue(opened.intent.getBooleanExtra("camera", false));

        // The cancelled result must send nothing. Only the OK result reaches the page, with its
        // slashes escaped by org.json.
        plugin.onActivityResult(opened.requestCode, Activity.RESULT_CANCELED, null);
        plugin.onActivityResult(opened.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("number", "京A12345").putExtra("color", "蓝").putExtra("path", "/sdcard/plate.jpg"));
        assertEquals("callbackToJs(3,false,0,{\"number\":\"京A12345\",\"color\":\"蓝\",\"path\":\"\\/sdcard\\/plate.jpg\"});",
                page.awaitCallback());
        assertEquals(1, page.scripts.size());
    }

    @Test
    public void idCardReaderAsksForMissingPermissions() {
        new EUExPriraTo(page.activity, page.view).idcard_startForResult(new String[]{"2", "4"});
        // Without granted permissions only the permission request starts, and no camera screen
        // follows.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page.activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    @Test
    public void idCardReaderOpensTheCameraAndReportsItsResult() throws Exception {
        // All six permissions are granted, so the reader skips the request and opens its camera
        // screen.
        shadowOf(page.activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.VIBRATE, Manifest.permission.INTERNET);
        EUExPriraTo plugin = new EUExPriraTo(page.activity, page.view);
        // The first argument reaches the screen as nMainId, and the second becomes the callback
        // id.
        plugin.idcard_startForResult(new String[]{"2", "4"});
        ShadowActivity.IntentForResult opened = shadowOf(page.activity).getNextStartedActivityForResult();
        Intent intent = opened.intent;
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2018, opened.requestCode);
        assertEquals(2, intent.getIntExtra("nMainId", 0));
        assertEquals("YOUR_DEVCODE", intent.getStringExtra("devcode"));
        assertEquals(0, intent.getIntExtra("flag", -1));
        assertEquals(1, intent.getIntExtra("nCropType", 0));
        assertEquals(2, intent.getIntExtra("VehicleLicenseflag", 0));

        // A cancelled result sends no callback, which the final count of two confirms.
        plugin.onActivityResult(2018, Activity.RESULT_CANCELED, null);
        plugin.onActivityResult(2018, Activity.RESULT_OK, new Intent()
                .putExtra("isSuccess", true).putExtra("result", "张三").putExtra("msg", "ok"));
        // The third callback argument is the inverse of isSuccess: success gives false and failure
        // gives true.
        assertEquals("callbackToJs(4,false,false,{\"result\":\"张三\",\"msg\":\"ok\"});", page.awaitCallback());
        plugin.onActivityResult(2018, Activity.RESULT_OK, new Intent()
                .putExtra("isSuccess", false).putExtra("result", "").putExtra("msg", "识别失败"));
        assertEquals("callbackToJs(4,false,true,{\"result\":\"\",\"msg\":\"识别失败\"});", page.awaitCallback());
        assertEquals(2, page.scripts.size());
    }
}
