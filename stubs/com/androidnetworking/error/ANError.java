// Part of the Fast Android Networking replacement (see AndroidNetworking): the error handed to onError.
package com.androidnetworking.error;

/**
 * Carries only a cause here, with no error code, body or detail as in the library.
 */
public class ANError extends Exception {
    public ANError(Throwable cause) {
        super(cause);
    }
}
