/*
 * Holds two scratch byte buffers that FileCircularBufferValues slices from offset 0, one per
 * piece, when a transfer wraps the window end. Several owners can share one holder through the
 * two-buffer constructor, so a slice's contents last only until the next call using the same
 * buffer.
 */
package com.elsano.qc.files.cbuffers;

import java.nio.ByteBuffer;

public class TmpBuffers {

	private final ByteBuffer bbTmp1;
	private final ByteBuffer bbTmp2;
	
	//==========================================================================================
	public TmpBuffers()
	{
		this(null,null);
	}
	
	//========================================================================================================
	public TmpBuffers(
			ByteBuffer bbTmp1,
			ByteBuffer bbTmp2
			) {
		
		this.bbTmp1 = bbTmp1;
		this.bbTmp2 = bbTmp2;
		
	}
	
	//========================================================================================================
	public TmpBuffers(
			int numberBytes
			) {
		
		bbTmp1 = ByteBuffer.allocate(numberBytes);
		bbTmp2 = ByteBuffer.allocate(numberBytes);
	}
	
	//========================================================================================================
	public ByteBuffer getBBTmp1() {
		return bbTmp1;
	}
	
	//========================================================================================================
	public ByteBuffer getBBTmp2() {
		return bbTmp2;
	}
	
	//========================================================================================================
	public void clear()
	{
		// Only position and limit are reset; slice(index, length) ignores them, so later slices
		// see the same contents.
		bbTmp1.clear();
		bbTmp2.clear();
	}
	

	
}
