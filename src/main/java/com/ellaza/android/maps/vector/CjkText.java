/*
 * Tells whether a string is written only in CJK ideographs, skipping ASCII spaces and stopping at
 * the first code point outside the accepted ideograph blocks; text that StringUtil.isNotBlank
 * rejects yields false.
 */
package com.ellaza.android.maps.vector;

import com.ellaza.android.maps.util.StringUtil;

public final class CjkText {
	
	public static boolean isCjk(String text) {
		boolean result = false;
		if (StringUtil.isNotBlank(text)) {
			result = true;
			// Steps by Character.charCount so that a supplementary ideograph from Extension B is
			// tested as one code point rather than as two surrogate halves.
			for (int i = 0; (result) && (i < text.length()); i += Character.charCount(text.codePointAt(i))) {
				if (text.charAt(i) == ' ')
					continue;
				Character.UnicodeBlock block = Character.UnicodeBlock
						.of(text.codePointAt(i));
				result &= (block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
						|| (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
						|| (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
						|| (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B)
						|| (block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT);
			}
		}
		return result;
	}
}
