/*
 * Handles chat text that contains face codes of the form f0 plus two digits. It can split those
 * codes out or wrap them, turn them into integer indexes, and build a JSON fragment of alternating
 * text and face items. Other regex helpers count matches or test for any of several patterns, and
 * strToInt parses with a zero fallback.
 */
package com.zendetro.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情格式转换
 */
public class FaceUtil {

	/**
	 * Matches f0, then a digit from 0 to 7 or a space, then a digit, so "f012" and "f0 5" both
	 * match.
	 */
	public static final String FACE_REGEX = "f0[0-7 ][0-9]";

	public static int strToInt(String value) {
		int def = 0;
		try {
			def = Integer.parseInt(value);
		} catch (NumberFormatException e) {
		}
		return def;
	}

	public static int strToInt(String value, int def) {
		// A real 0 cannot be told apart from a parse failure here, so strToInt("0", 7) returns 7,
		// the same as strToInt("x", 7).
		int result = strToInt(value);
		if (result == 0) {
			result = def;
		}
		return result;
	}


	public static String encode(String result, String code) {

		String res = result;
		try {
			// Encodes with the platform default charset, then decodes as the named charset. An
			// unknown charset name returns the input unchanged.
			res = new String(result.getBytes(), code);
		} catch (UnsupportedEncodingException ex) {
			System.out.println("charset:" + ex.getMessage());
		}
		return res;
	}

	/**
	 * 统计满足正则表达的字数,
	 * @param str
	 * @param regEx
	 * @return　count 总数
	 */
	public static int findReturnCount(String str, String regEx) {
		int count = 0;
		Pattern p = Pattern.compile(regEx);  //当正则表达式的匹配项相包含的时候，应该把包含项放到前面
		Matcher matcher = p.matcher(str);
		while (matcher.find()) {
			count++;
		}
		return count;
	}

	/**
	 * 判断是否包含匹配项
	 * @param str
	 * @param regEx 以|分隔的多个正则表达式
	 * @return 
	 */
	public static boolean findReturn(String str, String regEx) {
		boolean flag = false;
		// The pattern is cut at every |, so each piece is tried on its own, and a | inside a group
		// or character class is cut too.
		String[] regExs = regEx.split("\\|");
		for (String regExStr : regExs) {
			Pattern p = Pattern.compile(regExStr);
			Matcher matcher = p.matcher(str);
			if (matcher.find()) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 将表情字符串转为int型索引，如输入 f003 时返回 3
	 * @param msg
	 * @return
	 */
	public static int traEmoid(String msg){
		// For "f003" the f0 branch gives "03", then drops the leading zero and returns 3. For
		// "f101" it takes everything after the f and returns 101.
		String emoid=msg.substring(2);
		if(msg.startsWith("f0")){
			emoid=msg.substring(2);
			if(emoid.startsWith("0")){
				emoid=emoid.substring(1);
			}
		}else{
			emoid=msg.substring(1);			
		}
		System.out.println("表情信息为-"+emoid);
		return Integer.parseInt(emoid);
	}

	/**
	 * 新的表情转换1，传值为相对应的值
	 * @param msg
	 * @return
	 */
	public static int traEmoidnew(String msg){
		// Removes all square brackets and surrounding spaces, so "[12]" gives 12.
		String emoidString=msg.replaceAll("\\[", "").replaceAll("\\]", "").trim();
		return Integer.parseInt(emoidString);
	}

	/**
	 * 按照指定的正则表达式,对字符串进行分割,返回字符串数组
	 * 
	 * @param str
	 *            待分割字符串
	 * @param regEx
	 *            正则表达式
	 * @return
	 */
	public static String[] splitStr(String str, String regEx, int child) {

		Pattern p = Pattern.compile(regEx);
		String formatStr = "";
		Matcher matcher = p.matcher(str);
		while (matcher.find()) {
			// Joins the captured groups with backtick separators. When nothing matches, the whole
			// input is split on backticks instead.
			formatStr = formatStr + matcher.group(child) + "`";
		}
		return formatStr.equals("") ? str.split("\\`") : formatStr.split("\\`");
	}

	/**
	 * 在字符串中匹配到的表情前后插入换行,返回处理后的字符串
	 * 
	 * @param str
	 *            待处理字符串
	 * @param regEx
	 *            正则表达式
	 * @return
	 */
	public static String splitStr(String str, String regEx) {

		String reg = "f0[0-7 ][0-9]";
		Pattern p = Pattern.compile(reg);
		StringBuffer sb = new StringBuffer();
		Matcher matcher = p.matcher(str);
		while (matcher.find()) {
			String key = matcher.group();
			// Puts a newline on both sides of each face code, so "abf012cd" becomes
			// "ab\nf012\ncd", ready to split on newlines.
			matcher.appendReplacement(sb, "\n" + key + "\n");
		}
		matcher.appendTail(sb);
		return sb.toString();
	}


	/**
	 * 按照指定的正则表达式,对字符串进行分割,返回字符串数组
	 * 重载上边
	 * @param str
	 *            待分割字符串
	 * @param regEx
	 *            正则表达式
	 * @param child
	 *            需要提取的字符串
	 * @return
	 */
	public static String[] splitStr(String str, String regEx, int column, int child) {

		Pattern p = Pattern.compile(regEx);
		String formatStr = "";
		Matcher matcher = p.matcher(str);
		while (matcher.find()) {
			formatStr = formatStr + matcher.group(child) + "`";
		}
		return formatStr.equals("") ? str.split("\\`") : formatStr.split("\\`");
	}

	
	/**
	 * 返回json格式数据,  表情转为面索引值
	 * @param msg
	 * @return
	 */
	public static String getFaceJson(String msg){
		String json  ="";
		
		//1.表情分离,  
		String reg = "f0[0-7 ][0-9]";
		Pattern p = Pattern.compile(reg);
		StringBuffer sb = new StringBuffer();
		Matcher matcher = p.matcher(msg);
		while (matcher.find()) {
			// Wrapping each code in tabs and then splitting on tab isolates every code. A tab
			// already present in the text also splits it.
			matcher.appendReplacement(sb, "\t" + matcher.group() + "\t");
		}
		matcher.appendTail(sb);
		String[]  strs = sb.toString().split("\t");
		//2.json格式化
		for(String str : strs){
			//匹配到表情
			if(str.matches("f0[0-7][0-9]")){
				//去掉f后转为索引
				String faceIndex=str.substring(1);
				json = json + "{\"type\":2,\"Index\":"+ Integer.parseInt(faceIndex) +"},";
			}else{
				
				//在此处特殊符号要处理
				str = escapeControlChars(str.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\\""));
				// Empty pieces, such as the one in front of a leading face code, add no item.
				if(!TextUtils.isEmpty(str)){
					json = json + "{\"type\":1,\"text\":\""+ str +"\"},";
				}
			}
		}
		return json;
	}

	private static String escapeControlChars(String s) {
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
	
	
	public static void main(String[] args) {

		String zhengze = "f0[0-9]{2}|f10[0-7]";

		 String msgcont="我是众人我f101,;woew;wewe" + "\n" + ";ewewe;邪邪邪，5 哦【】【【】鱼，。、、；；‘看咯i哦522谢谢谢谢，53 32333333333333333333333333333333333354353 45345235325553453535歇息诶歇息诶f002";
		System.out.println("字符串的长度"+splitStr(msgcont,zhengze));
		String temp[];
		temp = splitStr(msgcont,zhengze).split("\n");
		for (int i = 0; i < temp.length; i++) {
			String msg = temp[i];
			if(!msg.equals("")) {
				if (findReturn(msg, zhengze)) {//如果找到有匹配值,则进行到此
					traEmoid(msg);//匹配值
				} else {//没有匹配值
					System.out.println("文本信息"+msg);
				}
			}
		}
	}
}
