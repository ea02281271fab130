/*
 * Encrypts bytes with 16-round TEA in a chained 8-byte block mode with random padding. encrypt
 * writes a header byte holding the pad count, random pad bytes, two random bytes, the plaintext
 * and seven zeros into block, and each full block goes to processBlock. That XORs it with the
 * previous cipher block (zeros for the first), enciphers it, and XORs the output with the previous
 * block's cipher input. All state is in fields that encrypt resets, so one instance must not
 * encrypt two arrays at once.
 */
package com.tencent.mbox;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public final class XteaCipher {

	private Random rand = new Random();
	// 随机填充数，之后用作当前块的写入位置
	private int padCount;
	// 填充计数
	private int fillCount;
	// 上一个密文块在输出中的位置
	private int prevPos;
	// 输出的位置
	private int outputPos;
	// 明文
	private byte[] block;
	// 上一次加密的块
	private byte[] lastXor;
	// 密文
	private byte[] cipherText;

	// 是否为第一个块
	private boolean firstBlock = true;
	// 密钥
	private byte[] key;

	/**
	 * Reads four bytes big-endian as unsigned; l never exceeds 32 bits, so the result equals l.
	 */
	private static long readUInt32(byte[] data, int offset) {
		long l = 0L;
		int j = offset + 4;
		for (int k = offset; k < j; k++) {
			l = l << 8 | 255 & data[k];
		}
		return 0xffffffffL & l | l >>> 32;
	}

	private void processBlock() {
		for (padCount = 0; padCount < 8; padCount++) {
			if (firstBlock)
				block[padCount] ^= lastXor[padCount];
			else
				block[padCount] ^= cipherText[prevPos + padCount];
		}

		byte[] cipherBlock = teaEncipher(block);
		System.arraycopy(cipherBlock, 0, cipherText, outputPos, 8);
		for (padCount = 0; padCount < 8; padCount++)
			cipherText[outputPos + padCount] ^= lastXor[padCount];

		System.arraycopy(block, 0, lastXor, 0, 8);
		prevPos = outputPos;
		outputPos += 8;
		padCount = 0;
		firstBlock = false;
	}

	// 16 轮 TEA 加密一个 8 字节块
	private byte[] teaEncipher(byte[] input) {
		int i = 16;
		try {
			long y = readUInt32(input, 0);
			long z = readUInt32(input, 4);
			long sum = 0L;
			long k0 = readUInt32(key, 0);
			long k1 = readUInt32(key, 4);
			long k2 = readUInt32(key, 8);
			long k3 = readUInt32(key, 12);

			for (int j = i; j-- > 0;) {
				// Masking keeps every value a 32-bit unsigned number; by precedence each update is
				// (k + (v<<4)) ^ (v + sum) ^ (k' + (v>>>5)).
				sum = 0xffffffffL & sum + 2654435769L;
				y = 0xffffffffL & y
						+ (k0 + (z << 4) ^ z + sum ^ k1 + (z >>> 5));
				z = 0xffffffffL & z
						+ (k2 + (y << 4) ^ y + sum ^ k3 + (y >>> 5));
			}

			ByteArrayOutputStream byteStream = new ByteArrayOutputStream(
					8);
			DataOutputStream dataStream = new DataOutputStream(
					byteStream);
			// Both halves go out big-endian; a byte-array stream does not throw, so the null
			// return is not reached in practice.
			dataStream.writeInt((int) y);
			dataStream.writeInt((int) z);
			dataStream.close();
			return byteStream.toByteArray();
		} catch (IOException e) {
		}
		return null;
	}

	public final byte[] encrypt(byte[] plain, byte[] keyBytes) {
		int i = plain.length;
		block = new byte[8];
		lastXor = new byte[8];
		padCount = 1;
		fillCount = 0;
		prevPos = 0;
		outputPos = 0;
		key = keyBytes;
		firstBlock = true;
		// Pads so the total is a multiple of 8: for 41 plain bytes (41+10)%8 is 3, giving 5 pad
		// bytes and 56 output bytes, that is 1 header + 5 pad + 2 random + 41 + 7 zeros.
		padCount = (i + 10) % 8;
		if (padCount != 0)
			padCount = 8 - padCount;

		cipherText = new byte[i + padCount + 10];
		// The low three bits hold the pad count 0..7; the high five are random.
		block[0] = (byte) (0xf8 & rand.nextInt() | padCount);
		for (int j = 1; j <= padCount; j++)
			block[j] = (byte) rand.nextInt();

		// From here padCount is the write position in block, just past the header and pad bytes.
		padCount++;
		for (int k = 0; k < 8; k++)
			lastXor[k] = 0;

		// Each time block fills, processBlock encrypts it and resets the position to 0.
		for (fillCount = 1; fillCount <= 2;) {
			if (padCount < 8) {
				block[padCount++] = (byte) rand.nextInt();
				fillCount++;
			}
			if (padCount == 8)
				processBlock();
		}

		int remaining = i;
		for (int index = 0; remaining > 0;) {
			if (padCount < 8) {
				block[padCount++] = plain[index++];
				remaining--;
			}
			if (padCount == 8)
				processBlock();
		}

		// The seven trailing zeros make the last block fill exactly at the end of cipherText.
		for (fillCount = 1; fillCount <= 7;) {
			if (padCount < 8) {
				block[padCount++] = 0;
				fillCount++;
			}
			if (padCount == 8)
				processBlock();
		}

		return cipherText;
	}
}
