/*
 * A test screen that reuses LookWordFindPicTestActivity, changing only its title and the prompt
 * image.
 */
package com.galmeto.children.main.test;

import com.galmeto.children.R;

/**
 * 听音找图: 题目只有单词的读音(点底部按钮重播), 选项卡片显示图片(b系列)
 */
public class ListenWordFindPicTestActivity extends LookWordFindPicTestActivity {

	@Override
	protected int getTitleResId() {
		return R.string.kk_listen_word_find_pic;
	}

	/**
	 * Ignores category and position: every question shows the same fixed icon as its prompt.
	 */
	@Override
	protected int getPromptImageRes(int category, int position) {
		return R.mipmap.kk_icon_right;
	}
}
