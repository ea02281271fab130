package com.tencent.mbox;

public interface TaskListener {
    void onTaskAdded(HttpRequest httprequest);

    void onTaskRemoved(HttpRequest httprequest);
}
