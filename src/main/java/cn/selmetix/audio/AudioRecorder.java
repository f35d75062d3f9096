/*
 * Plays and records audio through one shared MediaPlayer and one MediaRecorder, recording
 * microphone input as AMR-NB. startRecording configures and starts the recorder. A background
 * thread then reports a 0–6 volume level through RecordingCallback every 200 ms until
 * stopRecording clears the running flag, and that thread then stops the recorder itself. Playback
 * reads mFileName, so setFileName must come before startPlaying.
 */
package cn.selmetix.audio;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.IOException;

public class AudioRecorder {

	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static AudioRecorder mAudioRecorder;

	// 设置路径和文件名
	private String mFileName = null;

	/**
	 * The polling thread loops while this is true, so setting it false is what ends recording.
	 */
	private boolean isRunning = false;

	private MediaPlayer mPlayer;
	private MediaRecorder mRecorder;

	public static AudioRecorder getInstance() {
        if (mAudioRecorder == null) {	
            mAudioRecorder = new AudioRecorder();
        }
        return mAudioRecorder;
    }
	
	private AudioRecorder() {
		mPlayer = new MediaPlayer();
		mRecorder = new MediaRecorder();
	}

	public void setFileName(String fileName) {
		mFileName = fileName;
	}

	public String getAudioFileDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public void startPlaying() {
		try {
			mPlayer.reset();
			mPlayer.setDataSource(mFileName);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopPlaying() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
			mPlayer.release();
			// A released player cannot be reused, so a new one is created for later startPlaying
			// calls to reset.
			mPlayer = new MediaPlayer();
		}
	}

	public void startRecording( String filepath, final RecordingCallback callback) {
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mRecorder.setOutputFile(filepath);
			mRecorder.prepare();
			mRecorder.start();
			isRunning = true;
			new Thread() {
				public void run() {
					while (isRunning) {
						try {
							// 按最大振幅换算为 0~6 级音量
							int volume = (mRecorder.getMaxAmplitude() / 1666);
							volume = volume >= 6 ? 6 : volume;
							callback.onVolumeChanged(volume);
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// The recorder is stopped here on the polling thread, so stopRecording only
					// flips the flag and returns without waiting.
					mRecorder.stop();
				}
			}.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stopRecording() {
		isRunning = false;
	}

	/**
	 * Splits a count of seconds into minutes and seconds, dropping any zero part: 75 gives 1'15",
	 * 60 gives 1', and 0 gives an empty string.
	 */
	public static String getVoiceLength(long time) {
		int min = (int) (time / 60);
		int sec = (int) (time % 60);
		String str = min == 0 ? "" : min + "'";
		str += sec == 0 ? "" : sec + "\"";
		return str;
	}

	public interface RecordingCallback {

		void onVolumeChanged(int volume);

	}

}
