/*
 * Callback the city list manager uses to signal a finished rebuild.
 */
package com.vellania.selectcity;

public interface OnDataLoadComplete {

    void onComplete();
}
