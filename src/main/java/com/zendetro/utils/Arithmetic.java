/*
 * Converts a 32-character hex string, such as a UUID without dashes, into 16 bytes at two
 * characters per byte, and prints each byte before returning them.
 */
package com.zendetro.utils;

public class Arithmetic {
	/**
	 * 32位 UUID 转为16进制byte数组
	 * @param uuid 32位UUID
	 */
	public static  byte[] get16UUID(String uuid)
	{
		uuid.toUpperCase();
		char []bytes = uuid.toUpperCase().toCharArray();
		byte []newBytes = new byte[16];
		int x = 0;
		for(int i=0;i<bytes.length;i+=2)
		{
			char b = bytes[i];
			if(b>='0'&&b<='9')
			{
				// The first character of each pair gives the high nibble and the second gives the
				// low one, so "A5" becomes 10<<4 = 160, then 160 | 5 = 165, stored as byte -91.
				newBytes[x] = (byte) ((((byte) (b-48))<<4));
			}else {
				newBytes[x] = (byte) ((((byte) (b-'A'+10))<<4));
			}
			
			char c = bytes[i+1];
			if(c>='0'&&c<='9')
			{
				newBytes[x] = (byte) (((byte) (c-48))|newBytes[x]);
			}else {
				newBytes[x] = (byte) ((((byte) (c-'A'+10)))|newBytes[x]);
			}
			
			x++;
		}
		for(int y=0;y<newBytes.length;y++)
		{
		System.out.println(newBytes[y]);
		}
		return newBytes;
	}
	
	

}
