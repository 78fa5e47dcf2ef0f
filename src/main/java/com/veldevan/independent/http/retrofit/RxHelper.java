/*
 * Only a container for the nested ReqException, which keeps its error code as text rather than a
 * number, readable through getCode beside the exception message.
 */
package com.veldevan.independent.http.retrofit;

/**
 * Holds the error type that RxSubscribe hands to its subclasses.
 */
public class RxHelper {

    /**
     * A failed request: the code as text and a message for the user.
     */
    public static class ReqException extends Exception {
        private final String code;

        public ReqException(String code, String message) {
            super(message);
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
