package com.tencent.mbox;

/**
 * Decodes the base64 image data of a page; the work is handed on to the platform's decoder.
 */
final class Base64
{
	static byte[] decode(String text)
	{
		return java.util.Base64.getDecoder().decode(text);
	}
}
