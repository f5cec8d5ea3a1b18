/*
 * Callback that receives the value given to a change handler's fire.
 */
package com.elsano.qc.utils.listeners;

@FunctionalInterface
public interface QChangeListener<T>
{
	void changedSimple(T obs);
}
