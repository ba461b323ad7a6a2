/*
 * Holds one content entry with an integer type, its text and an integer order; toString prints all
 * three for debugging.
 */
package com.caltenia.fun.bean;

public class ReleaseMatchContentBean {
    public int type;
    public String content;
    public int order;

    @Override
    public String toString() {
        return "ReleaseMatchContentBean{" +
                "type=" + type +
                ", content='" + content + '\'' +
                ", order=" + order +
                '}';
    }
}
