/*
 * Single-method contract: implementers select all their content when selectAll() is called.
 */
package com.sec.aronia.parts;

public interface ISelectAll {
	
	public void selectAll();
	
}
