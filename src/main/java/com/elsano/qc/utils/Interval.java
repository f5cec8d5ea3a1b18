package com.elsano.qc.utils;

public class Interval {
	
	public enum OverlapType {ENCLOSING, INSIDE, OUTSIDE, EXACT_MATCH, OVERLAPPING, TOUCHING}
	
	private double min;
	private double max;
	private double tolerance;
	/**
	 * Filled only on intervals returned by regionOfOverlap; elsewhere getOverlapType returns null.
	 */
	private OverlapType overlapType;
	
	public Interval() {
		this(0.0D, 0.0D, 0.001);		
	}
	
	public Interval(double min, double max) throws IllegalArgumentException {
		this(min, max, 0.001);
	}
	
	public Interval(double min, double max, double tolerance) throws IllegalArgumentException {
		// Only the constructor checks ordering; setMin and setMax do not. NaN bounds pass because
		// the comparison is false, which regionOfOverlap relies on for OUTSIDE results.
		if(max < min) {
			throw new IllegalArgumentException("max < min for [min:max]=[" + min + ":" + max + "]");
		}
		
		this.min = min;
		this.max = max;
		this.tolerance = tolerance;
	}
	
	public double getMin() {
		return min;
	}
	
	public void setMin(double min) {
		this.min = min;
	}
	
	public double getMax() {
		return max;
	}
	
	public void setMax(double max) {
		this.max = max;
	}	
	
	public double getTolerance() {
		return tolerance;
	}

	public void setTolerance(double tolerance) {
		this.tolerance = tolerance;
	}

	public OverlapType getOverlapType() {
		return overlapType;
	}

	public double length () {
		if(!this.isValid()) {
			return Double.NaN;
		}		
		return max - min;		
	}
	
	public boolean isThinStrip () {
		return Math.abs(max - min) < tolerance;
	}
	
	public boolean isValid () {
		return !(Double.isNaN(min) || Double.isNaN(max));
	}
	
	public boolean isSame (Interval other) {
		return Math.abs(min - other.min) < tolerance &&
				Math.abs(max - other.max) < tolerance;
	}
	
	/**
	 * Branch order matters: identical intervals would also pass the ENCLOSING and INSIDE tests,
	 * and touching ones the OUTSIDE tests. The result uses this interval's tolerance.
	 */
	public Interval regionOfOverlap (Interval other) {
		
		double i1min = min, i1max = max, i2min = other.min, i2max = other.max, overlapMin, overlapMax;
		OverlapType overlapType;
		
		// Example with this=[0,10]: other [5,15] gives OVERLAPPING [5,10], [10,20] gives TOUCHING
		// [10,10], [2,4] gives INSIDE [2,4], [20,30] gives OUTSIDE with NaN bounds.
		if(Utilities.eq(i1min, i2min, tolerance) && Utilities.eq(i1max, i2max, tolerance)) {
			//EXACT_MATCH: same intervals
			overlapMin = i1min;
			overlapMax = i1max;
			overlapType = OverlapType.EXACT_MATCH;
		} else if(Utilities.lteq(i2min, i1min, tolerance) && Utilities.gteq(i2max, i1max, tolerance)) {
			// ENCLOSING: interval 2 entirely contains interval 1
			overlapMin = i1min;
			overlapMax = i1max;		
			overlapType = OverlapType.ENCLOSING;
		} else if(Utilities.gteq(i2min, i1min, tolerance) && Utilities.lteq(i2max, i1max, tolerance)) {
			// INSIDE: interval 2 entirely contained within interval 1
			overlapMin = i2min;
			overlapMax = i2max;		
			overlapType = OverlapType.INSIDE;			
		} else if(i2min < i1min && i2max > i1min && i2max < i1max) {
			// OVERLAPPING: interval 2 lies to the left of interval 1 and there is some overlap
			overlapMin = i1min;
			overlapMax = i2max;		
			overlapType = OverlapType.OVERLAPPING;						
		} else if(i2min > i1min && i2min < i1max && i2max > i1max) {
			// OVERLAPPING: interval 2 lies to the right of interval 1 and there is some overlap
			overlapMin = i2min;
			overlapMax = i1max;		
			overlapType = OverlapType.OVERLAPPING;				
		} else if(Utilities.eq(i2max, i1min, tolerance)) {
			// TOUCHING: an overlap of an infinitesimal region exists
			// Interval 2 lies to the left of interval 1
			overlapMin = i1min;
			overlapMax = i1min;		
			overlapType = OverlapType.TOUCHING;					
		} else if(Utilities.eq(i2min, i1max, tolerance)) {
			// TOUCHING: an overlap of an infinitesimal region exists
			// Interval 2 lies to the right of interval 1
			overlapMin = i1max;
			overlapMax = i1max;		
			overlapType = OverlapType.TOUCHING;								
		} else if(i2min < i1min && Utilities.lteq(i2max, i1min, tolerance)) {
			// OUTSIDE: no overlap - interval 2 to the left of interval 1
			overlapMin = Double.NaN;
			overlapMax = Double.NaN;
			overlapType = OverlapType.OUTSIDE;			
		} else if(Utilities.gteq(i2min, i1max, tolerance) && i2max > i1max) {
			// OUTSIDE: no overlap - interval 2 to the right of interval 1
			overlapMin = Double.NaN;
			overlapMax = Double.NaN;
			overlapType = OverlapType.OUTSIDE;						
		} else {
			// Anything else is treated as no overlap
			overlapMin = Double.NaN;
			overlapMax = Double.NaN;
			overlapType = OverlapType.OUTSIDE;						
		}
		Interval overlap =  new Interval(overlapMin, overlapMax, tolerance);
		overlap.overlapType = overlapType;
		return overlap;
	}	
	
	/**
	 * Both disjoint and overlapping cases count; an enclosing interval that starts lower also
	 * returns true.
	 */
	public boolean isToLeft (Interval other) {
		double i1min = min, i2min = other.min, i2max = other.max;
		if(i2min < i1min && Utilities.lteq(i2max, i1min, tolerance)) {
			// OUTSIDE: no overlap - interval 2 to the left of interval 1
			return true;			
		} else if(i2min < i1min && Utilities.gteq(i2max, i1min, tolerance)) {		
			// OVERLAPPING: interval 2 to the left of interval 1
			return true;			
		} else {
			return false;
		}
	}

	/**
	 * Mirror of isToLeft on the max side: the other interval must end strictly above this max.
	 */
	public boolean isToRight (Interval other) {
		double i1max = max, i2min = other.min, i2max = other.max;
		if(Utilities.gteq(i2min, i1max, tolerance) && i2max > i1max) {
			// OUTSIDE: no overlap - interval 2 to the right of interval 1
			return true;						
		} else if(Utilities.lteq(i2min, i1max, tolerance) && i2max > i1max) {
			// OVERLAPPING: interval 2 to the right of interval 1
			return true;									
		} else {
			return false;
		}
	}
	
	/**
	 * Linear map of a point in this interval onto otherInterval; points at or beyond either end,
	 * within tolerance, clamp to that end.
	 */
	public double mappedPoint (double thisPoint, Interval otherInterval) {

		if(thisPoint < min || Math.abs(thisPoint - min) < tolerance) {
			return otherInterval.min;
		}
		if(thisPoint > max || Math.abs(thisPoint - max) < tolerance) {
			return otherInterval.max;
		}
		
		// Example: this [0,10], other [100,200], point 2.5 maps to 125. A zero-width interval on
		// either side returns otherInterval.min instead of dividing.
		double c = this.min, d = this.max, y = thisPoint;
		double a = otherInterval.min, b = otherInterval.max, x;
		/*
		 * There are a couple special cases to handle here.
		 * Case 1: test coordinate 'y' is either 'c' or 'd' to within tolerance. Return either 'a' or 'b', respectively.
		 * Case 2: d - c is zero to within tolerance. Return 'a' in this case.
		 * Case 3: b - a is zero to within tolerance. Return 'a' in this case.
		 */
		if(Math.abs(y - c) < tolerance) {
			x = otherInterval.min;
		}
		else if (Math.abs(y - d) < tolerance) {
			x = otherInterval.max;
		}
		else if (Math.abs(d - c) < tolerance) {
			x = otherInterval.min;
		}
		else if (Math.abs(b - a) < tolerance) {
			x = otherInterval.min;
		}
		else {
			//Major equation to map 'y' ∈ [c,d] onto x ∈ [a,b] (normal case)
			x = a + ((y - c) / (d - c)) * (b - a);
		}
		return x;
	}	
	
	/**
	 * Same mapping without tolerance; e.g. [0,10] onto 100..200 at 2.5 gives 125.
	 */
	public double interpolate(double interval_min_value, double interval_max_value, double interval_point) {
	    if (interval_point <= this.min) return interval_min_value;
	    if (interval_point >= this.max) return interval_max_value;
	    // Cannot divide by zero: when min equals max, the point always hits one of the two returns
	    // above.
	    double t = (interval_point - this.min) / (this.max - this.min);
	    return interval_min_value + t * (interval_max_value - interval_min_value);
	}	
	
	@Override
	public String toString() {
		return "Interval [min=" + min + ", max=" + max + "]";
	}
}
