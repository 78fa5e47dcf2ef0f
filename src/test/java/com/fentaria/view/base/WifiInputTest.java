/*
 * Connects a NextStepButtonWatcher to the SSID and password boxes, then backs the SSID box's
 * history with PasswordHelp storage through an IHistoryDataSource. Saving history writes through
 * putDataSource, typing an SSID calls getDataSource, and clicking a history row fills the SSID
 * field.
 */
package com.fentaria.view.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.Button;
import android.widget.ListView;

import com.fentaria.view.NextStepButtonWatcher;
import com.veldevan.comm.util.PasswordHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi step of binding: the next button waits for both inputs, a saved network's password
 * comes back from the remembered list, and picking a remembered network fills its name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiInputTest {

    @Test
    public void nextWaitsForNetworkAndPasswordThenHistoryRemembersThem() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final MessageInputBoxWithHistory ssidBox = new MessageInputBoxWithHistory(activity, null);
        PasswordInputBox passwordBox = new PasswordInputBox(activity, null);
        Button next = new Button(activity);

        NextStepButtonWatcher watcher = new NextStepButtonWatcher();
        watcher.setNextStepButton(next);
        // The watcher is given the edit texts it checks but listens on the clearable wrappers, and
        // both are set up before any typing.
        watcher.addEditTexts(ssidBox.getEditText(), passwordBox.getEditText());
        ssidBox.getInputBoxWithClear().addTextChangedListener(watcher);
        passwordBox.getInputBoxWithClear().addTextChangedListener(watcher);
        // Both fields are empty, so the button starts disabled.
        assertFalse(next.isEnabled());
        ssidBox.getEditText().setText("Home");
        // One filled field alone is not enough.
        assertFalse(next.isEnabled());
        passwordBox.getEditText().setText("secret1");
        assertTrue(next.isEnabled());

        final List<String> asked = new ArrayList<>();
        ssidBox.setHistoryDataSource(new MessageInputBoxWithHistory.IHistoryDataSource() {
            @Override
            public MessageInputBoxWithHistory.KeyValueBean getDataSource(String ssid) {
                asked.add(ssid);
                String[] kept = PasswordHelp.readPassword(activity, ssid);
                // An empty first element means nothing is saved under this SSID, and null then
                // reports no history entry.
                if (kept[0].isEmpty()) {
                    return null;
                }
                MessageInputBoxWithHistory.KeyValueBean bean = new MessageInputBoxWithHistory.KeyValueBean();
                bean.setKey(kept[0]);
                bean.setValue(kept[1]);
                return bean;
            }

            @Override
            public void putDataSource(String ssid, String password) {
                PasswordHelp.savePassword(activity, ssid, password, ssid, true);
            }
        });
        MessageInputBoxWithHistory.KeyValueBean home = new MessageInputBoxWithHistory.KeyValueBean();
        home.setKey("Home");
        home.setValue("secret1");
        // Goes through putDataSource, which the next assertion confirms by reading PasswordHelp
        // directly.
        ssidBox.saveInputHistory(home);
        assertEquals("secret1", PasswordHelp.readPassword(activity, "Home")[1]);

        // Typing a new SSID triggers a lookup but does not add it to the history.
        ssidBox.getEditText().setText("Office");
        assertEquals("Office", asked.get(asked.size() - 1));
        // The history still holds only Home.
        assertEquals(1, ssidBox.getInputHistory().size());

        ListView list = new ListView(activity);
        ssidBox.setHistoryView(list);
        // Clicking row 0 puts that entry's key into the SSID field.
        list.performItemClick(null, 0, 0);
        assertEquals("Home", ssidBox.getEditText().getText().toString());
        assertEquals("secret1", ssidBox.getInputHistory().get(0).getValue());
    }
}
