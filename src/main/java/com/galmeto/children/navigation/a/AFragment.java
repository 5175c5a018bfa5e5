package com.galmeto.children.navigation.a;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galmeto.children.R;
import com.galmeto.children.main.lean.WordleanShowCategoryActivity;
import com.galmeto.children.struct.WordCard;
import com.galmeto.children.util.WordCardAdapter;

import java.util.ArrayList;

/**
 * 一个界面
 */

public class AFragment extends Fragment {

    private View mView;
    private GridView mCardGridView;
    private WordCard wordCard;
    private ArrayList<WordCard> wordCards = new ArrayList<>();
    private WordCardAdapter wordCardAdapter;
    private String[] wordCardRess;
    private AdapterView.OnItemClickListener onItemClickListener;
    private Intent intent;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initRes();
        setDatas();
        handleItemClick();
    }

    private void handleItemClick() {
        onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent = new Intent(getActivity(),WordleanShowCategoryActivity.class);
                intent.putExtra(WordleanShowCategoryActivity.FROM_CATEGORY_TYPE, position);
                startActivity(intent);
            }
        };
        mCardGridView.setOnItemClickListener(onItemClickListener);
    }

    private void setDatas() {
        wordCardAdapter = new WordCardAdapter(getContext(), wordCards);
        mCardGridView.setAdapter(wordCardAdapter);
    }

    /**
     * Builds one card per entry of kk_category_list, in order. Only indexes 0 to 6 get their own
     * image; any later entry falls back to z1, the same image as index 0. An empty array leaves
     * the grid empty. The list is refilled each time the tab's view is created again.
     */
    private void initRes() {
        wordCards.clear();
        wordCardRess = getResources().getStringArray(R.array.kk_category_list);
        if (wordCardRess != null) {
            for (int i = 0; i < wordCardRess.length; i++) {
                wordCard = new WordCard();
                wordCard.name = wordCardRess[i];
                switch (i) {
                    case 0:
                        wordCard.resId = R.mipmap.z1;
                        break;
                    case 1:
                        wordCard.resId = R.mipmap.z22;
                        break;
                    case 2:
                        wordCard.resId = R.mipmap.z48;
                        break;
                    case 3:
                        wordCard.resId = R.mipmap.z61;
                        break;
                    case 4:
                        wordCard.resId = R.mipmap.z88;
                        break;
                    case 5:
                        wordCard.resId = R.mipmap.z103;
                        break;
                    case 6:
                        wordCard.resId = R.mipmap.z119;
                        break;
                    default:
                        wordCard.resId = R.mipmap.z1;
                        break;
                }
                wordCards.add(wordCard);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated. It must first
        // be removed from its old parent, if it still has one, because a view that already has a
        // parent cannot be added to another container.
        if (mView != null) {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.fragment_a, container, false);
        }
        return mView;
    }

    private void initViews() {
        mCardGridView = (GridView) mView.findViewById(R.id.world_gridview);
        TextView title = (TextView) mView.findViewById(R.id.kk_title_text);
        title.setText(getString(R.string.kk_title_tab_a));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wordCard = null;
        if (wordCards != null) {
            wordCards.clear();
            wordCards = null;
        }
        wordCardRess = null;
        wordCardAdapter = null;
        onItemClickListener = null;
        intent = null;
    }
}
