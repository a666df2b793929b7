/*
 * Turns bracket markup into styled text: the brackets are removed, the text between them is
 * colored white, and everything else is copied as is. For example, "Press [OK] now" becomes "Press
 * OK now" with OK in white.
 */
package com.zalbevia.pico.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public final class MarkupUtils {

	public static Spanned parseMarkup(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder();

		boolean hasTag = false;
		String str = null;

		for (char c : text.toCharArray()) {
			if (hasTag) {
				if (c == ']') {
					hasTag = false;
					SpannableString span = new SpannableString(str);
					span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, span.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.append(span);
				} else {
					// A '[' inside a tag is kept as text, so tags do not nest.
					str += c;
				}
			} else {
				if (c == '[') {
					hasTag = true;
					str = "";
				} else {
					builder.append(c);
				}
			}
		}

		return builder;
	}

}
