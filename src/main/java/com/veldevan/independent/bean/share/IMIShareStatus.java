/*
 * Lists the states a device share can reach, each tied to an integer code, and maps codes back to
 * states. The codes run 0 to 8 in declaration order, plus 100 for error.
 */
package com.veldevan.independent.bean.share;

/**
 * 设备分享状态
 */
public enum IMIShareStatus {
    pending(0),        //待对方接收
    accept(1),         //接受
    reject(2),         //拒绝
    cancel(3),         //取消
    timeout(4),        //超时
    grab(5),           //已被抢
    delect(6),         //已删除
    unbind(7),         //已解绑
    accept_pre(8),     //已接受前一步
    error(100);        //错误

    final int mCode;

    IMIShareStatus(int code) {
        this.mCode = code;
    }

    /**
     * Returns the code even though it shares the enum's name. Because it declares a return type,
     * Java treats it as an ordinary method, not a constructor.
     */
    public int IMIShareStatus() {
        return mCode;
    }

    /**
     * Overloads the built-in valueOf(String) with an int lookup done through an explicit switch.
     * Any code without a case, such as 9 or -1, matches nothing and returns pending, the starting
     * value. An unknown code therefore cannot be told apart from a real 0.
     */
    public static IMIShareStatus valueOf(int code) {
        IMIShareStatus shareStatus = pending;
        switch (code) {
            case 0:
                shareStatus = pending;
                break;
            case 1:
                shareStatus = accept;
                break;
            case 2:
                shareStatus = reject;
                break;
            case 3:
                shareStatus = cancel;
                break;
            case 4:
                shareStatus = timeout;
                break;
            case 5:
                shareStatus = grab;
                break;
            case 6:
                shareStatus = delect;
                break;
            case 7:
                shareStatus = unbind;
                break;
            case 8:
                shareStatus = accept_pre;
                break;
            case 100:
                shareStatus = error;
                break;
        }
        return shareStatus;
    }
}
