/*
 * Shows a name and a last-seen text in two child text views found after XML inflation, with
 * setters to fill either or both and accessors for styling the views directly.
 */
package com.veldevan.imihomemodulebase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevan.imihomemodulebase.R;

public class HeaderView extends LinearLayout {
    TextView nameView;
    TextView lastSeenView;

    public HeaderView(Context context) {
        super(context);

    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views are looked up only here, so the bind and size methods work only on a
        // view inflated from a layout that holds both ids; otherwise these fields stay null.
        nameView = (TextView) findViewById(R.id.name);
        lastSeenView = (TextView) findViewById(R.id.last_seen);
    }

    public void bindTo(String name, String lastSeen) {
        nameView.setText(name);
        lastSeenView.setText(lastSeen);
    }

    public void setTextSize(float textSize) {
        // Applies only to the name view and reads the value as raw pixels, so 42f means 42 pixels
        // whatever the screen density; sp or dp sizes must be converted by the caller.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public void bindToName(String name) {
        nameView.setText(name);
    }

    public void bindToSeen(String lastSeen) {
        lastSeenView.setText(lastSeen);
    }

    public TextView getLastSeenView() {
        return lastSeenView;
    }

    public TextView getNameView() {
        return nameView;
    }
}
