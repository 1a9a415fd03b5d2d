/*
 * Encrypts and decrypts strings with a key using an RC4-style keystream; authCode uses a 256-entry
 * permutation and authShortCode a 128-entry one. Encoding takes a 4-character salt from the
 * current time, prefixes the plaintext with a 26-character integrity header, XORs it, and returns
 * the salt plus Base64 text. Decoding reads the salt back, rebuilds the same keystream and checks
 * the header. Any operation other than "DECODE" encodes.
 */
package com.common.utils;

import java.io.UnsupportedEncodingException;

/**
 * 授权编码
 * 
 */

public class AuthCode {

	/**
	 * Returns the encoded text or, for "DECODE", the plaintext. A header mismatch, such as from a
	 * different key or method, returns an empty string.
	 */
	public static String authCode(String string, String operation, String key, int expriy) {
		// 动态密匙长度，相同的明文会生成不同密文就是依靠动态密匙
		int ckey_length = 4;

		String keya, keyb, keyc, cryptkey;

		// 参与加解密的密匙
		keya = key.length() > 16 ? MD5Encrypt.toMD5Lower(key.substring(0, 16)) : key;
		// 用于校验数据完整性的密匙
		keyb = key.length() > 16 ? MD5Encrypt.toMD5Lower(key.substring(16)) : "";

		if ("DECODE".equals(operation)) {
			// The salt is the first four characters written by the encoder; input shorter than
			// four characters makes substring throw.
			keyc = string.substring(0, ckey_length);
		} else {
			// The salt is the tail of a digest of the current millisecond time, so the same
			// plaintext encodes differently across calls.
			String timeStr = MD5Encrypt.toMD5Lower(String.valueOf(System.currentTimeMillis()));
			keyc = timeStr.substring(timeStr.length() - ckey_length);
		}

		// Encoder and decoder derive the same cipher key only when both the key and the salt
		// match.
		cryptkey = keya + MD5Encrypt.toMD5Lower(keya + keyc);

		int key_length = cryptkey.length();

		if ("DECODE".equals(operation)) {
			
			try {
				string = new String(Base64.decode(string.substring(ckey_length).getBytes()), "ISO_8859_1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// The header is ten '0' characters plus 16 digest characters of plaintext+keyb.
			string = "0000000000" + ( MD5Encrypt.toMD5Lower(string + keyb)).substring(0, 16) + string;
		}

		int string_length = string.length();

		String result = "";
		int[] box = new int[256];
		int[] rndkey = new int[256];
		// 产生密匙簿
		for (int i = 0; i <= 255; i++) {
			box[i] = i;
			// rndkey repeats cryptkey cyclically: with a 40-character key, rndkey[40] is
			// cryptkey's first character.
			rndkey[i] = cryptkey.charAt(i % key_length);
		}
		// 用固定的算法，打乱密匙簿
		int j = 0;
		for (int i = 0; i < 256; i++) {
			// Example: j=250, box[i]=3 and rndkey[i]=97 give (250+3+97)%256 = 94, so box[i] swaps
			// with box[94].
			j = (j + box[i] + rndkey[i]) % 256;
			int tmp = box[i];
			box[i] = box[j];
			box[j] = tmp;
		}
		// 核心加解密部分
		int a = 0;
		j = 0;
		// The same XOR step both encrypts and decrypts. Because box is permuted again for every
		// character, characters must be processed in order.
		for (int i = 0; i < string_length; i++) {
			a = (a + 1) % 256;
			j = (j + box[a]) % 256;
			int tmp = box[a];
			box[a] = box[j];
			box[j] = tmp;
			// 从密匙簿得出密匙进行异或，再转成字符
			char c = (char) (string.charAt(i) ^ box[(box[a] + box[j]) % 256]);
			result += c;
		}
		if ("DECODE".equals(operation)) {
			// A decoded text shorter than 26 characters makes substring throw instead of returning
			// "".
			if (result.substring(0, 10).equals("0000000000") && result.substring(10, 26).equals(MD5Encrypt.toMD5Lower(result.substring(26) + keyb).substring(0, 16))) {
				return result.substring(26);
			} else {
				return "";
			}
		} else {
			try {
				byte[] rbs = result.getBytes("ISO_8859_1");
				result = new String(Base64.encode(rbs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The salt goes first so the decoder can rebuild cryptkey.
			return keyc + replace(result, '=');
		}
	}
	
	/**
	 * This is authCode with a 128-entry permutation, so its output decodes only here.
	 */
	public static String authShortCode(String string, String operation, String key, int expriy) {
		// 动态密匙长度，相同的明文会生成不同密文就是依靠动态密匙
		int ckey_length = 4;
		
		String keya, keyb, keyc, cryptkey;
		
		// 参与加解密的密匙
		keya = key.length() > 16 ? MD5Encrypt.toMD5Lower(key.substring(0, 16)) : key;
		// 用于校验数据完整性的密匙
		keyb = key.length() > 16 ? MD5Encrypt.toMD5Lower(key.substring(16)) : "";
		
		if ("DECODE".equals(operation)) {
			keyc = string.substring(0, ckey_length);
		} else {
			String timeStr = MD5Encrypt.toMD5Lower(String.valueOf(System.currentTimeMillis()));
			keyc = timeStr.substring(timeStr.length() - ckey_length);
		}
		
		cryptkey = keya + MD5Encrypt.toMD5Lower(keya + keyc);
		
		int key_length = cryptkey.length();
		
		if ("DECODE".equals(operation)) {
			
			try {
				string = new String(Base64.decode(string.substring(ckey_length).getBytes()), "ISO_8859_1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			string = "0000000000" + ( MD5Encrypt.toMD5Lower(string + keyb)).substring(0, 16) + string;
		}
		
		int string_length = string.length();
		
		String result = "";
		int[] box = new int[128];
		int[] rndkey = new int[128];
		// 产生密匙簿
		for (int i = 0; i <= 127; i++) {
			box[i] = i;
			rndkey[i] = cryptkey.charAt(i % key_length);
		}
		// 用固定的算法，打乱密匙簿
		int j = 0;
		for (int i = 0; i < 128; i++) {
			j = (j + box[i] + rndkey[i]) % 128;
			int tmp = box[i];
			box[i] = box[j];
			box[j] = tmp;
		}
		// 核心加解密部分
		int a = 0;
		j = 0;
		for (int i = 0; i < string_length; i++) {
			a = (a + 1) % 128;
			j = (j + box[a]) % 128;
			int tmp = box[a];
			box[a] = box[j];
			box[j] = tmp;
			// 从密匙簿得出密匙进行异或，再转成字符
			char c = (char) (string.charAt(i) ^ box[(box[a] + box[j]) % 128]);
			result += c;
		}
		if ("DECODE".equals(operation)) {
			if (result.substring(0, 10).equals("0000000000") && result.substring(10, 26).equals(MD5Encrypt.toMD5Lower(result.substring(26) + keyb).substring(0, 16))) {
				return result.substring(26);
			} else {
				return "";
			}
		} else {
			try {
				byte[] rbs = result.getBytes("ISO_8859_1");
				result = new String(Base64.encode(rbs));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return keyc + replace(result, '=');
		}
	}
	
	/**
	 * Removes only the first occurrence of ch1, so "QQ==" becomes "QQ=". Empty input gives "".
	 */
	private static String replace(String str, char ch1)   
    {   
        String back = "";   
           
        if(str.length() == 0)   
        {   
            back = "";   
        }   
        else   
        {   
            int i = str.indexOf(ch1);   
            if(i!= -1)   
            {   
                StringBuilder strBack = new StringBuilder();   
                strBack.append(str.subSequence(0, i));                 
                strBack.append(str.substring(i + 1, str.length()));                 
                back = strBack.toString();   
            }   
            else  {   
                back = str;   
            }   
        }   
           
        return back;   
    } 

}
