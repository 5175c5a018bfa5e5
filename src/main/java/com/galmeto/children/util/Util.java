/*
 * Static helpers shared across the app: dialogs and throttled toasts for user feedback,
 * dp-to-pixel conversion, and lookups that map a card category and position to its word name,
 * image resource id and audio file name. The lookups share one numbering. Categories 0–4 each own
 * a block of 20 numbers and categories 5 and 6 blocks of 10, and getCurrentPosition clamps
 * positions to those block sizes. getCategory combines getCategoryNames and getCategoryImageRes
 * into a list of WordCard objects. Several static fields are scratch state that every lookup
 * overwrites, so results should be taken from return values.
 */
package com.galmeto.children.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeto.children.R;
import com.galmeto.children.struct.WordCard;
import com.galmeto.children.util.widget.CustomDialog;

import java.util.ArrayList;

public class Util {

    public static int windowsHeight;//屏幕高度
    public static int windowsWidth;//屏幕宽度
    public static float density;
    /**
     * Time and value of the last toast actually shown, which checkToast reads and updates to drop
     * repeats. On the first call the time is 0, so elapsed is measured from the epoch and always
     * exceeds 1000 ms.
     */
    private static Long lastToastTime = 0l;
    private static Object lastToastObj;
    /**
     * Scratch fields reused by the category lookups. Each call overwrites them, so a later call
     * replaces whatever an earlier one stored, and callers must rely on return values instead.
     */
    private static WordCard wordCard;
    static int res;
    private static ArrayList<WordCard> wordCards = new ArrayList<WordCard>();
    private static String[] wordCardRess;

    /**
     * Shows a cancel/retry dialog unless con is an Activity that is finishing; in that case
     * nothing is shown and null is returned. The retry listener runs before the Builder's own
     * handler dismisses the dialog. setCancelable(false) stops the back key from closing it, so
     * the user must pick one of the two buttons.
     */
    public static Dialog showRetryDialog(Context con, CharSequence str, final RetryClickListener onRetryClic) throws Exception {
        Dialog d = null;
        if (con == null || !(con instanceof Activity) || !((Activity) con).isFinishing()) {
            CustomDialog.Builder b = new CustomDialog.Builder(con);
            b.setTitle(null).setMessage(str);
            b.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The Builder's click handler dismisses again after this listener returns;
                    // dismissing a dialog that is no longer showing has no further effect.
                    dialog.dismiss();
                }
            });

            b.setPositiveButton(R.string.kk_retry, onRetryClic);
            // setPositiveButtonTextColor returns void, so it cannot be chained like the other
            // setters; the value is a color resource id that create() resolves.
            b.setPositiveButtonTextColor(R.color.kk_color_sure_fe7937);
            b.setCancelable(false);
            d = b.create();
            d.show();
        }
        return d;
    }


    /**
     * Builds a plain themed Dialog from the error layout, fills in errorcode and shows it. Any
     * exception thrown while inflating or showing is caught and turned into a null return, so
     * callers must check for null.
     */
    public static Dialog showErrorIknowDialog(Context con, String errorcode) {
        Dialog dialog = null;
        try {
            dialog = new Dialog(con, R.style.Theme_KKDialog);
            // A final copy, so the anonymous click listener can capture the dialog and dismiss it.
            final Dialog d = dialog;
            View v = LayoutInflater.from(con).inflate(R.layout.kk_unknow_error_dialog, null);
            dialog.setTitle(null);
            TextView tv = (TextView) v.findViewById(R.id.error_code);
            tv.setText(con.getString(R.string.kk_unknow_error_tip3, errorcode));
            v.findViewById(R.id.i_know_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.dismiss();
                }
            });
            dialog.setContentView(v);
            dialog.show();
        } catch (Exception e) {
            // Log is a no-op, so the only visible sign of failure is the null return.
            Log.e("Util", "unknow errorcode must show on uiContext ErrorCode:(" + errorcode + ")");
            dialog = null;
        }
        return dialog;
    }

    /**
     * A null con is ignored silently. This overload only resolves the string and defers to the
     * String overload, which owns the throttling.
     */
    public static void showToast(Context con, int strResId) {
        if (con != null) {
            showToast(con, con.getString(strResId));
        }
    }

    public static void showToast(Context con, String str) {
        // A null str throws NullPointerException inside checkToast, before any toast is made.
        if (checkToast(str)) {
            Toast.makeText(con.getApplicationContext(), str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns false when obj equals the last shown value and at most 1000 ms have passed since
     * then. obj must be non-null because equals is called on it.
     */
    private static boolean checkToast(Object obj) {
        boolean showToast = true;
        // Suppressed calls skip the update below, so the 1000 ms window runs from the last toast
        // actually shown. Text shown at t=0 and requested again at t=800 and t=1200 is dropped at
        // 800 and shown at 1200.
        long elapsed = System.currentTimeMillis() - lastToastTime;
        if (obj.equals(lastToastObj) && elapsed <= 1000l) {
            showToast = false;
        } else {
            lastToastTime = System.currentTimeMillis();
            lastToastObj = obj;
        }
        return showToast;
    }

    /**
     * con must be non-null, because getString is called on it before the Builder sees it.
     */
    public static Dialog showIKnowDialog(Context con, int stringResId) {
        return showIKnowDialog(con, con.getString(stringResId));
    }

    public static Dialog showIKnowDialog(Context con, CharSequence str) {
        CustomDialog.Builder b = new CustomDialog.Builder(con);
        b.setTitle(null).setMessage(str);

        b.setNegativeButton(R.string.kk_i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        b.setCancelable(false);
        Dialog d = b.create();
        d.show();
        return d;
    }

    /**
     * 将dp转换成px
     */
    public static int dip2px(Context context, float dipValue) {
        int px;
        if (context != null && context.getResources() != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            // Rounds to the nearest pixel by adding 0.5 before the int cast: 11 dp at density 1.5
            // gives 16.5 + 0.5 = 17 px.
            px = (int) (dipValue * scale + 0.5f);
        } else {
            // Without a context or resources the dp value is only truncated, so 10.7 becomes 10.
            px = (int) dipValue;
        }
        return px;

    }


    public static String getVersion() {
        return "1.0.0";
    }

    public static String getChannel() {
        return "1";
    }

    /**
     * 根据用户选择卡片的类别category和位置position来返回对应卡片的名称
     *
     * @param context
     * @param category 用户在应用里选择的卡片类别，比如常用，动物，水果等
     * @param position 用户点击的卡片在该类别里的位置
     * @return 该类别对应的位置的字符串name
     */
    public static String getCategoryName(Context context, int category, int position) {
        // Reloads the whole string array on every call. A position at or past the end gives an
        // empty string, while a negative position passes the length check and throws
        // ArrayIndexOutOfBoundsException. For a category outside 0–6, the array left by the
        // previous lookup is used.
        wordCardRess = getCategoryNames(context, category);
        if (wordCardRess != null && wordCardRess.length > position) {
            return wordCardRess[position];

        } else {
            return "";
        }
    }

    /**
     * 根据用户选择卡片的类别category获取该类下的所有卡片名称
     *
     * @param context
     * @param category
     * @return 用户选择的某类卡片对应的字符数组wordCardRess
     */
    public static String[] getCategoryNames(Context context, int category) {
        // Categories 0–6 map to the array resources kk_category_a through kk_category_g. Any other
        // value leaves wordCardRess as the previous call set it; that is null only if no lookup
        // has run yet, so the result for an unknown category depends on call history.
        switch (category) {
            case 0:
                wordCardRess = context.getResources().getStringArray(R.array.kk_category_a);
                break;
            case 1:
                wordCardRess = context.getResources().getStringArray(R.array.kk_category_b);
                break;
            case 2:
                wordCardRess = context.getResources().getStringArray(R.array.kk_category_c);
                break;
            case 3:
                wordCardRess = context.getResources().getStringArray(R.array.kk_category_d);
                break;
            case 4:
                wordCardRess = context.getResources().getStringArray(R.array.kk_category_e);
                break;
            case 5:
                wordCardRess = context.getResources().getStringArray(R.array.kk_category_f);
                break;
            case 6:
                wordCardRess = context.getResources().getStringArray(R.array.kk_category_g);
                break;
        }
        return wordCardRess;
    }

    /**
     * 根据类别category 和 showViewPageIndex创建对应数量的
     * WordCard对象并为字段赋值并用ArrayList装着返回
     *
     * @param context
     * @param category
     * @return 用户选择的某类卡片对应的装满WordCard对象的ArrayList
     */
    public static ArrayList<WordCard> getCategory(Context context, int category, int showViewPageIndex) {
        // showViewPageIndex only selects the image series. name and resId are filled in; category
        // and index keep their default 0. Each call returns a new list holding only this category.
        wordCards = new ArrayList<WordCard>();
        wordCardRess = getCategoryNames(context, category);
        if (wordCardRess != null) {
            for (int i = 0; i < wordCardRess.length; i++) {
                // A new WordCard for each entry, so list items never share state even though the
                // static wordCard field is reused.
                wordCard = new WordCard();
                wordCard.name = wordCardRess[i];
                // i is the position within the category, so the image follows getCategoryImageRes
                // numbering. For category 0 with showViewPageIndex 1, i=0 resolves the mipmap
                // named a1.
                wordCard.resId = getCategoryImageRes(showViewPageIndex, context, category, i);
                wordCards.add(wordCard);
            }
        }
        return wordCards;
    }

    /**
     * 根据类别category和位置position来获得对应卡片图片
     *
     * @param showViewPageIndex 1取a系列图片，2取b系列图片，其他取name系列图片
     * @param context
     * @param category          该用户选择的类型（常用，动物，植物……）
     * @param position          该用户选择的卡片在该类别里的索引
     * @return
     */
    public static int getCategoryImageRes(int showViewPageIndex, Context context, int category, int position) {
        // Resolves the resource by name at run time through getIdentifier in getPackageName()'s
        // package, and getIdentifier returns 0 when no mipmap of that name exists. The a and b
        // series are numbered from 1 and the name series from 0, with the same per-category
        // offset: category 1, position 3 gives a24, b24 or name23. A category outside 0–6 matches
        // no case, so the static res from the previous call is returned.
        switch (category) {
            case 0:
                if (showViewPageIndex == 1) {
                    res = context.getResources().getIdentifier("a" + (position + 1), "mipmap", getPackageName());
                } else if (showViewPageIndex == 2) {
                    res = context.getResources().getIdentifier("b" + (position + 1), "mipmap", getPackageName());
                } else {
                    res = context.getResources().getIdentifier("name" + position, "mipmap", getPackageName());
                }
                break;
            case 1:
                if (showViewPageIndex == 1) {
                    res = context.getResources().getIdentifier("a" + (position + 21), "mipmap", getPackageName());
                } else if (showViewPageIndex == 2) {
                    res = context.getResources().getIdentifier("b" + (position + 21), "mipmap", getPackageName());
                } else {
                    res = context.getResources().getIdentifier("name" + (position + 20), "mipmap", getPackageName());
                }
                break;
            case 2:
                if (showViewPageIndex == 1) {
                    res = context.getResources().getIdentifier("a" + (position + 41), "mipmap", getPackageName());
                } else if (showViewPageIndex == 2) {
                    res = context.getResources().getIdentifier("b" + (position + 41), "mipmap", getPackageName());
                } else {
                    res = context.getResources().getIdentifier("name" + (position + 40), "mipmap", getPackageName());
                }
                break;
            case 3:
                if (showViewPageIndex == 1) {
                    res = context.getResources().getIdentifier("a" + (position + 61), "mipmap", getPackageName());
                } else if (showViewPageIndex == 2) {
                    res = context.getResources().getIdentifier("b" + (position + 61), "mipmap", getPackageName());
                } else {
                    res = context.getResources().getIdentifier("name" + (position + 60), "mipmap", getPackageName());
                }
                break;
            case 4:
                if (showViewPageIndex == 1) {
                    res = context.getResources().getIdentifier("a" + (position + 81), "mipmap", getPackageName());
                } else if (showViewPageIndex == 2) {
                    res = context.getResources().getIdentifier("b" + (position + 81), "mipmap", getPackageName());
                } else {
                    res = context.getResources().getIdentifier("name" + (position + 80), "mipmap", getPackageName());
                }
                break;
            case 5:
                if (showViewPageIndex == 1) {
                    res = context.getResources().getIdentifier("a" + (position + 101), "mipmap", getPackageName());
                } else if (showViewPageIndex == 2) {
                    res = context.getResources().getIdentifier("b" + (position + 101), "mipmap", getPackageName());
                } else {
                    res = context.getResources().getIdentifier("name" + (position + 100), "mipmap", getPackageName());
                }
                break;
            case 6:
                if (showViewPageIndex == 1) {
                    // Category 6 starts at 111, only 10 above category 5. This matches the clamp
                    // to positions 0–9 that getCurrentPosition applies to categories above 4.
                    res = context.getResources().getIdentifier("a" + (position + 111), "mipmap", getPackageName());
                } else if (showViewPageIndex == 2) {
                    res = context.getResources().getIdentifier("b" + (position + 111), "mipmap", getPackageName());
                } else {
                    res = context.getResources().getIdentifier("name" + (position + 110), "mipmap", getPackageName());
                }
                break;
        }
        return res;
    }

    /**
     * Package used for the getIdentifier lookups; it must name the package that holds the mipmap
     * resources, or every lookup returns 0.
     */
    public static String getPackageName() {
        return "com.galmeto.children";
    }

    /**
     * 根据category和position来构建对应的音频文件名字符串
     *
     * @param category
     * @param position
     * @return
     */
    public static String getCategoryAudioName(int category, int position) {
        Log.i("TAG", "category==" + category + ",position==" + position);
        // The initial value equals the category 0 name, so a category outside 0–6 falls back to
        // category 0's numbering. The offsets match the a series in getCategoryImageRes: category
        // 3, position 4 gives a65_en.mp3.
        String audioName = "a" + (position + 1) + "_en.mp3";
        switch (category) {
            case 0:
                audioName = "a" + (position + 1) + "_en.mp3";
                break;
            case 1:
                audioName = "a" + (position + 21) + "_en.mp3";
                break;
            case 2:
                audioName = "a" + (position + 41) + "_en.mp3";
                break;
            case 3:
                audioName = "a" + (position + 61) + "_en.mp3";
                break;
            case 4:
                audioName = "a" + (position + 81) + "_en.mp3";
                break;
            case 5:
                audioName = "a" + (position + 101) + "_en.mp3";
                break;
            case 6:
                audioName = "a" + (position + 111) + "_en.mp3";
                break;
        }
        return audioName;
    }

    /**
     * 返回下一个或者上一个卡片的位置
     *
     * @param currentPosition
     * @param category
     * @param addOrSub
     * @return
     */
    public static int getCurrentPosition(int currentPosition, int category, int addOrSub) {
        // Moves by addOrSub and clamps to the category's range, 0–19 for categories 0–4 and 0–9
        // above that. For example, 18 + 3 in category 2 gives 21, clamped to 19; 9 + 1 in category
        // 5 is clamped to 9; 0 − 1 gives −1, clamped to 0. A negative category counts as at most 4
        // and gets the limit of 19.
        int newPosition = currentPosition + addOrSub;
        if (newPosition < 1) {
            newPosition = 0;
        } else if (newPosition > 19 && category <= 4) {
            newPosition = 19;
        } else if (newPosition > 9 && category > 4) {
            newPosition = 9;
        }
        return newPosition;

    }
}
