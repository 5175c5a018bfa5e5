/*
 * Reuses LookWordFindPicTestActivity, swapping its title and choosing prompt and card pictures by
 * kind through Util.getCategoryImageRes.
 */
package com.galmeto.children.main.test;

import com.galmeto.children.R;
import com.galmeto.children.util.Util;

/**
 * 看图找词: 题目是单词的图片(a系列), 选项卡片显示单词(name系列)
 */
public class LookPicFindWordTestActivity extends LookWordFindPicTestActivity {

	@Override
	protected int getTitleResId() {
		return R.string.kk_look_pic_find_word;
	}

	@Override
	protected int getPromptImageRes(int category, int position) {
		// Kind 1 gives the a-series picture numbered base plus position plus one, e.g. category 2
		// at position 3 gives a44.
		return Util.getCategoryImageRes(1, this, category, position);
	}

	@Override
	protected int getCardImageRes(int category, int position) {
		return Util.getCategoryImageRes(3, this, category, position);
	}
}
