/*
 * Single-method contract: implementers empty their current content when clear() is called.
 */
package com.sec.aronia.parts;

public interface IConsole {
	
	public void clear();
	
}
