/*
 * Shows six server-region rows and lets the user switch the app's region after confirming in a
 * dialog. initView sets the title, keeps the return button and builds the rows through
 * initSelectCheckBox, which tags the row for the device's country as recommended and marks the
 * app's current region. A tap on a row goes through onClick to changeServiceCodeDialog with the
 * row's index. On confirm, setSelectType marks that row and stores its ServerLocale, which is then
 * written as the app country before the screen closes. The row index, ServerLocale.valueOf and
 * ServerLocale.value() all have to follow the array order built in initSelectCheckBox.
 */
package com.veldevan.imihome.activity.server;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;
import com.veldevan.imihome.pub.ServiceUIUtils;
import com.veldevan.independent.http.server.ServerLocale;
import com.veldevan.independent.iot.api.req.ServerUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.third_base.model.ILIotCountry;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ServeCodeChooseActivity extends BaseImiActivity implements View.OnClickListener {

    public static final String INTENT_KEY_SERVER_CODE = "intent_key_server_code";

    private View mReturn;
    /**
     * Rows in the fixed order CN, SG, US, DE, RU, IN. The index in this array is the one handed to
     * ServerLocale.valueOf and read back through ServerLocale.value().
     */
    private SettingsItemView[] mItemCheckBox;
    /**
     * A list view over mItemCheckBox, so onClick can find a tapped row's index with contains and
     * indexOf.
     */
    private List<SettingsItemView> settingsItemViews;
    /**
     * Set by setSelectType and read straight after in the confirm handler to name the app country.
     */
    private ServerLocale mServerLocale;

    private void changeServiceCodeDialog(final int position) {
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.server_change_server_title));
        // Any device in the list picks the warning text for accounts that have devices; an empty
        // list picks the other message.
        if (IndependentHelper.getCommDeviceManager().getDevList().size() > 0) {
            builder.setMessage(getResources()
                    .getString(R.string.server_change_server_message_login_has_devices));
        } else {
            builder.setMessage(getResources()
                    .getString(R.string.server_change_server_message_login_no_devices));
        }
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        // The selection is applied before finish() so the new locale and arrow state are set while
        // the activity is still alive; the chosen region is then set as the app's country.
        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
            dialog.dismiss();
            setSelectType(ServerLocale.valueOf(position));
            ImiSDKManager.getInstance().setAppCountry(mServerLocale.name());
            finish();
        });
        builder.show();
    }

    public static Intent createIntent(Context context){
        return new Intent(context,ServeCodeChooseActivity.class);
    }

    private void initSelectCheckBox() {

        SettingsItemView itemCN = findView(R.id.item_domain_cn);
        SettingsItemView itemSG = findViewById(R.id.item_domain_sg);
        SettingsItemView itemUS = findViewById(R.id.item_domain__us);
        SettingsItemView itemDE = findViewById(R.id.item_domain_de);
        SettingsItemView itemRU = findViewById(R.id.item_domain_ru);
        SettingsItemView domain_in_true = findViewById(R.id.item_domain_in_true);

        String country = ServerUtils.getCountry();
        String serverCode = ServiceUIUtils.getServiceCodeLocale(activity(), country);
        String inter_recommend = getResources().getString(R.string.inter_recommend);

        // The device's country picks the row that gets the recommended suffix, compared without
        // regard to case; Locale.CHINA.getCountry() is "CN". A country other than these six adds
        // no suffix to any row.
        if (country.equalsIgnoreCase(Locale.CHINA.getCountry())) {
             itemCN.setTitle(serverCode + inter_recommend);
        } else if (country.equalsIgnoreCase("RU")) {
             itemRU.setTitle(serverCode + inter_recommend);
        }else if (country.equalsIgnoreCase("SG")) {
             itemSG.setTitle(serverCode + inter_recommend);
        }else if (country.equalsIgnoreCase("IN")) {
             domain_in_true.setTitle(serverCode + inter_recommend);
        }else if (country.equalsIgnoreCase("US")) {
             itemUS.setTitle(serverCode + inter_recommend);
        }else if (country.equalsIgnoreCase("DE")) {
             itemDE.setTitle(serverCode + inter_recommend);
        }




        // The order here defines the index used everywhere else: for example, tapping itemDE gives
        // index 3 in onClick, which becomes ServerLocale.valueOf(3) in the dialog.
        mItemCheckBox =
                new SettingsItemView[]{itemCN, itemSG, itemUS, itemDE, itemRU, domain_in_true};
        settingsItemViews = Arrays.asList(mItemCheckBox);

        // The row of the app's current region is marked; no region, or one not listed here, marks
        // no row.
        ILIotCountry appCountry = ImiSDKManager.getInstance().getAppCountry();
        for (int i = 0; i < mItemCheckBox.length; i++) {
            SettingsItemView settingsItemView = mItemCheckBox[i];
            // Each row's clicks go to onClick here; the return button gets its listener in
            // setListener.
            settingsItemView.setOnClickListener(this);
            settingsItemView.seClickImageResource(R.drawable.icon_select_blue);
            // For example, if ServerLocale.valueOf(4).name() equals the app country's domain
            // abbreviation, only itemRU is marked.
            settingsItemView.setArrowSelect(appCountry != null
                    && ServerLocale.valueOf(i).name().equals(appCountry.getDomainAbbreviation()));
        }
    }

    /**
     * Clears the mark on every row, then marks only the row at serverType.value(), so exactly one
     * row shows the check afterwards; value() must lie within 0 to 5.
     */
    private void setSelectType(ServerLocale serverType) {
        mServerLocale = serverType;
        for (int i = 0; i < mItemCheckBox.length; i++) {
            SettingsItemView settingsItemView = mItemCheckBox[i];
            settingsItemView.setArrowSelect(false);
        }
        mItemCheckBox[serverType.value()].setArrowSelect(true);
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_server_code_choose;
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter: the screen's work is done in the activity itself.
        return null;
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        TextView textView = findView(R.id.title_bar_title);
        textView.setText(R.string.server_code_title);
        mReturn = findView(R.id.title_bar_return);
        initSelectCheckBox();
    }

    @Override
    public void onClick(View v) {
        // The return button closes the screen without changing the region.
        if (v.getId() == R.id.title_bar_return) {
            finish();
        } else if (settingsItemViews.contains(v)) {
            int i = settingsItemViews.indexOf(v);
            changeServiceCodeDialog(i);
        }
    }

    @Override
    public void setListener() {
        // mReturn is assigned in initView, so this needs initView to have run first.
        mReturn.setOnClickListener(this);

    }
}
