/*
 * Enumerates kinds of JSON node, plus error and end markers.
 */
package com.sec.aronia.editor.json.model.jsonnode;

public enum JsonType {
    Object, Array, String, Value, True, False, Null, Error, End;
}
