/*
 * Holds one page request: the script path or http link, the parameter table, the type written into
 * the packet (default 1) and the setting keys added on send.
 */
package com.tencent.mbox;

import java.util.Hashtable;

public final class RequestParams {

    public String        path        = "";
    public boolean        useCache;
    public Hashtable    params        = null;
    public short        type        = 1;
    public String        keys[];
    public String addField;

    public final void setKeys(String s) {
        keys = TextUtil.splitByAmpersand(s);
    }
}
