/*
 * Lists the servers to check. Each task's port starts at 443, so a task that never sets it is
 * connected on 443.
 */
package com.veldevan.diagnostic.bean;

import java.util.List;

/**
 * 网络诊断配置（assets 中的 diagnostic/info.json）：要检测的服务器列表。
 */
public class DiagnosticInfo {

    public List<Task> tasks;

    /**
     * 一台要检测的服务器：先解析域名，再按端口建立连接测时。
     */
    public static class Task {
        public String name;
        public String host;
        public int port = 443;
    }
}
