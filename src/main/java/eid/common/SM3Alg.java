/*
 * Each call of digest hashes the whole message in a new SM3Digest, so an instance keeps no state
 * between calls.
 */
package eid.common;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * sm3摘要算法组件类，由BouncyCastle完成摘要计算
 */
public class SM3Alg {

	public static SM3Alg getInstance() {
		return new SM3Alg();
	}

	public byte[] digest(byte[] msg) {
		SM3Digest sm3 = new SM3Digest();
		sm3.update(msg, 0, msg.length);
		byte[] out = new byte[sm3.getDigestSize()];
		sm3.doFinal(out, 0);
		return out;
	}
}
