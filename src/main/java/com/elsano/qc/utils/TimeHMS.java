/*
 * Holds a time span as a java.time.Duration and converts it to whole nanosecond, microsecond,
 * millisecond or second counts, or to an hours, minutes and seconds form. Constructors take a
 * count plus a unit (as an enum or a short text code), separate hours, minutes and seconds, or a
 * "[xd]hh:mm:ss.frac" string parsed to microseconds. The HMS text is built from toHMS() and uses
 * numDecimalPlaces for fractional seconds; every constructor sets that field to 3.
 * toString(String) picks among these outputs by format code.
 */
package com.elsano.qc.utils;

import java.time.Duration;

/**
 * The duration is set by the constructors, and every getter reads it.
 */
public class TimeHMS{

    // Duration variable
    private Duration duration;
    /**
     * Number of digits after the point used by toHMSString when the seconds are not whole.
     */
    private int numDecimalPlaces;

    public TimeHMS(long time, TimeUnit.TimeUnits timeUnits){
        if (timeUnits == TimeUnit.TimeUnits.NANOSECONDS) {
            duration = Duration.ofNanos(time);
        } else if (timeUnits == TimeUnit.TimeUnits.MICROSECONDS){
            // Microseconds are stored as nanoseconds, so 5 uS becomes 5000 ns.
            duration = Duration.ofNanos(1000*time);
        } else if (timeUnits == TimeUnit.TimeUnits.MILLISECONDS) {
            duration = Duration.ofMillis(time);
        } else if (timeUnits == TimeUnit.TimeUnits.SECONDS){
            duration = Duration.ofSeconds(time);
        }
        numDecimalPlaces = 3;
    }

    public TimeHMS(long time, String timeUnits){
        // Unit codes are matched case-insensitively, so "ms", "MS" and "mS" all select
        // milliseconds.
        if (timeUnits.equalsIgnoreCase("nS")) {
            duration = Duration.ofNanos(time);
        } else if (timeUnits.equalsIgnoreCase("uS")){
            duration = Duration.ofNanos(1000*time);
        } else if (timeUnits.equalsIgnoreCase("mS")) {
            duration = Duration.ofMillis(time);
        } else if (timeUnits.equalsIgnoreCase("S")){
            duration = Duration.ofSeconds(time);
        }
        numDecimalPlaces = 3;
    }

    public TimeHMS(int hours, int minutes, int seconds){
        // Everything is folded into seconds first, so 1, 2, 3 gives 3723 seconds.
        int secondsTotal = 3600*hours + 60*minutes + seconds;
        duration = Duration.ofSeconds(secondsTotal);
        numDecimalPlaces = 3;
    }

    public TimeHMS(String hms) throws NumberFormatException {
        long time_uS = TimeHMS.timePeriodStringToLong_uS(hms);
        // The parser returns microseconds, which are scaled by 1000 to build the nanosecond
        // Duration.
        duration = Duration.ofNanos(time_uS*1000);
        numDecimalPlaces = 3;
    }

    public int getNumDecimalPlaces()
    {
        return numDecimalPlaces;
    }

    public void setNumDecimalPlaces(int numDecimalPlaces)
    {
        this.numDecimalPlaces = numDecimalPlaces;
    }

    public long to_nS(){
        return duration.toNanos();
    }

    public long to_uS(){
        // Integer division truncates, so 1999 ns gives 1 uS.
        return duration.toNanos()/1000;
    }

    public long to_mS() {
        return duration.toNanos()/1000000;
    }

    public long to_S(){
        return duration.toNanos()/1000000000;
    }

    /**
     * Returns whole hours, whole minutes and fractional seconds; for 3725.5 s this is {1, 2, 5.5}.
     */
    public double[] toHMS(){
        double totalSecs = (double)to_nS()/1000000000.0;
        double hours = (int)(totalSecs/3600.0);
        // The cast applies to the remainder before dividing, so 125.5 becomes 125 and the integer
        // division by 60 gives 2.
        double minutes = (int)(totalSecs % 3600.0)/60;
        double seconds = totalSecs % 60.0;

        double hms[] = {hours, minutes, seconds};
        return hms;
    }

    public String toHMSString(){
        double hms[] = toHMS();
        double hours = hms[0];
        double mins = hms[1];
        double secs = hms[2];
        StringBuilder sb = new StringBuilder();

        // From a whole day on the hours are split into a day count and the remaining hours, so 50
        // hours prints as "2d02".
        if (hours >= 24.0) {
            int days = (int) (hours / 24.0);
            hours = (int) (hours % 24.0);
            sb.append(days);
            sb.append("d");
            sb.append(String.format("%02d", (int)hours));
        } else {
            sb.append(String.format("%02d", (int)hours));
        }
        sb.append(":");
        sb.append(String.format("%02d", (int)mins));
        sb.append(":");
        // Whole seconds print as two digits, for example "01:02:05"; otherwise numDecimalPlaces
        // are used, and 5.5 with 3 places gives "05.500".
        if (Utilities.isInteger(secs)) {
            sb.append(String.format("%02d", (int) secs));
        }
        else {
            String formatter = "%." + numDecimalPlaces + "f";
            String secsStr = String.format(formatter, secs);
            // String.format adds no leading zero, so one is added here to keep two digits before
            // the point.
            if (secs < 10.0)
            {
                secsStr = "0" + secsStr;
            }
            sb.append(secsStr);
        }

        return sb.toString();
    }

    public String toString(String timeFormat){
        String s = null;
        // Any format other than nS, uS, mS, S or HMS leaves s null, and null is returned.
        if (timeFormat.equalsIgnoreCase("nS"))
            s = Long.toString(to_nS());
        else if (timeFormat.equalsIgnoreCase("uS"))
            s = Long.toString(to_uS());
        else if (timeFormat.equalsIgnoreCase("mS"))
            s = Long.toString(to_mS());
        else if (timeFormat.equalsIgnoreCase("S"))
            s = Long.toString(to_S());
        else if (timeFormat.equalsIgnoreCase("HMS"))
            s = toHMSString();
        return s;
    }
    /**
     * conversion from time period string (optional days, then hours:mins:sec.fraction) to long values (uS)
     * @param params - string with extended time
     * @return - time in 1uS units
     * @throws NumberFormatException - in case of wrong string format
     * string format: [xd]hh:mm:ss.uuuuuu
     */
    private static long timePeriodStringToLong_uS(String params) throws NumberFormatException
    {
        // Lower-casing lets "D" work as the day marker; text before the 'd' is the day count and
        // the text after it is the clock part.
        params = params.trim().toLowerCase();
        String [] strDays = params.split("d");
        int i, days = 0;
        double retVal = 0;

        if (strDays.length == 0) throw new NumberFormatException();
        String [] strTime;

        if (strDays.length > 1) {
            days = Integer.parseInt(strDays[0]);
            strTime = strDays[1].split(":");
        } else
            strTime = strDays[0].split(":");

        i = strTime.length;
        // Fields are read from the right, so "5" is 5 seconds, "3:05" is 185 seconds, and
        // "1d02:03:04.5" is 4.5 + 180 + 7200 + 86400 = 93784.5 s, returned as 93784500000 uS.
        if (--i >= 0) retVal = Double.parseDouble(strTime[i]); // secs.frac
        if (--i >= 0) retVal += Integer.parseInt(strTime[i])*60; // minutes
        if (--i >= 0) retVal += Integer.parseInt(strTime[i])*60*60; // hours
        // A fourth colon-separated field is rejected.
        if (--i >= 0) throw new NumberFormatException();
        retVal += days*24*60*60; // days

        return (long)(retVal * 1000000);
    }

    /**
     * check if time string is in HH:MM:SS format
     * @param time - string to check
     * @return true if hms; false otherwise
     */
    public static boolean isHMS(String time)
    {
        // The string must contain exactly two colons, and the parts before, between and after them
        // must all be non-empty; the digits are not checked.
        int numColons = Utilities.numberOccurrencesOf(time, ':');
        if (numColons != 2)
            return false;

        int firstColonIndex = time.indexOf(':');
        if (firstColonIndex == -1)
            return false;

        if (firstColonIndex+1  > time.length()-1)
            return false;

        int secondColonIndex = time.indexOf(':', firstColonIndex+1);
        if (secondColonIndex == -1)
            return false;

        String hh = time.substring(0,firstColonIndex);
        String mm = time.substring(firstColonIndex+1,secondColonIndex);
        String ss = time.substring(secondColonIndex+1);
        if (hh.isEmpty())
            return false;
        if (mm.isEmpty())
            return false;
        if (ss.isEmpty())
            return false;

        return true;
    }

}
