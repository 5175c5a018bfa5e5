/*
 * A Dialog subclass plus a Builder that assembles a message dialog from the kk_custom_dialog
 * layout, with an optional title, up to two buttons and an optional checkbox. Builder setters only
 * record values. create() inflates the layout, applies those values, and wires click, cancel and
 * dismiss listeners that forward to the caller's listeners. The Builder keeps the dialog from its
 * latest create() in customDialog, which show(), isShowing(), dismiss() and
 * setCanceledOnTouchOutside operate on. The checkbox state is written back into the Builder, so
 * isChecked() reports the user's choice after the dialog closes.
 */
package com.galmeto.children.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.children.R;
import com.galmeto.children.util.Util;

public class CustomDialog extends Dialog {

    /**
     * Sizes in dp used by the three-argument constructor; the five-argument constructor scales
     * them by screen density.
     */
    private static int default_width = 160; // 默认宽度
    private static int default_height = 120;// 默认高度
    /**
     * An object that callers attach through setTag and read through getTag; the dialog itself
     * never uses it.
     */
    private Object tag;

    /**
     * Pixels per dp from the context's display metrics; at 2.0, one dp is two pixels.
     */
    private float getDensity(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return displayMetrics.density;

    }

    /**
     * Used by Builder.create(). Applies the Theme_KKDialog style and leaves the content to be set
     * later.
     */
    public CustomDialog(Context context) {
        super(context, R.style.Theme_KKDialog);
    }

    public CustomDialog(Context context, int theme) {
        super(context, R.style.Theme_KKDialog);
    }

    public CustomDialog(Context context, int layout, int style) {
        this(context, default_width, default_height, layout, style);
    }

    /**
     * Sets the layout first, then sizes and centers the window. width and height are in dp and
     * truncated after scaling: the defaults of 160 by 120 at density 1.5 become 240 by 180 px.
     */
    public CustomDialog(Context context, int width, int height, int layout, int style) {

        super(context, style);

        // set content
        setContentView(layout);

        // set window params
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // set width,height by density and gravity
        float density = getDensity(context);
        params.width = (int) (width * density);
        params.height = (int) (height * density);
        params.gravity = Gravity.CENTER;

        window.setAttributes(params);
    }

    /**
     * Outside touches never cancel this dialog: whatever the argument, false is passed to Dialog.
     * Builder.setCanceledOnTouchOutside reaches this override as well.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(false);
    }

    /**
     * This is the Builder class to help instantiate an CustomDialog easily.
     */
    public static class Builder {
        private Context context;
        private CharSequence message;
        private CharSequence title;
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * Defaults to true. create() applies it with setCancelable, which controls whether the
         * back key cancels the dialog.
         */
        private boolean cancelable = true;
        /**
         * Initial checkbox state. The checkbox listener in create() overwrites it as the user
         * toggles, so isChecked reads the live choice.
         */
        private boolean checked = false;
        /**
         * When false, create() hides the checkbox whatever checked or checkText hold.
         */
        private boolean checkMode = false;
        private DialogInterface.OnCancelListener onCancelListener;
        private DialogInterface.OnDismissListener onDismissListener;
        private DialogInterface.OnClickListener positiveButtonClickListener,
                negativeButtonClickListener;
        private String checkText;
        /**
         * Dialog from the most recent create(), and null until then. show, isShowing, dismiss and
         * setCanceledOnTouchOutside act on it.
         */
        private CustomDialog customDialog;
        private int titleGravity = 0;//0表示不设置，1表示居左2表示居右
        /**
         * Color resource ids, resolved with getColor in create(); they default to the sure and
         * cancel colors.
         */
        private int positiveButtonTextColor = R.color.kk_color_sure_fe7937;
        private int negativeButtonTextColor = R.color.kk_color_cancel_898181;
        /**
         * Styled message; when it is non-empty, create() shows it in place of message.
         */
        private SpannableStringBuilder builder;

        /**
         * context may be null: the id-based setters then skip their string lookups, but create()
         * calls methods on it and needs a real context.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set custom dialog title
         *
         * @param title
         * @return
         */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * Set custom dialog title
         *
         * @param titleId
         * @return
         */
        public Builder setTitle(int titleId) {
            // With a null context the title is left unchanged rather than failing.
            if (context != null) {
                this.title = context.getString(titleId);
            }
            return this;
        }

        /**
         * Set custom dialog button text Color
         *
         * @param positiveButtonTextColor
         */
        public void setPositiveButtonTextColor(int positiveButtonTextColor) {
            this.positiveButtonTextColor = positiveButtonTextColor;
        }

        /**
         * Set custom dialog button text Color
         *
         * @param negativeButtonTextColor
         */
        public void setNegativeButtonTextColor(int negativeButtonTextColor) {
            this.negativeButtonTextColor = negativeButtonTextColor;
        }

        /**
         * Set custom dialog message
         *
         * @param message
         * @return
         */
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Set custom dialog message
         *
         * @param messageId
         * @return
         */
        public Builder setMessage(int messageId) {
            if (context != null) {
                message = context.getString(messageId);
            }
            return this;
        }

        /**
         * Set custom dialog message
         *
         * @param message
         * @return
         */
        public Builder setBuilder(SpannableStringBuilder message) {
            this.builder = message;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonText
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         * @param positiveButtonTextId
         * @return
         */
        public Builder setPositiveButton(int positiveButtonTextId,
                                         DialogInterface.OnClickListener listener) {

            // An id of 0 or below, or a null context, leaves the text unchanged, but the listener
            // is still replaced. With no text, create() hides the button.
            if (context != null && positiveButtonTextId > 0) {
                this.positiveButtonText = context
                        .getString(positiveButtonTextId);
            }
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         * @param negativeButtonText
         * @return
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         * @param negativeButtonTextId
         * @return
         */
        public Builder setNegativeButton(int negativeButtonTextId,
                                         DialogInterface.OnClickListener listener) {
            // Same rule as the positive overload: the text needs a positive id and a context, and
            // the listener is always replaced.
            if (context != null && negativeButtonTextId > 0) {
                this.negativeButtonText = context
                        .getString(negativeButtonTextId);
            }
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * set custom dialog cancelable
         *
         * @return
         */
        public Builder setCancelable(Boolean cancelable) {
            // A null Boolean throws NullPointerException when it is unboxed into the primitive
            // field, and setChecked and setCheckMode behave the same way.
            this.cancelable = cancelable;
            return this;
        }

        public Builder setChecked(Boolean checked) {
            this.checked = checked;
            return this;
        }

        public boolean isChecked() {

            return this.checked;
        }

        /**
         * checkBox turns the checkbox on; checkText replaces the layout's label only when it is
         * non-empty.
         */
        public Builder setCheckMode(Boolean checkBox, String checkText) {
            checkMode = checkBox;
            this.checkText = checkText;
            return this;
        }

        /**
         * set custom dialog on cancel listener
         *
         * @return
         */
        public Builder setOnCancelListener(
                DialogInterface.OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        /**
         * set custom dialog on dismiss listener
         *
         * @return
         */
        public Builder setOnDismissListener(
                DialogInterface.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        /**
         * show dialog
         *
         * @return
         */
        public CustomDialog show() {
            // Builds the dialog on the first call and re-shows the same dialog afterwards, so
            // setters called after that first build take effect only after another create().
            if (customDialog != null) {
                customDialog.show();
            } else {
                create();
                customDialog.show();
            }
            return customDialog;
        }

        /**
         * dialog isShowing
         *
         * @return
         */
        public boolean isShowing() {
            return customDialog != null && customDialog.isShowing();
        }

        /**
         * dialog setCanceledOnTouchOutside
         */
        public void setCanceledOnTouchOutside(boolean cancel) {
            // Does nothing before create(). Afterwards it reaches CustomDialog's override, which
            // always passes false.
            if (customDialog != null) {
                customDialog.setCanceledOnTouchOutside(cancel);
            }
        }

        /**
         * dialog dismiss
         */
        public void dismiss() {
            if (customDialog != null) {
                customDialog.dismiss();
            }
        }

        /**
         * set title text starting point
         *
         * @param gravity
         */
        public void setTitleGravity(int gravity) {
            this.titleGravity = gravity;
        }

        /**
         * Create the custom dialog
         *
         * @return
         */
        public CustomDialog create() {
            // Each call builds a fresh dialog and replaces customDialog, so show() and the other
            // Builder methods act on the newest one.
            customDialog = new CustomDialog(context);
            View dialogView = LayoutInflater.from(context).inflate(
                    R.layout.kk_custom_dialog, null);
            dialogView.setFocusable(true);

            TextView titleTextView = (TextView) dialogView
                    .findViewById(R.id.title);
            final TextView messageTextView = (TextView) dialogView
                    .findViewById(R.id.text);
            Button positiveButton = (Button) dialogView
                    .findViewById(R.id.positive_button);
            Button negativeButton = (Button) dialogView
                    .findViewById(R.id.negative_button);
            final CheckBox checkBox = (CheckBox) dialogView
                    .findViewById(R.id.checkbox);
            View lineBtnLayout = dialogView
                    .findViewById(R.id.line_button_layout);

            if (checkMode) {
                checkBox.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(this.checkText)) {
                    checkBox.setText(this.checkText);
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }

            // Set before the listener is attached, so the initial state is not reported back as a
            // change.
            checkBox.setChecked(checked);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Writes back into the Builder, so isChecked() reflects the user's choice even
                    // after the dialog is dismissed.
                    checked = isChecked;
                }
            });

            // TextUtils.isEmpty treats null and "" alike, so Util's setTitle(null) hides the title
            // view.
            if (TextUtils.isEmpty(title)) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setText(title);
            }

            // A value of 1 aligns the title left with 11 dp of left padding, and 2 aligns it right
            // with 11 dp of right padding. Any other nonzero value changes nothing but still
            // invalidates the view.
            if (this.titleGravity != 0) {
                if (this.titleGravity == 1) {
                    titleTextView.setGravity(Gravity.LEFT
                            | Gravity.CENTER_VERTICAL);
                    titleTextView.setPadding(Util.dip2px(context, 11), 0, 0, 0);
                } else if (this.titleGravity == 2) {
                    titleTextView.setGravity(Gravity.RIGHT
                            | Gravity.CENTER_VERTICAL);
                    titleTextView.setPadding(0, 0,
                            Util.dip2px(context, 11), 0);
                }
                titleTextView.invalidate();
            }

            // When both are set, the styled builder wins over the plain message.
            if (!TextUtils.isEmpty(message) || !TextUtils.isEmpty(builder)) {
                if (!TextUtils.isEmpty(builder)) {
                    messageTextView.setText(builder);
                } else {
                    messageTextView.setText(message);
                }
                // Posted to run after layout, because getLineCount() returns 0 until the TextView
                // has been laid out, and the centering below depends on it.
                messageTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a title the message gets its own margins of 15 dp at the sides,
                        // 25 dp on top and 13 dp below; at density 2 that is 30, 50 and 26 px.
                        if (TextUtils.isEmpty(title)) {
                            int topMargin = Util.dip2px(context, 25);
                            int bottomMargin = Util.dip2px(context, 13);
                            int sideMargin = Util.dip2px(context, 15);
                            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            mLayoutParams.setMargins(sideMargin, topMargin,
                                    sideMargin, bottomMargin);
                            messageTextView.setLayoutParams(mLayoutParams);
                            // With no checkbox below, the bottom margin grows to match the top,
                            // and a one-line message is centered as a whole within its parent.
                            if (checkBox.getVisibility() == View.GONE) {
                                mLayoutParams.setMargins(sideMargin, topMargin,
                                        sideMargin, topMargin);

                                if (messageTextView.getLineCount() == 1) {
                                    mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                                }
                                messageTextView.setLayoutParams(mLayoutParams);
                            }
                        } else if (messageTextView.getLineCount() == 1
                                && checkBox.getVisibility() == View.GONE) {
                            // With a title, a one-line message with no checkbox is centered
                            // through the text's own gravity instead of its layout params.
                            messageTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                        }
                    }
                });
            }
            // Hidden when there is no positive text. The negative-button check below also sets
            // lineBtnLayout and runs later, so its outcome is the one that stands.
            if (TextUtils.isEmpty(positiveButtonText)) {
                positiveButton.setVisibility(View.GONE);
                lineBtnLayout.setVisibility(View.GONE);
            } else {
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveButtonText);
                lineBtnLayout.setVisibility(View.VISIBLE);
            }
            positiveButton.setTextColor(context.getResources().getColor(
                    positiveButtonTextColor));

            if (TextUtils.isEmpty(negativeButtonText)) {
                negativeButton.setVisibility(View.GONE);
                lineBtnLayout.setVisibility(View.GONE);
            } else {
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeButtonText);
                lineBtnLayout.setVisibility(View.VISIBLE);
            }
            negativeButton.setTextColor(context.getResources().getColor(
                    negativeButtonTextColor));
            positiveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The caller's listener runs first, then the dialog is always dismissed, so
                    // listeners need not dismiss it themselves. The dialog passed to them is the
                    // Builder's current customDialog.
                    if (positiveButtonClickListener != null) {
                        positiveButtonClickListener.onClick(customDialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                    customDialog.dismiss();
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (negativeButtonClickListener != null) {
                        negativeButtonClickListener.onClick(customDialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                    customDialog.dismiss();
                }
            });

            // Forwards cancellation, such as the back key when cancelable is true, to the caller's
            // listener before dismissing.
            customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    if (onCancelListener != null) {
                        onCancelListener.onCancel(customDialog);
                    }
                    customDialog.dismiss();
                }
            });

            // Runs on every dismissal path, including both button handlers and cancellation, and
            // hands the caller customDialog rather than the raw argument.
            customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss(customDialog);
                    }
                }
            });

            customDialog.setCancelable(cancelable);
            // Replaces any earlier content, so the inflated view becomes the dialog's whole body.
            customDialog.setContentView(dialogView);
            return customDialog;
        }

    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
