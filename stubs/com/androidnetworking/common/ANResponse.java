/* Stand-in for Fast Android Networking's response of a synchronous request (see AndroidNetworking). */
package com.androidnetworking.common;

import com.androidnetworking.error.ANError;

/**
 * Lacks the library's getError and getOkHttpResponse.
 */
public class ANResponse<T> {
    private final T result;
    private final ANError error;

    ANResponse(T result, ANError error) {
        this.result = result;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getResult() {
        return result;
    }
}
