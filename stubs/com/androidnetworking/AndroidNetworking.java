// Small working replacement for Fast Android Networking (not served here): only the calls the app
// makes. Requests run over HttpURLConnection on a background thread; answers arrive on the main
// thread as JSON, and a failed connection or a non-JSON answer reaches onError.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/**
 * Unlike the library, this needs no initialize(context) call.
 */
public class AndroidNetworking {

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }
}
