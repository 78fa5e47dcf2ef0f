package com.veldevan.link.lancomm.broadcast;

import com.veldevan.link.lancomm.ptop.Command;

/**
 * 广播器接口
 *
 */
public interface Broadcaster {
    /**
     * 广播数据
     *
     * @param command
     */
    void broadcast(Command command);
}
