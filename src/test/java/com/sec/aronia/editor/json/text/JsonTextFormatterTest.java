/*
 * Checks that the formatter re-indents a complete JSON value with four spaces per level, and
 * returns the text unchanged when it is not JSON alone.
 */
package com.sec.aronia.editor.json.text;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JsonTextFormatterTest {

	private static String format(String text) {
		return new JsonTextFormatter(text).formatText();
	}

	@Test
	public void formatsJsonAndKeepsEverythingElse() {
		assertEquals("{\n    \"a\": 1,\n    \"b\": [\n        true,\n        {\n            \"c\": null\n        }\n    ],\n    \"e\": {},\n    \"f\": []\n}",
				format(" {\"a\":1, \"b\":[true,{\"c\" : null}],\"e\":{ },\"f\":[]}\n"));
		// Brackets, commas, colons and escaped quotes inside strings stay as text and are not read
		// as structure.
		assertEquals("[\n    \"{a}, [b]: \\\"c,\\\" \\\\\",\n    \"}\"\n]", format("[\"{a}, [b]: \\\"c,\\\" \\\\\",\"}\"]"));

		String notJson = "HTTP 200 OK {\"a\": 1}";
		assertEquals(notJson, format(notJson));
		assertEquals("{\"a\": 1} trailing", format("{\"a\": 1} trailing"));
		assertEquals("{\"a\" 1}", format("{\"a\" 1}"));
		// Input cut off mid-value is still indented as far as it goes, unlike the missing colon
		// above.
		assertEquals("{\n    \"a\": [\n        1,\n        \"b,  {c", format("{\"a\": [1, \"b,  {c"));
	}
}
