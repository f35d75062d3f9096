/*
 * Reads face-check results from the launching intent and shows one randomly picked sentence. If
 * the live check passed, it records microphone audio to record.amr while showing a volume image.
 * Volume levels arrive on the recorder's polling thread and are posted through VolumeHandler to
 * the UI thread, where setVolume picks one of seven images. A failed live check, or a tap on the
 * complete button, forwards every received value plus the sentence and the recording path to
 * LiveResultActivity and closes this screen. Recording also stops in onPause.
 */
package cn.selmetix.audio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cloudwalk.libproject.Bulider;
import cn.cloudwalk.libproject.LiveResultActivity;
import cn.cloudwalk.libproject.TemplatedActivity;
import cn.cloudwalk.libproject.util.LogUtils;

import org.zywx.wbpalmstar.engine.universalex.EUExUtil;

public class CollectAudioActivity extends TemplatedActivity implements View.OnClickListener{

	private final String TAG = LogUtils.makeLogTag("CollectAudioActivity");
	
	private TextView tvShow;
	private Handler mHandler;
	private ImageView ivSpeakVolume;
	private Button btComplete;
	//摄像结果
	private int resultType;
	//摄像提示语
	private String tipMsg;

	// 活体检测结果
	private boolean isLivePass;
	// 比对检测结果
	private boolean isVerfyPass;
	// 活体检测原始分数
	private double faceScore;
	private String sessionId;

	private String audiotxt;
	/**
	 * Stays null when the live check fails, so the result page then gets a null "recordpath".
	 */
	private String recordFilepath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(EUExUtil.getResLayoutID("wind_layout_collect_audio"));
		setTitle(EUExUtil.getResStringID("collect_audio"));
		// The order matters: init reads isLivePass and creates mHandler before jumpRoute uses
		// them, and initView sets audiotxt before gotoResult may forward it.
		init();
		initView();
		jumpRoute();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		// Built on the UI thread, so messages sent from the recorder thread are handled there.
		mHandler = new VolumeHandler(this);
		getIntentData();
	}
	
	/**
	 * 初始化UI
	 */
	private void initView(){
		tvShow = findViewById(EUExUtil.getResIdID("tv_collect_audio_content"));
		//读句子
		String[] arr = getResources().getStringArray(EUExUtil.getResArrayID("collect_audio_content"));
		// Math.random() lies in [0,1), so the index runs from 0 to 19, and the array needs at
		// least 20 entries; for example, 0.537 gives index 10.
		audiotxt = arr[(int)(Math.random()*20)];
		tvShow.setText(audiotxt);
		ivSpeakVolume = findViewById(EUExUtil.getResIdID("speak_voice_volume"));
		btComplete = findViewById(EUExUtil.getResIdID("bt_complete"));
		btComplete.setOnClickListener(this);
	}
	
	/**
	 *跳转路线
	 */
	private void jumpRoute(){
		if(isLivePass){
			//活体检测通过
			//音频采集
			recordFilepath = Bulider.publicFilePath+ "/record.amr";
			// This callback runs on the recorder's polling thread, not the UI thread, so views are
			// not touched here.
			AudioRecorder.getInstance().startRecording(recordFilepath, new AudioRecorder.RecordingCallback() {
				
				@Override
				public void onVolumeChanged(int volume) {
					//加上handler处理
					Message msg = new Message();
					// The volume level travels in msg.what.
					msg.what = volume;
					mHandler.sendMessage(msg);
				}
			});
		}else{
			//跳转结果页，提示错误
			gotoResult();
		}
	}
	

	
	/**
	 * 获取intender传递过来的值
	 */
	private void getIntentData(){
		// Missing extras default to 618, false for both flags, and 0 for the score.
		resultType = getIntent().getIntExtra("facedect_result_type", 618);
		tipMsg = getIntent().getStringExtra("facedect_result_msg");
		isLivePass = getIntent().getBooleanExtra("islivepass", false);
		isVerfyPass = getIntent().getBooleanExtra("isverfypass", false);
		faceScore = getIntent().getDoubleExtra("facescore", 0);
		sessionId = getIntent().getStringExtra("sessionid");
	}
	/**
	 * 跳转结果页面
	 */
	private void gotoResult(){
		Intent mIntent = new Intent(this, LiveResultActivity.class);
		mIntent.putExtra("facedect_result_type", resultType);
		mIntent.putExtra("facedect_result_msg", tipMsg);
		mIntent.putExtra("islivepass", isLivePass);
		mIntent.putExtra("isverfypass", isVerfyPass);
		mIntent.putExtra("facescore", faceScore);
		mIntent.putExtra("sessionid", sessionId);
		mIntent.putExtra("audiotxt", audiotxt);
		mIntent.putExtra("recordpath", recordFilepath);
		startActivity(mIntent);
		// Finishing removes this screen, so going back does not return to it.
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground ends recording, though this only clears the flag.
		AudioRecorder.getInstance().stopRecording();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void setVolume(int v){
		// Levels 0 to 6 each pick a matching image, and any other value falls back to image 0.
		switch (v) {
		case 0:
			ivSpeakVolume.setImageResource(EUExUtil.getResDrawableID("speak_voice_0"));
			break;
		case 1:
			ivSpeakVolume.setImageResource(EUExUtil.getResDrawableID("speak_voice_1"));
			break;
		case 2:
			ivSpeakVolume.setImageResource(EUExUtil.getResDrawableID("speak_voice_2"));
			break;
		case 3:
			ivSpeakVolume.setImageResource(EUExUtil.getResDrawableID("speak_voice_3"));
			break;
		case 4:
			ivSpeakVolume.setImageResource(EUExUtil.getResDrawableID("speak_voice_4"));
			break;
		case 5:
			ivSpeakVolume.setImageResource(EUExUtil.getResDrawableID("speak_voice_5"));
			break;
		case 6:
			ivSpeakVolume.setImageResource(EUExUtil.getResDrawableID("speak_voice_6"));
			break;
		default:
			ivSpeakVolume.setImageResource(EUExUtil.getResDrawableID("speak_voice_0"));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		//点击完成
		//停止麦克风
		AudioRecorder.getInstance().stopRecording();
		// The recorder thread stops the recorder at its next check, up to about 200 ms later.
		gotoResult();
	}
	
	/**
	 * Static, holding the activity only through this field, so it can call setVolume on it.
	 */
	static class VolumeHandler extends Handler{
		
		CollectAudioActivity mActivity;
		
		public VolumeHandler(CollectAudioActivity activity) {
			mActivity = activity;
		}
		
		@Override
		public void handleMessage(Message msg) {
			mActivity.setVolume(msg.what);
		}
		
	}
	
}
