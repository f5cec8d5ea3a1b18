/*
 * Holds a mutable group, channel and unit. Equality and hashing look only at group and channel and
 * ignore letter case, so the unit never affects isSame, equals or hashCode. toGrpCh likewise drops
 * the unit.
 */
package com.elsano.qc.utils.triples;

import com.elsano.qc.utils.pairs.GrpCh;

import java.util.Objects;

public class GrpChUnit {
    private String group;
    private String channel;
    private String unit;
    
    public GrpChUnit() {
        // Uses empty strings rather than null, because the case-insensitive comparisons and
        // hashCode need non-null group and channel.
        this("", "", "");
    }

    public GrpChUnit(String group, String channel, String unit) {
        this.group = group;
        this.channel = channel;
        this.unit = unit;
    }

    public GrpChUnit (GrpChUnit object) {
        this (object.group, object.channel, object.unit);
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setGroupChannelUnit(String group, String channel, String unit) {
        this.group = group; this.channel = channel; this.unit = unit;
    }

    public boolean isSame(GrpChUnit grpChUnit) {
        return this.equals(grpChUnit);
    }

    public boolean isSameGroup (GrpChUnit grpChUnit) {
        // Compares only the group, ignoring case, so "Line" matches "LINE" whatever the channels
        // are.
        return group.equalsIgnoreCase(grpChUnit.group);
    }

    public boolean isSameChannel (GrpChUnit grpChUnit) {
        return  channel.equalsIgnoreCase(grpChUnit.channel);
    }

    public GrpCh toGrpCh () {
        return new GrpCh(group, channel);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;

        GrpChUnit grpChUnit = (GrpChUnit) o;

        // The unit is left out, so ("A","x","V") equals ("a","X","mA").
        return group.equalsIgnoreCase(grpChUnit.group) &&
                channel.equalsIgnoreCase(grpChUnit.channel);
    }

    @Override
    public int hashCode() {
        // Lowercasing both parts makes objects that differ only in case hash alike, in line with
        // equals.
        return Objects.hash(group.toLowerCase(), channel.toLowerCase());
    }

    @Override
    public String toString() {
        return "GrpChUnit{" +
                "group='" + group + '\'' +
                ", channel='" + channel + '\'' +
                ", unit='" + unit + '\'' +
                '}';
    }
}
