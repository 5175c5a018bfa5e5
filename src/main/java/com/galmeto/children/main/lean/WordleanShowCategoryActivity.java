/*
 * Shows the cards of one word category in a grid and opens the detail screen for a tapped card.
 * onCreate reads the category, finds the grid, loads the cards through Util, sets the title and
 * adapter, and then installs the click listener. initRes must run before setDatas because the
 * adapter is built on the list that initRes loads.
 */
package com.galmeto.children.main.lean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galmeto.children.R;
import com.galmeto.children.struct.WordCard;
import com.galmeto.children.util.Util;
import com.galmeto.children.util.WordCardAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WordleanShowCategoryActivity extends Activity {

	private GridView mCardGridView;
	private WordCardAdapter wordCardAdapter;
	private int category;

	private ArrayList<WordCard> wordCards = new ArrayList<WordCard>();
	private String[] wordCardRess;
	private AdapterView.OnItemClickListener onItemClickListener;
	private Intent intent;

	public static final String FROM_CATEGORY_TYPE = "wordleanshowcategoryactivity.from.category.type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_a);

		getCategory();
		initViews();
		initRes();
		setDatas();
		handleItemClick();
	}

	public void getCategory() {
		category = getIntent().getIntExtra(FROM_CATEGORY_TYPE, 0);
	}

	private void initViews() {
		mCardGridView = (GridView) findViewById(R.id.world_gridview);
		findViewById(R.id.left_bt).setVisibility(View.VISIBLE);
	}

	public void closeClick(View view) {
		finish();
	}

	private void handleItemClick() {
		onItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped grid position becomes the detail screen's starting position, and it
				// is sent together with this screen's category.
				intent = new Intent(WordleanShowCategoryActivity.this,
						WordleanDetailActivity.class);
				intent.putExtra(
						WordleanDetailActivity.FROM_CATEGORY_TYPE,
						category);
				intent.putExtra(
						WordleanDetailActivity.FROM_CATEGORY_POSITION, position);
				startActivity(intent);
			}
		};

		mCardGridView.setOnItemClickListener(onItemClickListener);
	}

	private void setDatas() {
		wordCardRess = getResources().getStringArray(R.array.kk_category_list);
		// The title is set only when the category is a valid index into kk_category_list; for
		// example, category 5 with a 3-entry array leaves the title unchanged.
		if (wordCardRess != null && (category >= 0 && category < wordCardRess.length)) {
			((TextView) findViewById(R.id.kk_title_text))
					.setText(wordCardRess[category]);
		}
		wordCardAdapter = new WordCardAdapter(this, wordCards);
		mCardGridView.setAdapter(wordCardAdapter);
	}

	private void initRes() {
		wordCards = Util.getCategory(this, category, 2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the references this screen holds once the framework teardown has run.
		if (wordCards != null) {
			wordCards.clear();
			wordCards = null;
		}

		wordCardRess = null;
		wordCardAdapter = null;
		onItemClickListener = null;
		intent = null;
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
