/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hexadecimal
 * through Commons Codec, with getContentBytes turning the text into bytes first.
 */
package com.ixnevio.gamecenter.utl;

import org.apache.commons.codec.binary.Hex;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IXNEVIO_MD5 {
	/**
	 * A null or empty charset falls back to the platform default encoding, and an unsupported
	 * charset name is rethrown as an unchecked RuntimeException.
	 */
	private static byte[] getContentBytes(String content, String charset) {  
        if (charset == null || "".equals(charset)) {  
            return content.getBytes();  
        }  
        try {  
           return content.getBytes(charset);  
        } catch (UnsupportedEncodingException e) {  
           throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charset);  
        }  
    } 
	
	public static String md5(String text) {
        byte[] bytes = getContentBytes(text, "UTF-8");
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }

        // The digest is always 16 bytes, so the hex string is always 32 characters long.
        bytes = md.digest(bytes);

        return Hex.encodeHexString(bytes);
    }
	
}
