package com.tencent.mbox.cp;

/**
 * One entry of the latest news list (struct id 9).
 */
public final class PlayerInfo {
    public String uid;
}
