/*
 * Binds a list of WordCard to grid cells, each cell showing the card's picture resource and its
 * name, with cells recycled through convertView.
 */
package com.galmeto.children.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.children.R;
import com.galmeto.children.struct.WordCard;

import java.util.ArrayList;

/**
 * 单词卡片的GridView适配器: 每一项显示卡片图片和英文名称
 */
public class WordCardAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<WordCard> wordCards;

    public WordCardAdapter(Context context, ArrayList<WordCard> wordCards) {
        this.context = context;
        this.wordCards = wordCards;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so a grid shows nothing instead of failing.
        return wordCards == null ? 0 : wordCards.size();
    }

    @Override
    public WordCard getItem(int position) {
        return wordCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled cell is given; passing parent with false takes layout
        // params from the grid without attaching the view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_gridview_item, parent, false);
        }
        // Both views are set on every call, so a recycled cell keeps nothing from its previous
        // card.
        WordCard wordCard = getItem(position);
        ((ImageView) convertView.findViewById(R.id.image_view)).setImageResource(wordCard.resId);
        ((TextView) convertView.findViewById(R.id.image_des_textview)).setText(wordCard.name);
        return convertView;
    }
}
