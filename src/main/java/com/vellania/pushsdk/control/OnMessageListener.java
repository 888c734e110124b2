/*
 * Callback for each JSON message item that SendMessageObserver broadcasts.
 */
package com.vellania.pushsdk.control;

import org.json.JSONObject;

public interface OnMessageListener {

    public void OnMessageAdd(JSONObject aMsg);

}
