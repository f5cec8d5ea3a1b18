/*
 * Converts a time string to whole nanoseconds through UnitConverter with nS as base unit,
 * truncating any fraction.
 */
package com.elsano.qc.math.signals;

import com.elsano.qc.utils.UnitConverter;

public class Wave
{
    public long time_nS(String timeUnit)
    {
        UnitConverter.Unit baseUnit = UnitConverter.Unit.nS;
        UnitConverter uc = new UnitConverter(baseUnit);

        return (long)uc.convertToBaseUnits_ValueOnly(timeUnit);
    }
}
