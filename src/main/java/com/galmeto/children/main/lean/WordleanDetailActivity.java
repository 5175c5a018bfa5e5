/*
 * Shows one item of a word category, with its name, picture and audio. The user can step backward
 * or forward through the category and replay the sound. The category and starting position come
 * from the intent, and Util maps them to the name, the image resource, the audio asset path and
 * the next position. One MediaPlayer is created in onCreate, reset and reused for every clip, and
 * released in onDestroy.
 */
package com.galmeto.children.main.lean;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.children.R;
import com.galmeto.children.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class WordleanDetailActivity extends Activity {

	private int currentPosition;
	private int category;

	private MediaPlayer mediaPlayer;

	private TextView titleTextView;
	private ImageView currentBigImageView;
	
	public static final String FROM_CATEGORY_POSITION = "wordleandetailactivity.from.category.position";
	public static final String FROM_CATEGORY_TYPE = "wordleandetailactivity.from.category.type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_world_lean_detail);
		// Must run before setData, which uses the position and category read here; initViews and
		// initMediaPlayer must also run first, because setData fills the views and plays audio.
		getExternalData();
		
        initViews();
        initMediaPlayer();
		setData();

	}
	
	
	private void initMediaPlayer(){
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Reset puts the player back into the idle state so the next playAudio can give it
				// a new source; returning false reports the error as not handled.
				mediaPlayer.reset();
				return false;
			}
		});
	}

	private void setData() {
		findViewById(R.id.left_bt).setVisibility(View.VISIBLE);
		updateTitle(currentPosition);
		updateImage(currentPosition);
		playAudio(Util.getCategoryAudioName(category, currentPosition));
	}

	/**
	 * 点击左边按钮
	 * 
	 * @param view
	 */
	public void clickLeft(View view) {
		// Util works out the previous position from the current one and the category, and the
		// audio starts before the title and image change.
		currentPosition = Util
				.getCurrentPosition(currentPosition, category, -1);
		playAudio(Util.getCategoryAudioName(category, currentPosition));
		updateTitle(currentPosition);
		updateImage(currentPosition);
	}

	/**
	 * 点击中间按钮
	 * 
	 * @param view
	 */
	public void clickMiddle(View view) {
		playAudio(Util.getCategoryAudioName(category, currentPosition));
	}

	/**
	 * 点击右边按钮
	 * 
	 * @param view
	 */
	public void clickRight(View view) {
		currentPosition = Util.getCurrentPosition(currentPosition, category, 1);
		playAudio(Util.getCategoryAudioName(category, currentPosition));
		updateTitle(currentPosition);
		updateImage(currentPosition);
	}

	/**
	 * 播放音频
	 * 
	 * @param name
	 */
	private void playAudio(String name) {
		// Reset first so that a player that is playing or already prepared can accept a new data
		// source.
		mediaPlayer.reset();
		try {
			AssetFileDescriptor fd = getAssets().openFd(name);
			// The asset may sit inside the package file, so the offset and length select its
			// bytes. The descriptor can be closed once setDataSource returns.
			mediaPlayer.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
			fd.close();
			// prepare blocks the main thread until the clip is ready. On an IOException the player
			// is reset so that the next call starts from idle.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
			mediaPlayer.reset();
		}
	}

	private void updateImage(int currentPosition) {
		currentBigImageView.setImageResource(Util.getCategoryImageRes(1, this,category, currentPosition));
	}

	private void updateTitle(int currentPosition) {
		titleTextView.setText(Util.getCategoryName(this, category,currentPosition));
	}

	public void closeClick(View view) {
		finish();
	}

	private void initViews() {
		titleTextView = (TextView) findViewById(R.id.kk_title_text);
		currentBigImageView = (ImageView) findViewById(R.id.image_view);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	public void getExternalData(){
		currentPosition = getIntent().getIntExtra(FROM_CATEGORY_POSITION, 0);
		category = getIntent().getIntExtra(FROM_CATEGORY_TYPE, 0);
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
}
