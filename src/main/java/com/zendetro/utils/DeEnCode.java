/*
 * Scrambles and unscrambles strings by XOR-ing their GBK bytes with a fixed key. main round-trips
 * a sample through MyBase64 to show how encode and decode pair up.
 */
package com.zendetro.utils;

import java.nio.charset.Charset;

public class DeEnCode {

	private final static String key0 = "FECOI()*&<CKOLEHS";
	private final static Charset charset = Charset.forName("gbk");
	private static byte[] keyBytes = key0.getBytes(charset);

	public static String encode(String enc) {
		byte[] b = enc.getBytes(charset);
		for (int i = 0, size = b.length; i < size; i++) {
			// Each byte is XOR-ed with every key byte in turn, which equals a single XOR with all
			// the key bytes folded together, so running the same loop again restores the input.
			for (byte keyBytes0 : keyBytes) {
				b[i] = (byte) (b[i] ^ keyBytes0);
			}
		}
		return new String(b);
	}

	public static String decode(String dec) {
		byte[] e = dec.getBytes(charset);
		// dee refers to the same array as e, so each byte is read and overwritten in place.
		byte[] dee = e;
		for (int i = 0, size = e.length; i < size; i++) {
			for (byte keyBytes0 : keyBytes) {
				e[i] = (byte) (dee[i] ^ keyBytes0);
			}
		}
		return new String(e);
	}

	public static void main(String[] args) {

		String ming = "username=7778&password=PASSWORD_PLACEHOLDER&login_type=client&url=/ptmcall/ptmCdr/list/7778/665657";
		String enc = encode(ming);
		String s64 = MyBase64.encode(enc.getBytes());
		System.out.println(enc);
		System.out.println(s64);
		System.out.println(s64.length());
		String re_enc = MyBase64.getFromBASE64(s64);
		String re_ming = decode(re_enc);
		System.out.println("re_ming---->" + re_ming);

	}
}
