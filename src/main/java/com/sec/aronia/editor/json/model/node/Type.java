/*
 * Enumerates token kinds for JSON text: brackets, punctuation, literals and errors.
 */
package com.sec.aronia.editor.json.model.node;

public enum Type {
	OpenObject,
	OpenArray,
	CloseObject,
	CloseArray,
	Colon,
	Comma,
	False,
	True,
	Key,
	Number,
	String,
	Quote,
	Error,
	Null
}
