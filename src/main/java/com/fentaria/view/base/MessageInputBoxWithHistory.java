/*
 * Input box that remembers entries as key-value pairs in an in-memory list, shown newest first in
 * an optional ListView. A history button added to the inner box toggles that list, and tapping a
 * row fills the input with its key and hides the list. On each text change, and when the data
 * source is set, the current text is looked up. If it is non-empty and not already listed, the
 * data source is asked and a found entry goes to the front. saveInputHistory puts an entry first
 * and also writes it to the data source.
 */
package com.fentaria.view.base;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An input that remembers what was entered with it (such as Wi-Fi names with their passwords).
 * The history button opens the history list; picking an entry puts its key in the input. Saved
 * entries are handed to the history data source, which is also asked for the entry of a text
 * typed that the history does not hold yet.
 */
public class MessageInputBoxWithHistory extends AbsInputBoxWrapper {

    /** One remembered entry: the text entered (key) and what goes with it (value). */
    public static class KeyValueBean {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // ArrayAdapter with simple_list_item_1 shows each row through toString, so rows show
            // only the key.
            return key;
        }
    }

    /** Where the remembered entries are kept. */
    public interface IHistoryDataSource {
        KeyValueBean getDataSource(String key);

        void putDataSource(String key, String value);
    }

    private final TextView mHistoryButton;
    /**
     * Kept newest first with unique keys by remember. The adapter is built on this same list
     * object, so changes here show once notifyDataSetChanged runs.
     */
    private final List<KeyValueBean> mHistory = new ArrayList<>();
    private IHistoryDataSource mDataSource;
    private ListView mHistoryView;
    private ArrayAdapter<KeyValueBean> mHistoryAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public MessageInputBoxWithHistory(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHistoryButton = new TextView(context);
        mHistoryButton.setText("\u25BE");
        mHistoryButton.setTextColor(Color.parseColor("#999999"));
        mHistoryButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mHistoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHistoryView != null) {
                    mHistoryView.setVisibility(mHistoryView.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
            }
        });
        // Added after the base constructor has placed the inner box, so the button sits after the
        // clear button in the same row.
        inputBoxWithClear.addView(mHistoryButton);
        getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every keystroke, so the data source is asked about each new prefix the
                // list doesn't hold. For example, typing "ab" asks for "a" and then "ab".
                loadFromDataSource(s.toString());
            }
        });
    }

    @Override
    public int getLayoutId(Context context) {
        // 0 means no layout, so the base creates a plain inner box.
        return 0;
    }

    public View getHistoryButton() {
        return mHistoryButton;
    }

    public List<KeyValueBean> getInputHistory() {
        // Returns the live list, not a copy, which is the same list the adapter reads.
        return mHistory;
    }

    public void setHistoryDataSource(IHistoryDataSource dataSource) {
        mDataSource = dataSource;
        // Looks up whatever is already typed, so a pre-filled input gets its entry.
        loadFromDataSource(getEditText().getText().toString());
    }

    private void loadFromDataSource(String key) {
        if (mDataSource == null || TextUtils.isEmpty(key)) {
            return;
        }
        // Once a key is in the list, the data source is not asked about it again.
        for (KeyValueBean known : mHistory) {
            if (TextUtils.equals(known.getKey(), key)) {
                return;
            }
        }
        KeyValueBean bean = mDataSource.getDataSource(key);
        if (bean != null) {
            // The key is known to be absent here, so remember only inserts at index 0.
            remember(bean);
        }
    }

    /** Puts the entry first in the history (in place of one with the same key) and keeps it. */
    public void saveInputHistory(KeyValueBean bean) {
        remember(bean);
        if (mDataSource != null) {
            mDataSource.putDataSource(bean.getKey(), bean.getValue());
        }
    }

    private void remember(KeyValueBean bean) {
        // Walking backwards keeps the indices valid while removing. Saving "a" into [b, a, c]
        // removes index 1, then inserts at 0, giving [a, b, c].
        for (int i = mHistory.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(mHistory.get(i).getKey(), bean.getKey())) {
                mHistory.remove(i);
            }
        }
        mHistory.add(0, bean);
        // The adapter is null until setHistoryView is called, but the list is kept up to date
        // either way.
        if (mHistoryAdapter != null) {
            mHistoryAdapter.notifyDataSetChanged();
        }
    }

    /** The list that shows the history, hidden until the history button is tapped. */
    public void setHistoryView(ListView historyView) {
        mHistoryView = historyView;
        // The adapter wraps mHistory itself, so entries remembered before this call show at once.
        mHistoryAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, mHistory);
        historyView.setAdapter(mHistoryAdapter);
        historyView.setVisibility(GONE);
        historyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setText triggers the text watcher, but this key is already listed, so no data
                // source lookup follows.
                getEditText().setText(mHistory.get(position).getKey());
                mHistoryView.setVisibility(GONE);
                if (mOnItemClickListener != null) {
                    // The caller's listener runs after the input is filled and the list is hidden.
                    mOnItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
