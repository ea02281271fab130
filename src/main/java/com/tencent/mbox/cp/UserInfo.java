package com.tencent.mbox.cp;

/**
 * The player's own record (struct id 7); its fields are read but not kept.
 */
public final class UserInfo {
}
