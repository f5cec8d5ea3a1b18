/*
 * Keeps a list of change listeners and passes each fired value to every registered listener in the
 * order they were added.
 */
package com.elsano.qc.utils.listeners;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QChangeHandler<T>
{
	private final List<QChangeListener<T>> list;

	public QChangeHandler()
	{
		super();
		list = new CopyOnWriteArrayList<>();
	}

	public void addListener(QChangeListener<T> cl)
	{
		list.add(cl);
	}

	public void removeListener(QChangeListener<T> cl)
	{
		list.remove(cl);
	}

	public void fire(T t)
	{
		// The copy-on-write list is iterated as a snapshot, so listeners added or removed during a
		// fire only take part in the next one.
		for (QChangeListener<T> cl : list)
		{
			cl.changedSimple(t);
		}
	}
}
