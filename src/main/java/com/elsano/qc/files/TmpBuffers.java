/*
 * Holds two scratch byte buffers that FileCircularBufferValues slices to stage the two halves of a
 * read or write that wraps past the window end.
 */
package com.elsano.qc.files;

import java.nio.ByteBuffer;

public class TmpBuffers {
	private final ByteBuffer bbTmp1;
	private final ByteBuffer bbTmp2;
	
	public TmpBuffers() {
		this(null, null);
	}
	
	public TmpBuffers(ByteBuffer bbTmp1, ByteBuffer bbTmp2) {
		this.bbTmp1 = bbTmp1;
		this.bbTmp2 = bbTmp2;
	}
	
	/**
	 * Sized to one window's bytes, because the slices taken from these buffers never exceed a full
	 * window.
	 */
	public TmpBuffers(int numberBytes) {
		bbTmp1 = ByteBuffer.allocate(numberBytes);
        bbTmp2 = ByteBuffer.allocate(numberBytes);
	}
	
	public ByteBuffer getBBTmp1() {
		return bbTmp1;
	}

	public ByteBuffer getBBTmp2() {
		return bbTmp2;
	}
	
	public void clear() {
		bbTmp1.clear();
		bbTmp2.clear();
	}
}
