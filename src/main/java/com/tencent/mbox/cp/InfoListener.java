package com.tencent.mbox.cp;

/**
 * Receives the portal's replies: id is the reply's id (1 login, 2 verify, 3 upload, 8 opponent
 * info, or the id the server returns), info its code and message.
 */
public interface InfoListener {
    void onInfo(int id, ResponseInfo info);
}
