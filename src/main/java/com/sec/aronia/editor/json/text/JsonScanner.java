/*
 * Splits JSON text into colored tokens by trying the whitespace, string, number and word rules in
 * that order at each position; the first rule returning a token wins, and a character no rule
 * takes comes back alone with the default token. Strings are told apart as keys or values by
 * looking past the closing quote.
 */
package com.sec.aronia.editor.json.text;

import com.sec.aronia.editor.json.util.JsonCharUtility;
import com.sec.aronia.editor.json.util.JsonColorProvider;
import com.sec.aronia.editor.json.util.JsonWhitespaceDetector;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;

/**
 * Colors JSON text: keys, string values, numbers and the constants true, false and null each get
 * their color from the {@link JsonColorProvider}; brackets, commas, colons and unknown words get the
 * default color.
 */
public class JsonScanner extends RuleBasedScanner {

	public JsonScanner(JsonColorProvider colorProvider) {
		IToken key = new Token(new TextAttribute(colorProvider.getColor(JsonColorProvider.KEY), null, SWT.BOLD));
		IToken string = new Token(new TextAttribute(colorProvider.getColor(JsonColorProvider.STRING)));
		IToken number = new Token(new TextAttribute(colorProvider.getColor(JsonColorProvider.NUMBER)));
		IToken constant = new Token(new TextAttribute(colorProvider.getColor(JsonColorProvider.CONSTANT), null, SWT.BOLD));
		IToken other = new Token(new TextAttribute(colorProvider.getColor(JsonColorProvider.DEFAULT)));

		// A word not in the list still comes back whole with the default token, so 'truex' is not
		// colored as true.
		WordRule wordRule = new WordRule(new IWordDetector() {
			@Override
			public boolean isWordStart(char c) {
				return Character.isLetter(c);
			}

			@Override
			public boolean isWordPart(char c) {
				return Character.isLetterOrDigit(c);
			}
		}, other);
		wordRule.addWord("true", constant); //$NON-NLS-1$
		wordRule.addWord("false", constant); //$NON-NLS-1$
		wordRule.addWord("null", constant); //$NON-NLS-1$

		setRules(new IRule[] { new WhitespaceRule(new JsonWhitespaceDetector()), new StringRule(key, string), new NumberRule(number), wordRule });
		setDefaultReturnToken(other);
	}

	/**
	 * A string up to its closing quote (or the end of its line); a key when the next character after
	 * white space is a colon, a value otherwise.
	 */
	private static class StringRule implements IRule {
		private final IToken key;
		private final IToken value;

		StringRule(IToken key, IToken value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public IToken evaluate(ICharacterScanner scanner) {
			int c = scanner.read();
			if (c != '"') {
				scanner.unread();
				return Token.UNDEFINED;
			}
			while (true) {
				c = scanner.read();
				if (c == '\\') {
					c = scanner.read();
					// A backslash takes the next character with it, so an escaped quote does not
					// end the string; at a line end it falls through.
					if (c != ICharacterScanner.EOF && c != '\n' && c != '\r') {
						continue;
					}
				}
				if (c == ICharacterScanner.EOF || c == '\n' || c == '\r') {
					// The line break or end is handed back, so an unterminated string stops at its
					// own line with the value color.
					scanner.unread();
					return value;
				}
				if (c == '"') {
					return isFollowedByColon(scanner) ? key : value;
				}
			}
		}

		private boolean isFollowedByColon(ICharacterScanner scanner) {
			int count = 0;
			int c;
			do {
				// Every read is counted, the non-blank one too, and all are undone after, so the
				// look-ahead consumes nothing: a space then a colon means two unreads. A line
				// break counts as blank.
				c = scanner.read();
				count++;
			} while (c != ICharacterScanner.EOF && JsonCharUtility.isWhiteSpace((char) c));
			for (int i = 0; i < count; i++) {
				scanner.unread();
			}
			return c == ':';
		}
	}

	/**
	 * A JSON number: an optional minus sign, digits, fraction and exponent.
	 */
	private static class NumberRule implements IRule {
		private final IToken token;

		NumberRule(IToken token) {
			this.token = token;
		}

		@Override
		public IToken evaluate(ICharacterScanner scanner) {
			int c = scanner.read();
			if (c != '-' && !isDigit(c)) {
				scanner.unread();
				return Token.UNDEFINED;
			}
			int count = 1;
			boolean digits = isDigit(c);
			while (true) {
				// The run takes digits, dots, exponent letters and signs in any order, so '1-2' is
				// one token.
				c = scanner.read();
				count++;
				if (isDigit(c)) {
					digits = true;
				} else if (c != '.' && c != 'e' && c != 'E' && c != '+' && c != '-') {
					break;
				}
			}
			scanner.unread();
			count--;
			// A run with no digit is undone: for '-' then a space, count is 2 after the loop, 1
			// after the step back, and one more unread returns to the start.
			if (!digits) {
				for (int i = 0; i < count; i++) {
					scanner.unread();
				}
				return Token.UNDEFINED;
			}
			return token;
		}

		private static boolean isDigit(int c) {
			return c >= '0' && c <= '9';
		}
	}
}
