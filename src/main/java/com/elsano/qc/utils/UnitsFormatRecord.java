/*
 * Formats a raw number for one display unit by dividing it by a divisor and then applying either a
 * DecimalFormat pattern or an hours:minutes:seconds layout. The special pattern "hms" selects the
 * clock layout, which always shows seconds to two decimal places. Outside that mode, results below
 * 0.001 in magnitude, other than zero, switch to scientific notation. The pattern can be read back
 * or replaced later, and doing so changes the mode.
 */
package com.elsano.qc.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public final class UnitsFormatRecord
{
    public String units;
    /**
     * The raw value is divided by this before formatting, so a divisor of 1000 turns 1500 into
     * 1.5.
     */
    public double divisor;
    // Regular decimal formatter
    public DecimalFormat decimalFormat;
    // Scientific notation
    public final DecimalFormat sciNotation = new DecimalFormat("0.0##E0");

    /**
     * Taken once from the default locale when the class loads.
     */
    public static char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
    
    private boolean isHMS = false;

    public UnitsFormatRecord(String units, double divisor, String formatString)
    {
        this.units = units;
        this.divisor = divisor;
        
        if ("hms".equalsIgnoreCase(formatString))
        {
        	isHMS = true;
        	decimalFormat = new DecimalFormat("0.000");
        }
        else
        {
        	decimalFormat = new DecimalFormat(formatString);
        }
    }

    public String format(double value)
    {
    	double d = value / divisor;
    	
    	if (isHMS)
    	{
    		// For example, d = 3725.5 gives "01:02:05.50". Rounding to the shown hundredths first
    		// carries 59.996 on to "00:01:00.00".
    		d = Math.round(d * 100) / 100.0;
    		long totalSeconds = (long)d;
    	    long hours = totalSeconds / 3600;
    	    long minutes = (totalSeconds % 3600) / 60;
    	    double seconds = d % 60;
    	    return String.format("%02d:%02d:%05.2f", hours, minutes, seconds);
    	}

        // Nonzero magnitudes below 0.001 go to scientific notation, so 0.0005 prints as "5.0E-4"
        // instead of rounding toward zero.
        if ((d != 0) && (Math.abs(d) < 0.001))
        {
        	return sciNotation.format(d);
        }
        else
        {
            return decimalFormat.format(d);
        }
    }

    public String getDecimalFormat()
    {
        // In hms mode the marker "hms" is returned instead of the DecimalFormat pattern.
        return isHMS ? "hms" : decimalFormat.toPattern();
    }

    public void setDecimalFormat(String newFormatString)
    {
    	if ("hms".equalsIgnoreCase(newFormatString))
        {
        	// Switching to hms keeps the current decimal pattern, which is not used while the mode
        	// is on.
        	isHMS = true;
        }
        else
        {
        	isHMS = false;
        	decimalFormat.applyPattern(newFormatString);
        }
    }
}
