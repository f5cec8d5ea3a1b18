/*
 * Callback contract whose single no-argument method signals a change without details.
 */
package com.elsano.qc.jfxutils.controls;

public interface FilesChangeListener {
    public void notifyChanged();
}
