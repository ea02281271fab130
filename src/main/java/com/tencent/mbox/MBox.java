/*
 * Holds one static method that calls AppContext.onKeyEvent with 1 and 18.
 */
package com.tencent.mbox;

public class MBox {

    public static void dispatchKey() {
        ((AppContext) null)
            .onKeyEvent(1, 18);
    }

}
