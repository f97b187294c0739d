package com.zz2020.ztbclient.utils.api.exception;

/**
 * Thrown when a request or the parsing of its answer fails.
 */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }

    public RequestException(Throwable cause) {
        super(cause);
    }

    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
