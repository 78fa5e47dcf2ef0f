/*
 * Shows the message centre as a page of its own, with a title bar and the same FragmentMessage
 * class that the messages tab uses. The fragment is added into a container in initView, and the
 * return button closes the page.
 */
package com.veldevan.imihome.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;
import com.veldevan.imihome.fragment.FragmentMessage;

/**
 * The message centre as a page of its own (the route "link://app/pages/toMessage" from the home
 * page's message button): it holds the same FragmentMessage that the messages tab shows.
 */
public class MessageActivity extends BaseImiActivity implements View.OnClickListener {

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public void initView() {
        ((TextView) findView(R.id.title_bar_title)).setText(R.string.main_bottom_bar_msg);
        // A fragment is added only when none is there, so after recreation, for example on
        // rotation, the restored fragment is kept and no second one is stacked.
        if (getSupportFragmentManager().findFragmentById(R.id.message_fragment_container) == null) {
            // commitNow adds the fragment at once, so it exists when initView returns.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.message_fragment_container, new FragmentMessage())
                    .commitNow();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void setListener() {
        findView(R.id.title_bar_return).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }
}
