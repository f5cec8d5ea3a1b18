/*
 * Holds a long index with a boxed numeric value. It reports the value's Java type, byte size and
 * DataType tag, and whether the value equals its type's marker from NoValueAvailable. The
 * primitive constructors and setters autobox, so the stored box type follows the overload chosen:
 * setValue(5) stores an Integer and setValue(5L) stores a Long. The type checks, the size and the
 * tag all test the runtime box type in the same order, byte through double.
 */
package com.elsano.qc.utils.pairs;

import com.elsano.qc.utils.DataType;
import com.elsano.qc.utils.NoValueAvailable;

import java.util.Objects;

public class IndexValuePair
{
	private long index;
	private Number value;

	public IndexValuePair()
	{
		// Defaults to index -1 with a null value. With null, the getValueAs methods throw
		// NullPointerException, valueTypeSizeBytes reports Double.BYTES, valueDataType reports
		// UNKNOWN and isNoValueAvailable is false.
		this(-1L, null);
	}

	public IndexValuePair(long index, Number value)
	{
		super();
		
		this.index = index;
		this.value = value;
	}

	public IndexValuePair(long index, byte value)
	{
		super();
		
		this.index = index;
		this.value = value;
	}

	public IndexValuePair(long index, short value)
	{
		super();
		
		this.index = index;
		this.value = value;
	}

	public IndexValuePair(long index, int value)
	{
		super();
		
		this.index = index;
		this.value = value;
	}

	public IndexValuePair(long index, long value)
	{
		super();
		
		this.index = index;
		this.value = value;
	}

	public IndexValuePair(long index, float value)
	{
		super();
		
		this.index = index;
		this.value = value;
	}

	public IndexValuePair(long index, double value)
	{
		super();
		
		this.index = index;
		this.value = value;
	}

	public long getIndex()
	{
		return index;
	}

	public void setIndex(long index)
	{
		this.index = index;
	}

	public Number getValue()
	{
		return value;
	}

	public void setValue(Number value)
	{
		this.value = value;
	}

	/**
	 * Narrowing follows Number's conversions and keeps only the low bits, so a Long 300 read as a
	 * byte gives 44.
	 */
	public byte getValueAsByte()
	{
		return value.byteValue();
	}

	public short getValueAsShort()
	{
		return value.shortValue();
	}

	public int getValueAsInt()
	{
		return value.intValue();
	}

	public long getValueAsLong()
	{
		return value.longValue();
	}

	public float getValueAsFloat()
	{
		return value.floatValue();
	}

	public double getValueAsDouble()
	{
		return value.doubleValue();
	}

	public void setValue(byte value)
	{
		this.value = value;
	}

	public void setValue(short value)
	{
		this.value = value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}

	public void setValue(long value)
	{
		this.value = value;
	}

	public void setValue(float value)
	{
		this.value = value;
	}

	public void setValue(double value)
	{
		this.value = value;
	}

	public boolean isByte()
	{
		return value instanceof Byte;
	}

	public boolean isShort()
	{
		return value instanceof Short;
	}
	
	public boolean isInt()
	{
		return value instanceof Integer;
	}
	
	public boolean isLong()
	{
		return value instanceof Long;
	}
	
	public boolean isFloat()
	{
		return value instanceof Float;
	}
	
	public boolean isDouble()
	{
		return value instanceof Double;
	}
	
	public int indexTypeSizeBytes()
	{
		return Long.BYTES;
	}

	public int valueTypeSizeBytes()
	{
		if ( isByte() )
			return Byte.BYTES;
		if ( isShort() )
			return Short.BYTES;
		if ( isInt() )
			return Integer.BYTES;
		if ( isLong() )
			return Long.BYTES;
		if ( isFloat() )
			return Float.BYTES;
		
		// Also returned for a null value or any other Number subclass, such as BigDecimal, which
		// valueDataType reports as UNKNOWN.
		return Double.BYTES;	// In the case isDouble() but also in general. 
	}

	public int pairSizeBytes()
	{
		// The index always adds Long.BYTES, so an Integer value gives 8 + 4 = 12.
		return indexTypeSizeBytes() + valueTypeSizeBytes();
	}

	public DataType indexDataType()
	{
		return DataType.LONG;
	}

	public DataType valueDataType()
	{
		if ( isByte() )
			return DataType.BYTE;
		if ( isShort() )
			return DataType.SHORT;
		if ( isInt() )
			return DataType.INT;
		if ( isLong() )
			return DataType.LONG;
		if ( isFloat() )
			return DataType.FLOAT;
		if ( isDouble() )
			return DataType.DOUBLE;
		return DataType.UNKNOWN;
	}

	public boolean isNoValueAvailable()
	{
		boolean isNVA;
		
		// Only the branch matching the value's box type can succeed, so each value is checked
		// against its own type's marker alone.
		if ( isByte() && (getValueAsByte() == NoValueAvailable.byteNoValueAvailable()) )
			isNVA = true;
		else if ( isShort() && (getValueAsShort() == NoValueAvailable.shortNoValueAvailable()) )
			isNVA = true;
		else if ( isInt() && (getValueAsInt() == NoValueAvailable.intNoValueAvailable()) )
			isNVA = true;
		else if ( isLong() && (getValueAsLong() == NoValueAvailable.longNoValueAvailable()) )
			isNVA = true;
		else if ( isFloat() && (getValueAsFloat() == NoValueAvailable.floatNoValueAvailable()) )
			isNVA = true;
		else if ( isDouble() && (getValueAsDouble() == NoValueAvailable.doubleNoValueAvailable()) )
			isNVA = true;
		else
			isNVA = false;
		
		return isNVA;
	}

	@Override
	public boolean equals(Object o)
	{
		if ( o == null )
			return false;
		if (this == o)
			return true;
		if (getClass() != o.getClass())
			return false;
		IndexValuePair that = (IndexValuePair) o;
		// Objects.equals on boxed numbers also compares their classes, so an Integer 1 and a Long
		// 1 at the same index are unequal.
		return (index == that.index) && Objects.equals(value, that.value);
	}

	@Override
	public int hashCode()
	{
		// Hashes the same two fields that equals compares, so equal pairs hash alike.
		return Objects.hash(index, value);
	}

	@Override
	public String toString()
	{
		return "IndexValuePair{" +
				"index=" + index +
				", value=" + value +
				'}';
	}
}
