package com.zendetro.packet.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.zendetro.utils.FaceUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows face names (f000, f001, ...) in a text as their pictures.
 */
public class ExpressionUtil {

	/**
	 * The text with every match of regex that names a face covered by an ImageSpan of that face.
	 */
	public static SpannableString getExpressionString(Context context, String text, String regex) {
		SpannableString spannableString = new SpannableString(text);
		Matcher matcher = Pattern.compile(regex).matcher(text);
		while (matcher.find()) {
			int resId = findFace(matcher.group());
			if (resId != 0) {
				spannableString.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}

	private static int findFace(String name) {
		int[][] faces = { FaceUtils.face1, FaceUtils.face2, FaceUtils.face3, FaceUtils.face4 };
		String[][] names = { FaceUtils.face1Names, FaceUtils.face2Names, FaceUtils.face3Names, FaceUtils.face4Names };
		for (int i = 0; i < faces.length; i++) {
			for (int j = 0; j < names[i].length && j < faces[i].length; j++) {
				if (names[i][j].equals(name)) {
					return faces[i][j];
				}
			}
		}
		return 0;
	}
}
