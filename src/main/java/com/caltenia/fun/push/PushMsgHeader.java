/*
 * Decoded header of a push payload; its type is matched against the PushManager NOTICE_ constants
 * to select handling.
 */
package com.caltenia.fun.push;

public class PushMsgHeader {
    public int type;
    public Long timestamp;
    public int expire_seconds;

    @Override
    public String toString() {
        return "PushMsgHeader{" +
                "type=" + type +
                ", timestamp=" + timestamp +
                ", expire_seconds=" + expire_seconds +
                '}';
    }
}
