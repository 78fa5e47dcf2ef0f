/*
 * Base fragment for the login pages that finds a "next" button in the layout, sets its label from
 * the subclass and sends its clicks to doNext. Both initView and onResume reset loginType to
 * Email, and onResume then calls the updateLoginHint hook, so subclasses always see Email when
 * that hook runs. A single progress dialog is shared through mXQProgressDialog, and both showing
 * and cancelling it are posted to the UI thread so network callbacks can call them. Subclasses
 * must supply getNextButtonText and may override doNext and updateLoginHint.
 */
package com.veldevan.iot.aep.oa.page.mainlogin.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.veldevan.base.BaseImiFragment;
import com.veldevan.comm.util.CPResourceUtil;
import com.veldevan.common.iot.protocol.IUserManager;
import com.veldevan.iot.login.R;
import com.fentaria.view.ImiNextStepButtonWatcher;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.util.Objects;

public abstract class IMIAccountFragmentTemplate extends BaseImiFragment implements View.OnClickListener {

    private Button mNextBtn;
    /**
     * At most one dialog is held at a time, because showing a new one cancels and drops the old
     * one first.
     */
    private XQProgressDialog mXQProgressDialog;
    protected IUserManager.LoginType loginType;
    private ImiNextStepButtonWatcher mNextStepButtonWatcher = new ImiNextStepButtonWatcher();

    /**
     * The keyboard is hidden only when the input method is active and some view has focus with a
     * window token, so calling this with nothing focused does nothing.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && activity().getCurrentFocus() != null) {
            if (Objects.requireNonNull(
                    activity().getCurrentFocus()).getWindowToken() != null) {
                imm.hideSoftInputFromWindow(Objects.requireNonNull(activity().getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The null check and the reset to null make repeated cancels harmless, for example when both a
     * failure callback and a later step cancel.
     */
    protected void cancelXqProgressDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mXQProgressDialog != null) {
                    mXQProgressDialog.cancel();
                    mXQProgressDialog = null;
                }
            }
        });
    }

    /**
     * Resolves the id from its resource name at runtime and passes the number to the int-id lookup
     * in the superclass.
     */
    public <T extends View> T findView(String idName) {
        return super.findView(CPResourceUtil.getId(activity(), idName));
    }

    public ImiNextStepButtonWatcher getNextStepButtonWatcher() {
        return mNextStepButtonWatcher;
    }

    @Override
    public void initView() {
        loginType = IUserManager.LoginType.Email;
        mNextBtn = (Button) findView(R.id.next);
        mNextBtn.setOnClickListener(this);
        // The label comes from the abstract getNextButtonText, so a subclass has to be able to
        // read its resources by this point.
        mNextBtn.setText(getNextButtonText());
        if (mNextBtn != null) {
            // The watcher gets the button here so that later text registrations by subclasses can
            // drive it.
            getNextStepButtonWatcher().setNextStepButton(mNextBtn);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v == mNextBtn) {
            doNext(mNextBtn);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // loginType is reset on every resume, before updateLoginHint runs.
        loginType = IUserManager.LoginType.Email;
        updateLoginHint();
    }

    /**
     * Replaces any dialog that is already shown, then shows a non-cancelable one, so each call
     * needs a matching cancelXqProgressDialog or the dialog stays up.
     */
    protected void showXqProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mXQProgressDialog != null) {
                    mXQProgressDialog.cancel();
                    mXQProgressDialog = null;
                }
                mXQProgressDialog = new XQProgressDialog(activity());
                mXQProgressDialog.setMessage(getResources()
                        .getString(R.string.wait_text));
                mXQProgressDialog.setCancelable(false);
                mXQProgressDialog.show();
            }
        });
    }

    /**
     * Hook that runs on every resume, with an empty default.
     */
    protected void updateLoginHint() {

    }

    protected abstract String getNextButtonText();

    /**
     * The default does nothing, and subclasses put their submit action here.
     */
    public void doNext(Button mNextBtn) {

    }
}
