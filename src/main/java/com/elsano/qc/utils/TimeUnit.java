/*
 * Pairs a numeric time value with its unit by holding a ValueUnit for the value and a
 * UnitConverter for the unit, and builds both in each constructor. A time can be given as a number
 * plus a unit, a combined string such as a value followed by its unit, or one of the four
 * TimeUnits, which yields a value of 1.0 in that unit. Values are brought to nanoseconds by to_nS,
 * and the coarser conversions, the comparisons and the TimeHMS conversion all build on it. Static
 * helpers format raw values and move a Date to the start or end of its day in the system default
 * time zone.
 */
package com.elsano.qc.utils;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

public final class TimeUnit{

    /**
     * Fixed set of units used by TimeHMS and by getTimeUnits, each with a short text code.
     */
    public enum TimeUnits
    {
        NANOSECONDS("nS"),
        MICROSECONDS("uS"),
        MILLISECONDS("mS"),
        SECONDS("S");

        private String unit;

        TimeUnits(String unit)
        {
            this.unit = unit;
        }

        public String getUnit()
        {
            return unit;
        }

        /**
         * Matching ignores case and also accepts the micro-sign form for microseconds; any text
         * that matches nothing, including "s", gives SECONDS.
         */
        public static TimeUnits makeTimeUnits(String unit)
        {
            TimeUnits tu;
            String unitLower = unit.toLowerCase();
            if (unitLower.equals("ns"))
                tu = TimeUnits.NANOSECONDS;
            else if (unitLower.equals("us") || unitLower.equals("µs".toLowerCase()))
                tu = TimeUnits.MICROSECONDS;
            else if (unitLower.equals("ms"))
                tu = TimeUnits.MILLISECONDS;
            else
                tu = TimeUnits.SECONDS;
            return tu;
        }
    }

    public static final String S = "s";
    /**
     * Uses the micro sign rather than the letter u.
     */
    public static final String US = "\u00B5s"; // µs

    private final UnitConverter unitConverter;
    private final ValueUnit valueUnit;

    public TimeUnit(double time, String unit)
    {
        valueUnit = new ValueUnit(time, unit);
        unitConverter = new UnitConverter(unit);
    }

    /**
     * The converter is built first so the unit can be tested before the value is stored; a
     * non-time unit throws.
     */
    public TimeUnit(double time, UnitConverter.Unit unit) throws IllegalArgumentException
    {
        unitConverter = new UnitConverter(unit);

        if (!unitConverter.isTime(unit))
            throw new IllegalArgumentException("unit is not a time unit");

        valueUnit = new ValueUnit(time, unit);
    }

    public TimeUnit(String timeUnit) throws IllegalArgumentException
    {
        // The string is split into its numeric part and its unit part; a bad number or a non-time
        // unit ends in IllegalArgumentException.
        String time = UnitConverter.removeUnits(timeUnit);
        String units = UnitConverter.removeNumber(timeUnit);

        double timeValue;
        try
        {
            timeValue = Double.parseDouble(time);
        }
        catch (NumberFormatException exception)
        {
            throw new IllegalArgumentException("Invalid time value specified");
        }

        UnitConverter.Unit unit = UnitConverter.Unit.makeUnit(units);
        unitConverter = new UnitConverter(unit);

        if (!unitConverter.isTime(unit))
            throw new IllegalArgumentException("Invalid time unit specified");

        valueUnit = new ValueUnit(timeValue, unit);
    }

    public TimeUnit(TimeUnits timeUnits)
    {
        // Each case gives a value of 1.0 in the chosen unit, so the object stands for one unit of
        // that size.
        if (timeUnits == TimeUnits.NANOSECONDS)
        {
            valueUnit = new ValueUnit(1.0, "nS");
            unitConverter = new UnitConverter("nS");
        }
        else if (timeUnits == TimeUnits.MICROSECONDS)
        {
            valueUnit = new ValueUnit(1.0, "uS");
            unitConverter = new UnitConverter("uS");
        }
        else if (timeUnits == TimeUnits.MILLISECONDS)
        {
            valueUnit = new ValueUnit(1.0, "mS");
            unitConverter = new UnitConverter("mS");
        }
        else
        {
            valueUnit = new ValueUnit(1.0, "S");
            unitConverter = new UnitConverter("S");
        }
    }

    public double getTime()
    {
        return valueUnit.getValue();
    }

    public void setTime(double time)
    {
        valueUnit.setValue(time);
    }

    public UnitConverter.Unit getUnit()
    {
        return valueUnit.getUnit();
    }

    public void setUnit(UnitConverter.Unit unit)
    {
        valueUnit.setUnit(unit);
        // The value's unit and the converter's base unit are changed together so that they stay in
        // step.
        unitConverter.setBaseUnit(unit);
    }

    public void setUnit(String unit) throws IllegalArgumentException
    {
        UnitConverter uc = new UnitConverter(unit);
        // The unit is checked before anything is changed, so a rejected unit leaves the object as
        // it was.
        if (!uc.isTime(uc.getBaseUnit()))
        {
            throw(new IllegalArgumentException("unit is not a time unit"));
        }
        valueUnit.setUnit(UnitConverter.Unit.makeUnit(unit));
        unitConverter.setBaseUnit(UnitConverter.Unit.makeUnit(unit));
    }

    public TimeUnits getTimeUnits()
    {
        TimeUnits tu;
        // Any unit that is not nS, uS or mS is reported as SECONDS.
        if (valueUnit.getUnit().is_nS())
            tu = TimeUnits.NANOSECONDS;
        else if (valueUnit.getUnit().is_uS())
            tu = TimeUnits.MICROSECONDS;
        else if (valueUnit.getUnit().is_mS())
            tu = TimeUnits.MILLISECONDS;
        else
            tu = TimeUnits.SECONDS;
        return tu;
    }

    public int getNumberDecimalPlaces()
    {
        return valueUnit.getNumberDecimalPlaces();
    }

    public void setNumberDecimalPlaces(int numberDecimalPlaces) throws IllegalArgumentException
    {
        // Only 0 to 3 decimal places are allowed; anything else throws and leaves the setting
        // unchanged.
        if ((numberDecimalPlaces < 0) || (numberDecimalPlaces > 3))
        {
            throw(new IllegalArgumentException("numberDecimalPlaces range [0:3]"));
        }
        else
        {
            valueUnit.setNumberDecimalPlaces(numberDecimalPlaces);
        }
    }

    public int multiplierRelativeToNS()
    {
        return valueUnit.muliplierRelativeToNS();
    }

    public int orderRelativeToNS()
    {
        return multiplierRelativeToNS();
    }

    // Base representation of the time (just the value, without units)
    public String formattedTime()
    {
        return valueUnit.formattedValue();
    }

    // Value and the units appropriate for its value
    public String formattedTimeUnit()
    {
        return valueUnit.formattedValueUnit();
    }

    // Units appropriate to the value
    public String formattedUnit()
    {
        return valueUnit.formattedUnit();
    }

    // Convert the time to the magnitudes that we need
    public long to_nS()
    {
        // Stays -1 when the unit is none of nS, uS, mS or S.
        long time_nS = -1;
        // Regardless of what units the time is in, we want to convert
        // it to a determinate unit so we can return it in any format
        if (valueUnit.getUnit().is_nS())
            time_nS = (long) valueUnit.getValue();
        else if (valueUnit.getUnit().is_uS())
            time_nS = (long) (1000.0 * valueUnit.getValue());
        else if (valueUnit.getUnit().is_mS())
            time_nS = (long) (1000000.0 * valueUnit.getValue());
        else if (valueUnit.getUnit().is_S())
            time_nS = (long) (1000000000.0 * valueUnit.getValue());
        return time_nS;
    }

    public long to_uS()
    {
        // Goes through the nanosecond value, so 1.9 mS gives 1900000 ns and then 1900 uS.
        return to_nS()/1000;
    }

    public long to_mS()
    {
        return to_nS()/1000000;
    }

    public long to_S()
    {
        return to_nS()/1000000000;
    }

    public TimeHMS toHMS(){
        // Passes through whole seconds, so the fraction is dropped: 1.9 S becomes a TimeHMS of 1
        // s.
        long time_S = to_S();
        return new TimeHMS(time_S, TimeUnits.SECONDS);
    }

    public boolean lt(TimeUnit timeUnit)
    {
        // Comparisons use truncated nanosecond counts, so 1.5 mS and 1500000 nS are equal and any
        // parts below a nanosecond are ignored.
        long this_nS = to_nS();
        long arg_nS = timeUnit.to_nS();
        return this_nS < arg_nS;
    }
    public boolean gt(TimeUnit timeUnit)
    {
        long this_nS = to_nS();
        long arg_nS = timeUnit.to_nS();
        return this_nS > arg_nS;
    }
    public boolean eq(TimeUnit timeUnit)
    {
        long this_nS = to_nS();
        long arg_nS = timeUnit.to_nS();
        return this_nS == arg_nS;
    }
    public boolean neq(TimeUnit timeUnit)
    {
        return !eq(timeUnit);
    }


    /*
     * Converts raw time value to a human readable representation with appropriate units of the specified value. (Uses default precision).
     * @param  value The value to be represented as "human readable."
     * @param  units The unit of value.
     * @return The value and unit in human readable string form.
     */
    public static String timeHumanReadable(long value, String units)
    {
        // A null precision is passed on to ValueUnit.humanReadable.
        return timeHumanReadable(value, units, null);
    }

    /*
     * Converts raw value to a human readable representation with appropriate units with specified precision.
     * @param  value The value to be represented as "human readable."
     * @param  units The unit of value.
     * @param  precision The number of digits after the decimal place.
     * @return The value and unit in human readable string form.
     */
    public static String timeHumanReadable(long value, String units, Integer precision)
    {
        return ValueUnit.humanReadable(value, units, precision);
    }

    // Compute nanoseconds from hours, minutes, and seconds
    public static long hours_mins_secs_to_nS(int hrs, int mins, int secs)
    {
        long nS = 0;
        // The hour and minute factors are multiplied as int before being widened to double; 1, 2,
        // 3 gives 3723000000000 ns.
        nS += (long)(hrs*60*60 *1000000000.0);
        nS += (long)(mins*60 *1000000000.0);
        nS += (long)(secs *1000000000.0);
        return nS;
    }

    public static Date atStartOfDay(Date date) 
    {
        LocalDateTime localDateTime = dateToLocalDateTime(date);
        // Both helpers work in the system default zone, so the day bounds follow that zone's
        // calendar.
        LocalDateTime startOfDay = localDateTime.with(LocalTime.MIN);
        return localDateTimeToDate(startOfDay);
    }
    
    public static Date atEndOfDay(Date date)
    { 
        LocalDateTime localDateTime = dateToLocalDateTime(date); 
        // LocalTime.MAX is the last nanosecond of the day, but a Date holds milliseconds, so the
        // result ends at .999 of the last second.
        LocalDateTime endOfDay = localDateTime.with(LocalTime.MAX); 
        return localDateTimeToDate(endOfDay);
    }
    
    private static LocalDateTime dateToLocalDateTime(Date date) 
    { 
        return LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()); 
    }
    
    private static Date localDateTimeToDate(LocalDateTime localDateTime) 
    { 
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }
}
