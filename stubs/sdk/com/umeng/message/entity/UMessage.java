// Stand-in for the Umeng push SDK (com.umeng.message): a push message.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public int builder_id;
    public Map<String, String> extra;
}
