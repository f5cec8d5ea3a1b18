/*
 * Immutable pair of a group name and a channel name. Without an equals override, two instances
 * compare by identity.
 */
package com.elsano.qc.utils.pairs;

public class GrpCh {
    private final String group;
    private final String channel;

    public GrpCh(String group, String channel) {
        this.group = group;
        this.channel = channel;
    }

    public String getGroup() {
        return group;
    }

    public String getChannel() {
        return channel;
    }
}
