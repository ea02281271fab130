/*
 * Callback pair told when an HttpRequest succeeds or fails.
 */
package com.tencent.mbox;

public interface TaskListener {
    void onSuccess(HttpRequest httprequest);

    void onFailure(HttpRequest httprequest);
}
