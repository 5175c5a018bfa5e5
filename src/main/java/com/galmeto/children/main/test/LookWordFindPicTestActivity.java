/*
 * Runs a picture-matching quiz in which a word is shown as a prompt image and played as audio, and
 * the child taps the matching card among four in a grid. The category read from the launching
 * intent fixes the range of word indices: 20 for categories up to 4, and 10 for categories 5 and
 * 6. Each round, refreshData picks a random target index and three distinct distractors, builds
 * the card list and installs a new grid adapter. The click listener compares the tapped card's
 * name with the target's name: a match plays right5.mp3 and opens a dialog whose continue button
 * starts the next round, and a mismatch plays the tapped word. A single MediaPlayer serves all
 * playback and is released in onDestroy.
 */
package com.galmeto.children.main.test;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.children.R;
import com.galmeto.children.struct.WordCard;
import com.galmeto.children.util.Log;
import com.galmeto.children.util.Util;
import com.galmeto.children.util.WordCardAdapter;
import com.galmeto.children.util.widget.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;

public class LookWordFindPicTestActivity extends Activity {
	private static final String TAG = LookWordFindPicTestActivity.class.getSimpleName();
	private GridView mCardGridView;
	private TextView titleTextView;
	private String[] wordCardRess;
	private MediaPlayer mediaPlayer;
	/**
	 * Scratch card object, reassigned to a fresh WordCard for each entry built in refreshData and
	 * addCurrentWord.
	 */
	private WordCard wordCard = new WordCard();
	private ArrayList<WordCard> wordCards = new ArrayList<WordCard>();
	private WordCardAdapter wordCardAdapter;
	/**
	 * Category taken from the intent, defaulting to 0, which falls in the 20-word range.
	 */
	private int category;
	/**
	 * Index of the target word for the current round, set by getRandomPosition.
	 */
	private int currentPosition;
	public static final String FROM_CATEGORY_TYPE = "lookwordfindpictestactivity.from.category.type";
	private CustomDialog.Builder customDialogBuilder;
	private ImageView bottomImageView;
	/**
	 * Indices already used this round (the target first), so that the three distractors never
	 * repeat it or each other.
	 */
	private ArrayList<Integer> indexs = new ArrayList<Integer>();

	private AdapterView.OnItemClickListener onItemClickListener;
	private static final int CATEGORY_4 = 4;
	private static final int CATEGORY_6 = 6;
	private static final int MAX_INDEX_20 = 20;
	private static final int MAX_INDEX_10 = 10;
	private static final int SELECTION_3 = 3;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// getExternalData must run first because refreshData relies on category, and refreshData
		// needs the views and player created just before it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_word_find_pic);
		getExternalData();
		initViews();
		initMediaPlayer();
		refreshData();
		handleItemClick();
	}

	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer
				.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// reset returns the player to its idle state, so the next playAudio can
						// set a new source.
						mediaPlayer.reset();
						return false;
					}
				});
	}

	private void handleItemClick() {
		onItemClickListener=new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (wordCards != null && wordCards.size() > position) {
					final WordCard wordCard = wordCards.get(position);
					if (wordCard == null) {
						Log.e(TAG, "wordCard == null");
						return;
					}
					// Cards are matched by name against the target's name, not by index.
					if (wordCard.name.equals(Util.getCategoryName(
							LookWordFindPicTestActivity.this, category,
							currentPosition))) {
						playAudio("right5.mp3");
						showCustomDialog();
					} else {
						playAudio(Util.getCategoryAudioName(wordCard.category,
								wordCard.index));
						Log.i(TAG, "is wrong");
					}
				} else {
					Log.e(TAG, "wordCards == null or size< position");
				}
			}
		};
		mCardGridView.setOnItemClickListener(onItemClickListener);
	}

	private void showCustomDialog() {
		customDialogBuilder = new CustomDialog.Builder(this);
		customDialogBuilder.setTitle(getString(R.string.app_name));
		customDialogBuilder.setMessage(getString(R.string.kk_right_answer));
		customDialogBuilder.setNegativeButton(getString(R.string.kk_continue),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starting a new round replaces the cards with a new target and
						// distractors.
						refreshData();
					}
				});
		customDialogBuilder.create().show();
	}

	private void refreshData() {
		// The list is cleared rather than replaced because it is the same object that was handed
		// to the previous adapter.
		wordCards.clear();
		getRandomPosition();
		findViewById(R.id.left_bt).setVisibility(View.VISIBLE);
		playAudio(Util.getCategoryAudioName(category, currentPosition));
		bottomImageView.setImageResource(getPromptImageRes(category, currentPosition));
		bottomImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playAudio(Util.getCategoryAudioName(category, currentPosition));
			}
		});
		boolean isAddCurrent = false;
		int randomMax = 0;
		if (category <= CATEGORY_4) {
			randomMax = MAX_INDEX_20;
		} else if (category > CATEGORY_4 && category <= CATEGORY_6) {
			randomMax = MAX_INDEX_10;
		}
		indexs.clear();
		indexs.add(currentPosition);
		// Adds three distractors, making four cards. The target is inserted just before the first
		// distractor whose index is below randomMax / 2. For example, with randomMax 20 and
		// distractors 15, 7, 3, the order becomes 15, target, 7, 3.
		for (int i = 0; i < 3; i++) {
			int randomIndex = getRandom(randomMax);
			// Redraws until the index is unused. There are always enough free indices because the
			// range holds at least 10 and only 4 are taken.
			while (indexs.contains(randomIndex)) {
				randomIndex = getRandom(randomMax);
			}
			indexs.add(randomIndex);
			if (!isAddCurrent && randomIndex < randomMax / 2) {
				// 随机出来的位置小于randomMax的一半的话，正确答案加入到wordCards里面
				addCurrentWord();
				isAddCurrent = true;
			}
			wordCard = new WordCard();
			wordCard.index = randomIndex;
			wordCard.name = Util.getCategoryName(this, category, randomIndex);
			wordCard.resId = getCardImageRes(category, randomIndex);
			wordCard.category = category;
			wordCards.add(wordCard);
		}
		// When every distractor falls in the upper half, the target ends up as the last card.
		if (!isAddCurrent) {
			// 如果随机出来的position都不小于randomMax的一半，则将正确答案加入到wordCards
			addCurrentWord();
		}
		wordCardAdapter = new WordCardAdapter(this, wordCards);
		mCardGridView.setAdapter(wordCardAdapter);
	}

	private void addCurrentWord() {
		wordCard = new WordCard();
		wordCard.index = currentPosition;
		wordCard.name = Util.getCategoryName(this, category, currentPosition);
		wordCard.resId = getCardImageRes(category, currentPosition);
		wordCards.add(wordCard);
	}

	/** 标题 */
	protected int getTitleResId() {
		return R.string.kk_look_word_find_pic;
	}

	/** 底部的题目图片: 单词图片 */
	protected int getPromptImageRes(int category, int position) {
		return Util.getCategoryImageRes(SELECTION_3, this, category, position);
	}

	/** 选项卡片的图片: b系列图片 */
	protected int getCardImageRes(int category, int position) {
		return Util.getCategoryImageRes(2, this, category, position);
	}

	private void playAudio(String audioPath) {
		// reset is required before setDataSource, because that call fails unless the player is
		// idle.
		mediaPlayer.reset();
		try {
			AssetFileDescriptor fileDescriptor = this.getAssets().openFd(
					audioPath);
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			// The descriptor may be closed once setDataSource returns, since the player keeps its
			// own reference.
			fileDescriptor.close();
			// prepare is synchronous, so start plays at once. Asset errors land in the catch and
			// leave the player reset.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
			mediaPlayer.reset();
		}
	}

	public void closeClick(View view) {
		// Ends the quiz; onDestroy then releases the player.
		finish();
	}

	private void initViews() {
		titleTextView = (TextView) findViewById(R.id.kk_title_text);
		titleTextView.setText(getString(getTitleResId()));
		mCardGridView = (GridView) findViewById(R.id.world_gridview);
		bottomImageView = (ImageView) findViewById(R.id.bottom_image);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (wordCards != null) {
			wordCards.clear();
			wordCards = null;
		}
		wordCardRess = null;
		wordCardAdapter = null;
		onItemClickListener = null;
		if (customDialogBuilder != null) {
			// A dialog still showing when the activity dies is dismissed so it does not outlive
			// its window.
			if (customDialogBuilder.isShowing()) {
				customDialogBuilder.dismiss();
			}
			customDialogBuilder = null;
		}
		if (indexs != null) {
			indexs.clear();
			indexs = null;
		}
	}

	public void getExternalData() {
		category = getIntent().getIntExtra(
				LookWordFindPicTestActivity.FROM_CATEGORY_TYPE, 0);
	}

	public void getRandomPosition() {
		// Sets currentPosition in 0..19 for categories up to 4, or 0..9 for categories 5 and 6.
		if (category <= CATEGORY_4) {
			currentPosition = getRandom(MAX_INDEX_20);
		} else if (category > CATEGORY_4 && category <= CATEGORY_6) {
			currentPosition = getRandom(MAX_INDEX_10);
		}
	}

	private int getRandom(int maxPosition) {
		// Math.random is in [0, 1), so the result runs from 0 to maxPosition - 1, e.g. 0..19 for
		// 20.
		return (int) (Math.random() * maxPosition);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
