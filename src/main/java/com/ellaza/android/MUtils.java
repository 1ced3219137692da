/*
 * Computes a checksum code for a string and packs three integers into one ID string, both written
 * with encodeNumber. encodeNumber writes a number as its digit count followed by its digits in the
 * digits alphabet, least significant digit first. decodeID reads back that layout, expecting each
 * count to be a single character. flipped and strictMode are shared static state: encodeID reads
 * strictMode and toggles flipped.
 */
package com.ellaza.android;

public class MUtils
{
   
    private static char[] digits = {};
    
    public static boolean flipped = false;
	public static boolean strictMode = false;

	
    
    /**
     * Line breaks are removed here too, so the text compared is the same text getCRCCode
     * checksums.
     */
    public static boolean checkCRC(String temp, String crc)
    {
    	temp = temp.replaceAll("\n", "");
    	temp = temp.replaceAll("\r", "");
    	return getCRCCode(temp).equals(crc);
    }
    
    public static String getCRCCode(String temp)
    {
    	String result = ""; 
    	try 
    	{
    		temp = temp.replaceAll("\n", "");
    		temp = temp.replaceAll("\r", "");
    		// If getBytes throws, the catch prints the error and the method returns the initial ""
    		// result.
    		byte[] buf = temp.getBytes(xorDecrypt(""));
			result = encodeNumber( xorChecksum(buf, buf.length) );
		} catch (Exception e)
		{
			e.printStackTrace();
		}
    	return result;
    }

	/**
	 * Reads three fields, each a one-character decimal length n followed by n digit characters.
	 * For example, "2ab1c1d" yields "ab", "c" and "d". If the input is malformed, the exception is
	 * printed and any slot not yet filled stays 0.
	 */
	public static int[] decodeID(String id)
	{
		int[] ret = new int[3];
		int i = 0;
		int j = i + 1;
		try
		{
			int n0 = Integer.parseInt(id.substring(i, j));
			String s0 = id.substring(j, j + n0);
			i = j + n0;
			j = i + 1;
			int n1 = Integer.parseInt(id.substring(i, j));
			String s1 = id.substring(j, j + n1);
			i = j + n1;
			j = i + 1;
			int n2 = Integer.parseInt(id.substring(i, j));
			String s2 = id.substring(j, j + n2);
			i = j + n2;
			j = i + 1;
			
			ret[0] = decodeNumber(s0);
			ret[1] = decodeNumber(s1);
			ret[2] = decodeNumber(s2);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	public static String encodeID(int x, int y, int a)
	{
		// Each value gets at most one wrap by 36000000, so only values within one range width
		// outside 0..36000000 come back into range. In strict mode, every negative x toggles the
		// shared flipped flag.
		if (x < 0)
		{
			x += 36000000;
			if (strictMode)
			{
				flipped = !flipped;
			}
		}
		if (x > 36000000)
		{
			x -= 36000000;
		}
		if (y < 0)
		{
			y += 36000000;
		}
		if (y > 36000000)
		{
			y -= 36000000;
		}
		if (a < 0)
		{
			// The char cast keeps the low 16 bits, so -1 becomes 65535.
			a = (char) a;
		}
		String strx = encodeNumber(x);
		String stry = encodeNumber(y);
		String stra = encodeNumber(a);
		return strx + stry + stra;
	}
	
	private static int xorChecksum(byte [] data, int length)
    {
    	int csum = 0;
    	// The loop starts at index 2, so the first two bytes never affect the result, which is
    	// masked to 0..255.
    	for (int i = 2; i < length; i++)
    	{
    		csum ^= data[i];
    	}
    	return (csum & 0xFF);
    }

	/**
	 * The do-while writes at least one digit, so 0 still produces a count of 1.
	 */
	private static String encodeNumber(int inum)
	{
		int digitNums = digits.length;
		int i = 1;
		StringBuffer sbuf = new StringBuffer();
		do
		{
			sbuf = sbuf.append(digits[inum % digitNums]);
			inum /= digitNums;
			i++;
		}
		while (inum != 0);
		return (i - 1) + sbuf.toString();
	}

	private static int decodeNumber(String snum)
	{
		int ret = 0;
		int len = snum.length();
		if (len == 0)
			return ret;
		int digitNums = digits.length;
		int i = 0;
		// Digit i has weight base^i, which matches encodeNumber's least-significant-first order. A
		// character not in the alphabet contributes -1 times its weight.
		for (i = 0; i < len; i++)
			ret += indexOfDigit(snum.charAt(i)) * (int) Math.pow(digitNums, i);
		return ret;
	}

	private static int indexOfDigit(char ch)
	{
		int ret = -1;
		int len = digits.length;
		for (int i = 0; i < len; i++)
		{
			if (digits[i] == ch)
				return i;
		}
		return ret;
	}
	
	// XORs each character with a repeating five-value key
	private static String xorDecrypt(String cso)
    {
		char [] key = cso.toCharArray();
		int keyLen = 5;
		char [] cs = key;
		int [] keyArray = {52, 76, 83, 114, 68};
		int len = cs.length;
		
		// The inner loop body runs once per outer pass, so character i is XORed with keyArray[i %
		// 5].
		for (int i = 0, p; i < len; )
		{
			for ( p = i; ; )
			{
				cs[i] ^= keyArray[p % keyLen];
				i++;
				p++;
				break;
			}
			if (i >= len)
				break;
		}
		return new String(cs);
    }
}
