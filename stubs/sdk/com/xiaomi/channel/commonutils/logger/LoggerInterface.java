// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.*): a log sink the app may hand to the SDK.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}
