/*
 * Holds a key string, a reference to a channel data source and an optional owner channel
 * reference, and is passed as an array into Exp and its subclasses. The two-argument constructor
 * leaves the owner null and the no-argument one leaves all three fields null. The setters can fill
 * in or replace any field later.
 */
package com.elsano.qc.channelFunctions;

public class DependentChannel {
    private String nameKey;
    private ChannelDataSourceIF channelRef;
    private ChannelDataSourceIF ownerChannelRef; // Channel owner

    public DependentChannel() {
        this(null, null, null);
    }

    public DependentChannel(String nameKey, ChannelDataSourceIF channelRef) {
        this(nameKey, channelRef, null);
    }

    public DependentChannel(String nameKey, ChannelDataSourceIF channelRef, ChannelDataSourceIF ownerChannelRef) {
        this.nameKey = nameKey;
        this.channelRef = channelRef;
        this.ownerChannelRef = ownerChannelRef;
    }

    public String getNameKey() {
        return nameKey;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    public ChannelDataSourceIF getChannelRef() {
        return channelRef;
    }

    public void setChannelRef(ChannelDataSourceIF channelRef) {
        this.channelRef = channelRef;
    }

    public ChannelDataSourceIF getOwnerChannelRef() {
        return ownerChannelRef;
    }

    public void setOwnerChannelRef(ChannelDataSourceIF ownerChannelRef) {
        this.ownerChannelRef = ownerChannelRef;
    }
}
