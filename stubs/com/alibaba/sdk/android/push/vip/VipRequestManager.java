// Stand-in for the Alibaba cloud push SDK's account/alias/tag service. There is no push server:
// the device's binding (channel on/off, account, aliases, phone number, tags) is kept in memory
// and every call answers at once.
package com.alibaba.sdk.android.push.vip;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class VipRequestManager {

    private static VipRequestManager instance;

    private boolean vipBound;
    private String account;
    private String phoneNumber;
    private final Set<String> aliases = new LinkedHashSet<>();
    private final Set<String> tags = new LinkedHashSet<>();

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new VipRequestManager();
        }
    }

    public static VipRequestManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("VipRequestManager.init() must be called first");
        }
        return instance;
    }

    public void onAppStart(Context context) {
    }

    public synchronized void bindVip(CommonCallback cb) {
        vipBound = true;
        cb.onSuccess("");
    }

    public synchronized void unbindVip(CommonCallback cb) {
        vipBound = false;
        cb.onSuccess("");
    }

    /** "on" while the channel is bound, else "off". */
    public synchronized void checkPushChannelStatus(CommonCallback cb) {
        cb.onSuccess(vipBound ? "on" : "off");
    }

    public synchronized void bindAccount(String account, CommonCallback cb) {
        if (account == null || account.isEmpty()) {
            fail(cb, "account is empty");
            return;
        }
        this.account = account;
        ok(cb);
    }

    public synchronized void unbindAccount(CommonCallback cb) {
        account = null;
        ok(cb);
    }

    public synchronized void addAlias(String alias, CommonCallback cb) {
        if (alias == null || alias.isEmpty()) {
            fail(cb, "alias is empty");
            return;
        }
        aliases.add(alias);
        ok(cb);
    }

    public synchronized void removeAlias(String alias, CommonCallback cb) {
        if (alias == null) {
            aliases.clear();
        } else {
            aliases.remove(alias);
        }
        ok(cb);
    }

    public synchronized void listDeviceAliases(CommonCallback cb) {
        if (cb != null) {
            cb.onSuccess(String.join(",", aliases));
        }
    }

    public synchronized void bindPhoneNumber(String phone, CommonCallback cb) {
        phoneNumber = phone;
        ok(cb);
    }

    public synchronized void unbindPhoneNumber(CommonCallback cb) {
        phoneNumber = null;
        ok(cb);
    }

    public synchronized void listTags(int target, CommonCallback cb) {
        if (cb != null) {
            cb.onSuccess(JSON.toJSONString(tags));
        }
    }

    public synchronized void bindTagToTarget(int target, String[] tagArray, String alias, CommonCallback cb) {
        if (tagArray != null) {
            tags.addAll(Arrays.asList(tagArray));
        }
        ok(cb);
    }

    public synchronized void unbindTagFromTarget(int target, String[] tagArray, String alias, CommonCallback cb) {
        if (tagArray != null) {
            tags.removeAll(Arrays.asList(tagArray));
        }
        ok(cb);
    }

    public synchronized String getAccount() {
        return account;
    }

    private static void ok(CommonCallback cb) {
        if (cb != null) {
            cb.onSuccess("");
        }
    }

    private static void fail(CommonCallback cb, String msg) {
        if (cb != null) {
            cb.onFailed("-1", msg);
        }
    }
}
