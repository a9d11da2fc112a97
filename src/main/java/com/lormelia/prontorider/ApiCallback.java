/*
 * Receives a request's outcome: either the response body or an error message.
 */
package com.lormelia.prontorider;

public interface ApiCallback {

    void onSuccess(String response);
    void onError(String error);

}
