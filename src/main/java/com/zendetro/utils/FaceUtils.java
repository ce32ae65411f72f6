/*
 * Holds the emoticon panel's data as four pairs of parallel arrays, one pair per page: faceN holds
 * drawable resource ids and faceNNames holds text names. Index i of faceN and index i of
 * faceNNames describe the same icon, so each pair must keep the same length and order.
 */
package com.zendetro.utils;

import com.zendetro.R;

/**
 * 表情面板四页，每页20个：图片f000..f079与其文字名"f000".."f079"（与FaceUtil.FACE_REGEX一致）
 */
public class FaceUtils {

	/**
	 * Page one's icons: face1[i] pairs with face1Names[i]. For example, index 5 is R.drawable.f005
	 * and "f005".
	 */
	public static final int[] face1 = { R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003, R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007, R.drawable.f008, R.drawable.f009, R.drawable.f010, R.drawable.f011, R.drawable.f012, R.drawable.f013, R.drawable.f014, R.drawable.f015, R.drawable.f016, R.drawable.f017, R.drawable.f018, R.drawable.f019 };

	public static final String[] face1Names = { "f000", "f001", "f002", "f003", "f004", "f005", "f006", "f007", "f008", "f009", "f010", "f011", "f012", "f013", "f014", "f015", "f016", "f017", "f018", "f019" };

	/**
	 * Page two restarts at index 0 of its own array, with face2[0] being R.drawable.f020. So the
	 * overall icon number is 20 × (page − 1) + index.
	 */
	public static final int[] face2 = { R.drawable.f020, R.drawable.f021, R.drawable.f022, R.drawable.f023, R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027, R.drawable.f028, R.drawable.f029, R.drawable.f030, R.drawable.f031, R.drawable.f032, R.drawable.f033, R.drawable.f034, R.drawable.f035, R.drawable.f036, R.drawable.f037, R.drawable.f038, R.drawable.f039 };

	public static final String[] face2Names = { "f020", "f021", "f022", "f023", "f024", "f025", "f026", "f027", "f028", "f029", "f030", "f031", "f032", "f033", "f034", "f035", "f036", "f037", "f038", "f039" };

	/**
	 * Page three follows the same rule: index 7 here is f047, that is 20 × 2 + 7.
	 */
	public static final int[] face3 = { R.drawable.f040, R.drawable.f041, R.drawable.f042, R.drawable.f043, R.drawable.f044, R.drawable.f045, R.drawable.f046, R.drawable.f047, R.drawable.f048, R.drawable.f049, R.drawable.f050, R.drawable.f051, R.drawable.f052, R.drawable.f053, R.drawable.f054, R.drawable.f055, R.drawable.f056, R.drawable.f057, R.drawable.f058, R.drawable.f059 };

	public static final String[] face3Names = { "f040", "f041", "f042", "f043", "f044", "f045", "f046", "f047", "f048", "f049", "f050", "f051", "f052", "f053", "f054", "f055", "f056", "f057", "f058", "f059" };

	/**
	 * Page four ends the run at index 19, f079.
	 */
	public static final int[] face4 = { R.drawable.f060, R.drawable.f061, R.drawable.f062, R.drawable.f063, R.drawable.f064, R.drawable.f065, R.drawable.f066, R.drawable.f067, R.drawable.f068, R.drawable.f069, R.drawable.f070, R.drawable.f071, R.drawable.f072, R.drawable.f073, R.drawable.f074, R.drawable.f075, R.drawable.f076, R.drawable.f077, R.drawable.f078, R.drawable.f079 };

	public static final String[] face4Names = { "f060", "f061", "f062", "f063", "f064", "f065", "f066", "f067", "f068", "f069", "f070", "f071", "f072", "f073", "f074", "f075", "f076", "f077", "f078", "f079" };
}
