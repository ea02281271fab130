package com.tencent.mbox.cp;

/**
 * An opponent's record as the portal sends it (struct id 8 or 10).
 */
public final class OppUserInfo {
    public String uid;
    public String dataValue;
    public String nickName;
    public int score;
    public int sex;
}
