/*
 * Routes to one of three test screens and passes on the category this screen was started with. The
 * tests are: look at a word and find the picture, look at a picture and find the word, or listen
 * to a word and find the picture. onCreate reads the category and then goes straight to the
 * look-word-find-picture test. Each button handler picks one test type. Every route finishes this
 * screen after starting the next one.
 */
package com.galmeto.children.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmeto.children.R;
import com.galmeto.children.main.test.ListenWordFindPicTestActivity;
import com.galmeto.children.main.test.LookPicFindWordTestActivity;
import com.galmeto.children.main.test.LookWordFindPicTestActivity;
import com.umeng.analytics.MobclickAgent;

public class GradeActivity extends Activity {

	public static final String FROM_CATEGORY_TYPE = "gradeactivity.from.category.type";

	private Intent intent;
	private int categoryType;

	public static final int TYPE_LOOK_WORD_FIND_PIC = 0;
	public static final int TYPE_LOOK_PIC_FIND_WORD = 1;
	public static final int TYPE_LISTEN_WORD_FIND_PIC = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade);

		getIntentData();

		goNextActivity(GradeActivity.TYPE_LOOK_WORD_FIND_PIC);

	}

	public void getIntentData() {
		// The default is TYPE_LOOK_WORD_FIND_PIC, and its value 0 is used here as the category
		// number, not as a test type.
		categoryType = getIntent().getIntExtra(FROM_CATEGORY_TYPE,
				TYPE_LOOK_WORD_FIND_PIC);
	}

	/**
	 * close
	 * 
	 * @param view
	 */
	public void closeClick(View view) {
		finish();
	}

	/**
	 * simplicity
	 * 
	 * @param view
	 */
	public void simplicityClick(View view) {
		goNextActivity(TYPE_LOOK_WORD_FIND_PIC);
	}

	/**
	 * middling
	 * 
	 * @param view
	 */
	public void middlingClick(View view) {
		goNextActivity(TYPE_LOOK_PIC_FIND_WORD);
	}

	/**
	 * higher
	 * 
	 * @param view
	 */
	public void higherClick(View view) {
		goNextActivity(TYPE_LISTEN_WORD_FIND_PIC);
	}

	/**
	 * 跳转到不同的测试界面 type 0 简单 1 中等 2 困难
	 * 
	 * @param type
	 */
	private void goNextActivity(int type) {
		// Any type other than 0 or 1 falls through to the listening test; for example, both 2 and
		// 7 open ListenWordFindPicTestActivity.
		if (type == TYPE_LOOK_WORD_FIND_PIC) {
			intent = new Intent(GradeActivity.this,
					LookWordFindPicTestActivity.class);
		} else if (TYPE_LOOK_PIC_FIND_WORD == type) {
			intent = new Intent(GradeActivity.this,
					LookPicFindWordTestActivity.class);
		} else {
			intent = new Intent(GradeActivity.this,
					ListenWordFindPicTestActivity.class);
		}
		// All three test screens read the category under LookWordFindPicTestActivity's key.
		intent.putExtra(LookWordFindPicTestActivity.FROM_CATEGORY_TYPE, categoryType);
		startActivity(intent);
		// Finishing takes this screen off the back stack, so pressing back in the test does not
		// return here.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
