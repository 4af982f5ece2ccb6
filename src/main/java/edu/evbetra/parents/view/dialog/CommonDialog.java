/*
 * Builds an alert-style dialog from a layout with a title, a message and confirm and cancel
 * buttons. Builder2 collects texts, listeners and an optional layout through chained setters.
 * create then inflates the layout, hides the title or message when its text is empty and wires
 * both buttons. A button with a listener passes the dialog and the matching DialogInterface button
 * constant to it and leaves dismissing to that listener; a button without one just dismisses.
 */
package edu.evbetra.parents.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import edu.evbetra.R;
import edu.evbetra.main.MainConstants;

/**
 * 常用弹出框
 * <p/>
 */
public class CommonDialog extends Dialog {
    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder2 {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private int layoutResId;
        /**
         * 对话框是否可以取消，默认不可以取消
         */
        private boolean cancelable;
        private OnClickListener positiveListener;
        private String negativeText;
        private OnClickListener negativeListener;

        public Builder2(Context context) {
            this.context = context;
            // Default layout. setLayout can replace it, but create uses the title, message,
            // confirm_btn and cancel_btn views without null checks, so a replacement layout must
            // contain all four.
            this.layoutResId = R.layout.yjyx_dialog;
        }

        public Builder2 setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder2 setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder2 setPositiveButton(int positiveText,
                                          OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Each call inflates a new view and builds a new dialog from the builder's current values,
         * so one builder can produce several dialogs.
         */
        public CommonDialog create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            // instantiate the dialophg with the custom Theme
            View layout = inflater.inflate(layoutResId, null);
            final CommonDialog dialog = new CommonDialog(context,
                    R.style.dialog_style);
            // Builder2 has no setter for cancelable, so it stays false and the back key and
            // outside touches do not cancel the dialog.
            dialog.setCancelable(cancelable);
            // The content is as wide as the screen width stored in MainConstants minus 200 pixels,
            // with a height that wraps the content.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(
                    MainConstants.screenWidth - 200, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView mTitleTextView = (TextView) layout.findViewById(R.id.title);
            if (!TextUtils.isEmpty(title)) {
                mTitleTextView.setText(title);
            } else {
                mTitleTextView.setVisibility(View.GONE);
            }
            TextView mMessageTextView = (TextView) layout.findViewById(R.id.message);
            if (!TextUtils.isEmpty(message)) {
                mMessageTextView.setText(message);
            } else {
                mMessageTextView.setVisibility(View.GONE);
            }

            Button confirmBtn = (Button) layout.findViewById(R.id.confirm_btn);
            // Without a positive text, the button keeps the label defined in the layout.
            if (!TextUtils.isEmpty(positiveText))
                confirmBtn.setText(positiveText);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A listener supplied here must dismiss the dialog itself if the dialog should
                    // close.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // set the cancel button
            Button cancelBtn = ((Button) layout.findViewById(R.id.cancel_btn));
            // As with the confirm button, an empty negative text leaves the layout's own label.
            if (!TextUtils.isEmpty(negativeText))
                cancelBtn.setText(negativeText);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }

                }
            });

            return dialog;
        }

        public Builder2 setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder2 setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder2 setLayout(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder2 setNegativeButton(int btnText,
                                          OnClickListener listener) {
            this.negativeText = (String) context.getText(btnText);
            this.negativeListener = listener;
            return this;
        }

    }
}
