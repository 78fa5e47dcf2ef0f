/*
 * Stand-in for the smart-home UI library's MLAlertDialog (not served): an AppCompat alert dialog
 * with a builder for title, message, buttons, a custom view and a text input (optionally
 * refusing emoji, optionally with a length limit and a warning line).
 */
package com.xiaomi.smarthome.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MLAlertDialog extends AlertDialog {

    protected MLAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private View mView;
        private CharSequence[] mChoiceItems;
        private int mCheckedItem;
        private DialogInterface.OnClickListener mChoiceListener;
        private boolean mEmojiCheckOpen = true;
        private EditText mInputView;
        private EditText mWarnInputView;
        private TextView mWarnView;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int resId) {
            mTitle = mContext.getText(resId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int resId) {
            mMessage = mContext.getText(resId);
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            mPositiveText = mContext.getText(resId);
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            mNegativeText = mContext.getText(resId);
            mNegativeListener = listener;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /** A list of choices, one ticked; a tap ticks it and tells the listener its index. */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            mChoiceItems = items;
            mCheckedItem = checkedItem;
            mChoiceListener = listener;
            return this;
        }

        /** Whether the input refuses emoji (on by default). */
        public Builder setEmojiCheckOpen(boolean open) {
            mEmojiCheckOpen = open;
            return this;
        }

        /** A text input holding the text, all of it selected when selectAll. */
        public Builder setInputView(String text, boolean selectAll) {
            if (mInputView == null) {
                mInputView = new EditText(mContext);
                mInputView.setSingleLine(true);
            }
            fill(mInputView, text, selectAll, 0);
            return this;
        }

        public EditText getInputView() {
            return mInputView;
        }

        /**
         * A text input with a warning line under it; maxLength above 0 limits the text, and the
         * watcher follows the typing.
         */
        public Builder setInputViewWithWarn(String text, boolean selectAll, int maxLength, TextWatcher watcher) {
            if (mWarnInputView == null) {
                mWarnInputView = new EditText(mContext);
                mWarnInputView.setSingleLine(true);
                mWarnView = new TextView(mContext);
                mWarnView.setTextColor(Color.RED);
                mWarnView.setVisibility(View.GONE);
            }
            fill(mWarnInputView, text, selectAll, maxLength);
            if (watcher != null) {
                mWarnInputView.addTextChangedListener(watcher);
            }
            return this;
        }

        public EditText getInputWithWarnViewInputView() {
            return mWarnInputView;
        }

        private void fill(EditText input, String text, boolean selectAll, int maxLength) {
            List<InputFilter> filters = new ArrayList<>();
            if (maxLength > 0) {
                filters.add(new InputFilter.LengthFilter(maxLength));
            }
            if (!mEmojiCheckOpen) {
                input.setFilters(filters.toArray(new InputFilter[0]));
            } else {
                filters.add(new EmojiFilter());
                input.setFilters(filters.toArray(new InputFilter[0]));
            }
            input.setText(text);
            if (text != null) {
                if (selectAll) {
                    input.selectAll();
                } else {
                    input.setSelection(input.getText().length());
                }
            }
        }

        public MLAlertDialog create() {
            MLAlertDialog dialog = new MLAlertDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            View content = mView;
            if (content == null && (mInputView != null || mWarnInputView != null)) {
                LinearLayout box = new LinearLayout(mContext);
                box.setOrientation(LinearLayout.VERTICAL);
                int pad = (int) (20 * mContext.getResources().getDisplayMetrics().density);
                box.setPadding(pad, pad / 2, pad, 0);
                if (mInputView != null) {
                    box.addView(mInputView);
                }
                if (mWarnInputView != null) {
                    box.addView(mWarnInputView);
                    box.addView(mWarnView);
                }
                content = box;
            }
            if (content != null) {
                dialog.setView(content);
            }
            if (mChoiceItems != null && content == null) {
                dialog.setView(choiceList(dialog));
            }
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            return dialog;
        }

        private View choiceList(final MLAlertDialog dialog) {
            android.widget.ListView list = new android.widget.ListView(mContext);
            list.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new android.widget.ArrayAdapter<>(mContext,
                    android.R.layout.simple_list_item_single_choice, mChoiceItems));
            list.setItemChecked(mCheckedItem, true);
            list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                    if (mChoiceListener != null) {
                        mChoiceListener.onClick(dialog, position);
                    }
                }
            });
            return list;
        }

        public MLAlertDialog show() {
            MLAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }

    /** Drops emoji and other characters outside the basic plane from typed text. */
    static class EmojiFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                boolean emoji = Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF);
                if (emoji) {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.append(c);
                }
            }
            return kept;
        }
    }
}
