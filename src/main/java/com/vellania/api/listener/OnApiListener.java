/*
 * Callbacks for one HTTP API call: start and finish notices, progress as left and count, and
 * status, headers and body on success or failure.
 */
package com.vellania.api.listener;

import org.apache.http.Header;

public interface OnApiListener {

    public abstract void onProgress(int left, int count);

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    public abstract void onStart();

    public abstract void onFinish();

}
