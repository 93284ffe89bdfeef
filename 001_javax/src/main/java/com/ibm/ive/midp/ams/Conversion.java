/*
 * Converts between hex text, byte arrays, strings and little-endian integers; hex output gives two
 * uppercase digits per byte and eight per int, and hex input reads one value per digit pair.
 */
package com.ibm.ive.midp.ams;

public class Conversion {

	public static byte[] byteArrayFromHexString(String s)
	{
		byte[] t = new byte[s.length() / 2];
		char c;
		int j = s.length();
		// Steps two characters at a time, so an odd-length string fails at charAt(i+1); "FF"
		// parses to 255 and becomes byte -1.
		for (int i=0; i<j; i+=2)
		{
			c = s.charAt(i);
			t[i / 2] = (byte) Integer.parseInt(""+ c + s.charAt(i+1),16);
		}
		return(t);
	}
		
	/**
	 * Reads len bytes little-endian, any len other than 1 to 3 acting as 4; {0x34, 0x12} with len
	 * 2 gives 0x34 + 0x12*256 = 0x1234.
	 */
	public static int bytesToInt(byte b[], int offset, int len)
	{
		int val =0;
		int pos;
		val = b[offset]&0xff;
		if (len==1) return(val);
		offset++;
		val += (b[offset]&0xff)*256;
		if (len==2) return(val);
		offset++;
		pos = b[offset]&0xff;
		if (len==3) return ((pos<<16)+val);
		offset++;
		pos +=(b[offset]&0xff)*256;
		return((pos<<16)+val);
	}
	
	public static void intToBytes(int val, byte b[], int offset, int len)
		{
		b[offset]=(byte)val; if (len==1) return;
		b[offset]=(byte)(val%256); 
		b[offset+1]=(byte)(val>>8); if (len==2) return;
		// Drops the two low bytes so the upper two land at offset+2 and offset+3.
		val >>=16;
		b[offset+2]=(byte)(val %256); if (len==3) return;
		b[offset+3]=(byte)(val>>8);
		}


	public static String stringFromHexString(String s)
	{
		String t="";
		char b, c;
		int j = s.length();
		for (int i=0; i<j; i+=2)
		{
			c = s.charAt(i);
			b = (char)(Integer.parseInt(""+ c + s.charAt(i+1),16)&0xff);
			t += b;
		}
		return(t);
	}

	public static String toHex(byte b)
	{
		String hexChars = "0123456789ABCDEF";
		int n = (int)b;
		// Makes the byte unsigned, so -1 becomes 255 and then "FF".
		if (n < 0) n += 256;
		int n1 = n/16;
		int n2 = n%16;
		return(hexChars.substring(n1,n1+1) +hexChars.substring(n2,n2+1));
	}

	public static String toHex(char ch)
	{
		// Only the char's low eight bits reach the output.
		return (toHex((byte)ch));
	}

	public static String toHex(int n)
	{
		String zeroes="00000000";
		String s=Integer.toHexString(n).toUpperCase();
		int temp=s.length();
		// Left-pads with zeros, so 255 yields "000000FF".
		if(temp<8)
			s=zeroes.substring(0,8-temp)+s;
		return(s);
	}

	public static String toHexString(byte b[])
		{
			return(toHexString(b,0,b.length));
		}


	public static String toHexString(byte b[], int offset, int len)
		{
			String s = "";
			int j=offset;
			for (int i=0; i<len; i++)
				{
				s += toHex(b[j]);
				j++;
				}
			return(s);
		}

	public static String toHexString(int b[])
		{
			return(toHexString(b,0,b.length));
		}

	public static String toHexString(int b[], int offset, int len)
		{
			String s = "";
			int j=offset;
			for (int i=0; i<len; i++)
				{
				s += toHex(b[j]);
				j++;
				}
			return(s);
		}

	public static String toHexString(String b)
		{
			// Bytes come from the platform default encoding.
			return(toHexString(b.getBytes()));
		}
		
	public static String toString(byte b[])
		{
		return(new String(b));
		}
		
	public static String toString(byte b[], int offset, int len)
	{
		return(new String(b, offset, len));
	}

}
