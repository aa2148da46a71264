package com.sec.aronia.editor.json.text;

import com.sec.aronia.editor.json.util.JsonCharUtility;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Lays out a JSON text one member or element per line, indented by four spaces a level. Strings are
 * copied as they are. A text cut short (a body truncated in the log) is laid out as far as it goes;
 * any other text that is not a JSON object or array is returned unchanged.
 */
public class JsonTextFormatter {

	private static final String INDENT = "    "; //$NON-NLS-1$
	private static final String NEW_LINE = "\n"; //$NON-NLS-1$

	private enum State {
		VALUE, VALUE_OR_CLOSE, KEY, KEY_OR_CLOSE, COLON, AFTER_VALUE, END
	}

	private final String text;

	public JsonTextFormatter(String text) {
		this.text = text;
	}

	public String formatText() {
		List<String> tokens = tokenize();
		if (!isJsonOrCutShort(tokens)) {
			return text;
		}
		StringBuilder out = new StringBuilder(text.length() * 2);
		int depth = 0;
		char previous = 0;
		for (String token : tokens) {
			char c = token.charAt(0);
			if (c == '}' || c == ']') {
				depth--;
				if (previous != '{' && previous != '[') {
					newLine(out, depth);
				}
			} else if (previous == '{' || previous == '[' || previous == ',') {
				newLine(out, depth);
			} else if (previous == ':') {
				out.append(' ');
			}
			out.append(token);
			if (c == '{' || c == '[') {
				depth++;
			}
			previous = c;
		}
		return out.toString();
	}

	private static void newLine(StringBuilder out, int depth) {
		out.append(NEW_LINE);
		for (int i = 0; i < depth; i++) {
			out.append(INDENT);
		}
	}

	/**
	 * Splits the text into brackets, commas, colons, strings (with their quotes, the last one maybe
	 * unterminated) and runs of other characters, dropping the white space between them.
	 */
	private List<String> tokenize() {
		List<String> tokens = new ArrayList<String>();
		int length = text.length();
		int i = 0;
		while (i < length) {
			char c = text.charAt(i);
			if (JsonCharUtility.isWhiteSpace(c)) {
				i++;
				continue;
			}
			int start = i++;
			if (c == '"') {
				while (i < length) {
					char s = text.charAt(i++);
					if (s == '\\') {
						i++;
					} else if (s == '"') {
						break;
					}
				}
				i = Math.min(i, length);
			} else if (!isStructural(c)) {
				while (i < length && !isStructural(text.charAt(i)) && text.charAt(i) != '"' && !JsonCharUtility.isWhiteSpace(text.charAt(i))) {
					i++;
				}
			}
			tokens.add(text.substring(start, i));
		}
		return tokens;
	}

	private static boolean isStructural(char c) {
		return c == '{' || c == '}' || c == '[' || c == ']' || c == ',' || c == ':';
	}

	/**
	 * @return true if the tokens make a JSON object or array, or the beginning of one
	 */
	private static boolean isJsonOrCutShort(List<String> tokens) {
		if (tokens.isEmpty()) {
			return false;
		}
		char first = tokens.get(0).charAt(0);
		if (first != '{' && first != '[') {
			return false;
		}
		Deque<Character> open = new ArrayDeque<Character>();
		State state = State.VALUE;
		for (String token : tokens) {
			char c = token.charAt(0);
			boolean scalar = c == '"' || !isStructural(c);
			switch (state) {
			case VALUE:
			case VALUE_OR_CLOSE:
				if (c == '{') {
					open.push(c);
					state = State.KEY_OR_CLOSE;
				} else if (c == '[') {
					open.push(c);
					state = State.VALUE_OR_CLOSE;
				} else if (scalar || (c == ']' && state == State.VALUE_OR_CLOSE)) {
					if (!scalar) {
						open.pop();
					}
					state = open.isEmpty() ? State.END : State.AFTER_VALUE;
				} else {
					return false;
				}
				break;
			case KEY:
			case KEY_OR_CLOSE:
				if (c == '"') {
					state = State.COLON;
				} else if (c == '}' && state == State.KEY_OR_CLOSE) {
					open.pop();
					state = open.isEmpty() ? State.END : State.AFTER_VALUE;
				} else {
					return false;
				}
				break;
			case COLON:
				if (c != ':') {
					return false;
				}
				state = State.VALUE;
				break;
			case AFTER_VALUE:
				if (c == ',') {
					state = open.peek() == '{' ? State.KEY : State.VALUE;
				} else if ((c == '}' && open.peek() == '{') || (c == ']' && open.peek() == '[')) {
					open.pop();
					state = open.isEmpty() ? State.END : State.AFTER_VALUE;
				} else {
					return false;
				}
				break;
			default:
				return false;
			}
		}
		return true;
	}
}
