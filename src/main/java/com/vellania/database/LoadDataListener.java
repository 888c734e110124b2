/*
 * Callback that receives an untyped result when a data load finishes.
 */
package com.vellania.database;

public interface LoadDataListener {
    void onLoadFinish(Object obj);
}
