// Stand-in for the Xiaomi push SDK: the answer to a push command (register, alias, ...).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushCommandMessage implements Serializable {

    private String command;
    private long resultCode;

    public String getCommand() { return command; }

    public void setCommand(String command) { this.command = command; }

    public long getResultCode() { return resultCode; }

    public void setResultCode(long resultCode) { this.resultCode = resultCode; }
}
