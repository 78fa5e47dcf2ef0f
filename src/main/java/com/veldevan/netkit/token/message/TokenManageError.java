/*
 * Carries a negative error code and an optional message to ITokenListener.onRefreshFailed. The
 * one-argument constructor leaves errorInfo null, which toString prints as null. The two factories
 * always pass a fixed message together with their code.
 */
package com.veldevan.netkit.token.message;

/**
 * <p>
 * 刷新 token 错误信息
 */
public class TokenManageError {


    private final int errorCode;
    private String errorInfo;

    public TokenManageError(int errorCode) {
        this.errorCode = errorCode;
    }

    public TokenManageError(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }


    /**
     * Builds a new object on every call, so errors can't be compared by identity; compare
     * getErrorCode against the constants instead.
     */
    public static TokenManageError TOKEN_ERROR_INVALIDATE() {
        return new TokenManageError(TOKEN_ERROR_INVALIDATE, "token error invalidate");
    }

    public static TokenManageError TOKEN_ERROR_TOKEN_NULL() {
        return new TokenManageError(TOKEN_ERROR_TOKEN_NULL, "token error,->token null");
    }


    /**
     * 错误码：token error，失效
     */
    public static final int TOKEN_ERROR_INVALIDATE = -1;
    /**
     * 错误码：token error,授权校验异常
     */
    public static final int TOKEN_ERROR_AUTHENTICATOR = -2;
    /**
     * 错误码：token error,->token null
     */
    public static final int TOKEN_ERROR_TOKEN_NULL = -3;


    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    @Override
    public String toString() {
        return "TokenManageError{" +
                "errorCode=" + errorCode +
                ", errorInfo='" + errorInfo + '\'' +
                '}';
    }
}
