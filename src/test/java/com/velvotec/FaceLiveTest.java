/*
 * Tests the face liveness flow of EUExFaceSDK and its screens. It covers the licence request made
 * before liveness, the screen each method type opens, the result callback through
 * Bulider.resultCallBack, audio collection and playback, and the navigation bar. licenceServer
 * replaces the OkHttpUtils client with one whose interceptor answers every request, so no network
 * is used. Several steps run on other threads and post back, so the tests poll with page.settle
 * before they check screens, toasts and callbacks. ShareData is static state that the plug-in
 * fills and the tests set directly.
 */
package com.velvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cloudwalk.libproject.Bulider;
import cn.cloudwalk.libproject.LiveActivity;
import cn.cloudwalk.libproject.LiveResultActivity;
import cn.cloudwalk.libproject.LiveStartActivity;
import cn.selmetix.audio.AudioRecorder;
import cn.selmetix.audio.CollectAudioActivity;

import com.lorvatro.zhiji.Page;
import com.lorvatro.zhiji.R;
import com.velvotec.activity.NoLicenceActivity;
import com.velvotec.view.NavBar;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FaceLiveTest {

    /**
     * The exact URL the plug-in must request for the licence.
     */
    static final String LICENCE_URL = "https://api.facelicence.example/splc/faceLiveAuthCode/queryCode";

    Page page;
    EUExFaceSDK plugin;
    /**
     * The URL of the last request the interceptor saw.
     */
    String requested;

    @Before
    public void setUp() {
        page = new Page();
        plugin = new EUExFaceSDK(page.activity, page.view);
    }

    /** A stand-in for the licence server, installed by the test: it refuses, or can't be reached. */
    private void licenceServer(final String answer) {
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            // Records the URL before answering, so a test can check where the plug-in asked.
            requested = chain.request().url().toString();
            if (answer == null) {
                // A thrown IOException makes the call fail the way a network failure would.
                throw new IOException("unreachable");
            }
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create(MediaType.parse("application/json"), answer)).build();
        }).build());
    }

    @Test
    public void startLiveStoresTheParametersAndARefusedLicenceOpensNoLicence() throws Exception {
        licenceServer("{\"result\":\"false\",\"code\":\"\"}");
        // The JSON keys map to ShareData fields, for example showNavigation to show_navigation and
        // methodType to method_type.
        plugin.face_startLive(new String[]{"{\"URL\":\"https://app.example/verify\",\"yhid\":\"u1\","
                + "\"sfzh\":\"110101199001011234\",\"flag\":\"bj\",\"yzfs\":\"1\",\"oriData\":\"o\",\"enData\":\"e\","
                + "\"showNavigation\":false,\"methodType\":1,\"title\":\"认证\"}", "7"});
        assertEquals("https://app.example/verify", ShareData.URL);
        assertEquals("110101199001011234", ShareData.sfzh);
        assertEquals("e", ShareData.enData);
        assertFalse(ShareData.show_navigation);
        assertEquals(1, ShareData.method_type);
        assertEquals("认证", ShareData.titleStr);
        // A loading dialog shows while the licence request runs.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(page.activity.getString(R.string.net_loading), shadowOf(dialog).getMessage());

        // A result of the string "false" opens NoLicenceActivity, closes the dialog, leaves
        // licence_state false and sends no callback.
        Intent opened = awaitStartedActivity();
        assertEquals(NoLicenceActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(LICENCE_URL, requested);
        assertFalse(dialog.isShowing());
        assertFalse(ShareData.licence_state);
        assertTrue(page.scripts.isEmpty());
    }

    @Test
    public void anUnreachableLicenceServerShowsTheToastOnly() throws Exception {
        licenceServer(null);
        plugin.getLicence(page.activity);
        // Polls up to 200 times with settles of 50 ms, about 10 seconds, until a toast appears.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            page.settle(50);
        }
        // A failed request shows only the toast, with no screen and no callback.
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(page.activity).getNextStartedActivity());
        assertTrue(page.scripts.isEmpty());
    }

    @Test
    public void noLicenceScreenClosesOnConfirmAndOnBack() {
        NoLicenceActivity screen = Robolectric.buildActivity(NoLicenceActivity.class).setup().get();
        // The second child of the layout root is taken as the confirm control.
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        assertTrue(screen.isFinishing());

        NoLicenceActivity other = Robolectric.buildActivity(NoLicenceActivity.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void withoutResultPageTheRecordPathReachesThePage() throws Exception {
        // Method type 1 opens LiveActivity and no result page.
        startLiveBehindTheLicence(1);
        assertEquals(LiveActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        // Here the callback's result follows the second boolean, and msg carries the record path
        // with its slash escaped.
        Bulider.resultCallBack.result(true, true, "s1", 0.9, 0, null, null, "txt", "/rec.amr");
        assertEquals("callbackToJs(8,false,0,{\"result\":true,\"msg\":\"\\/rec.amr\"});", page.awaitCallback());
        Bulider.resultCallBack.result(true, false, "s1", 0.9, 0, null, null, "txt", "/rec.amr");
        assertEquals("callbackToJs(8,false,0,{\"result\":false,\"msg\":\"\\/rec.amr\"});", page.awaitCallback());
    }

    @Test
    public void withResultPageTheImagesAreSaved() throws Exception {
        // Method type 0 opens LiveStartActivity instead.
        startLiveBehindTheLicence(0);
        assertEquals(LiveStartActivity.class.getName(), awaitStartedActivity().getComponent().getClassName());
        // Six action images plus the best face make the seven files checked below.
        HashMap<Integer, byte[]> actions = new HashMap<>();
        for (int action = 601; action <= 606; action++) {
            actions.put(action, new byte[]{(byte) action});
        }
        Bulider.resultCallBack.result(true, false, "s1", 0.9, 0, new byte[]{1, 2, 3}, actions, "txt", "/rec.amr");
        // With images present, the result follows the first boolean and no msg is sent.
        assertEquals("callbackToJs(8,false,0,{\"result\":true});", page.awaitCallback());
        for (String name : Arrays.asList("1bestface", "1mouth", "1eye", "1headup", "1headdown", "1headleft", "1headright")) {
            assertTrue(name, new File(Bulider.publicFilePath, name + ".jpg").isFile());
        }
        // The images are saved under the app's private files folder.
        assertTrue(Bulider.publicFilePath.startsWith(page.activity.getFilesDir().getAbsolutePath()));

        // A failed liveness with no images reports false.
        Bulider.resultCallBack.result(false, false, "s1", 0.1, 0, null, null, null, null);
        assertEquals("callbackToJs(8,false,0,{\"result\":false});", page.awaitCallback());
    }

    @Test
    public void collectAudioRecordsThenOpensTheResultPage() throws Exception {
        // Passing both liveness and verification leads to recording, and the other extras must
        // reach the result page.
        Intent intent = new Intent(page.activity, CollectAudioActivity.class).putExtra("islivepass", true)
                .putExtra("isverfypass", true).putExtra("facescore", 0.9).putExtra("sessionid", "s1")
                .putExtra("facedect_result_type", 5).putExtra("facedect_result_msg", "ok");
        CollectAudioActivity screen = Robolectric.buildActivity(CollectAudioActivity.class, intent).setup().get();
        assertEquals("语音采集", screen.getTitle().toString());
        String sentence = ((TextView) screen.findViewById(R.id.tv_collect_audio_content)).getText().toString();
        List<String> sentences = Arrays.asList(screen.getResources().getStringArray(R.array.collect_audio_content));
        // The sentence shown must be one of the first 20 in the resource array.
        assertTrue(sentence, sentences.subList(0, 20).contains(sentence));

        // The recorder is private to the AudioRecorder singleton, so reflection reads it.
        MediaRecorder recorder = field(AudioRecorder.getInstance(), "mRecorder");
        String recordPath = Bulider.publicFilePath + "/record.amr";
        assertEquals(recordPath, shadowOf(recorder).getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // Lets the volume updates run; the image must still be speak_voice_0 afterwards.
        page.settle(600);
        ImageView volume = screen.findViewById(R.id.speak_voice_volume);
        assertEquals(R.drawable.speak_voice_0, shadowOf(volume.getDrawable()).getCreatedFromResId());

        // Completing forwards every extra plus the shown sentence and the record path, and
        // finishes this screen.
        screen.findViewById(R.id.bt_complete).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("facedect_result_type", 0));
        assertEquals("ok", next.getStringExtra("facedect_result_msg"));
        assertTrue(next.getBooleanExtra("islivepass", false));
        assertTrue(next.getBooleanExtra("isverfypass", false));
        assertEquals(0.9, next.getDoubleExtra("facescore", 0), 0);
        assertEquals("s1", next.getStringExtra("sessionid"));
        assertEquals(sentence, next.getStringExtra("audiotxt"));
        assertEquals(recordPath, next.getStringExtra("recordpath"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void collectAudioAfterAFailedLivenessGoesStraightOn() {
        // A failed liveness skips recording: the result page opens at once, with no record path.
        CollectAudioActivity screen = Robolectric.buildActivity(CollectAudioActivity.class,
                new Intent(page.activity, CollectAudioActivity.class).putExtra("islivepass", false)).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveResultActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("islivepass", true));
        assertNull(next.getStringExtra("recordpath"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void audioRecorderPlaysARecordingBack() throws Exception {
        String path = page.activity.getFilesDir() + "/record.amr";
        // Registers a 1000 ms clip with no preparation delay, so the shadow player can prepare
        // this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioRecorder.getInstance().setFileName(path);
        AudioRecorder.getInstance().startPlaying();
        MediaPlayer player = field(AudioRecorder.getInstance(), "mPlayer");
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        // EMULATE makes calls made in a wrong state behave as they would on a device instead of
        // being ignored, so stopPlaying must really end the player.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        AudioRecorder.getInstance().stopPlaying();
        // END means the player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // Starting again after a release must give a player that is playing.
        AudioRecorder.getInstance().startPlaying();
        MediaPlayer again = field(AudioRecorder.getInstance(), "mPlayer");
        assertTrue(again.isPlaying());
    }

    @Test
    public void navBarSelectsItsFifthItem() {
        // A null attribute set is enough to build the bar.
        NavBar bar = new NavBar(page.activity, null);
        LinearLayout items = (LinearLayout) bar.getChildAt(0);
        assertEquals(5, items.getChildCount());
        TextView selected = (TextView) items.getChildAt(4);
        // The fifth item is the selected one: it has opaque white text and the item background.
        assertEquals(0xFFFFFFFF, selected.getCurrentTextColor());
        assertEquals(R.drawable.nav_bar_item_bg, shadowOf(selected.getBackground()).getCreatedFromResId());
    }

    private void startLiveBehindTheLicence(int methodType) throws Exception {
        // Bypasses face_startLive by calling the private startLive directly. licence_state and
        // method_type are set first, and callbacks carry id 8.
        ShareData.licence_state = true;
        ShareData.method_type = methodType;
        plugin.mFuncActivityCallback = 8;
        Method startLive = EUExFaceSDK.class.getDeclaredMethod("startLive");
        startLive.setAccessible(true);
        startLive.invoke(plugin);
    }

    private Intent awaitStartedActivity() throws InterruptedException {
        // Polls up to 200 times with settles of 50 ms, about 10 seconds, because screens open from
        // posts that come from other threads.
        for (int i = 0; i < 200; i++) {
            Intent started = shadowOf(page.activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            page.settle(50);
        }
        throw new AssertionError("no screen opened");
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // Reads a private field declared on the owner's own class, cast unchecked to whatever type
        // the caller expects.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
