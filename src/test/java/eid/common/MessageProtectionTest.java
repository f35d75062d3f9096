/*
 * Checks the message protection helpers under the Robolectric runner: HMAC-SHA1 signatures bound
 * to text, factor and key; an SM4 ECB round trip with PKCS5 padding; an SM4 standard vector; every
 * HmacA algorithm through the strategy classes; and JsonFormat.buildKV's flattening, its refusals
 * and its printed demo line. The tests share only the hex key constant and build every other input
 * themselves.
 */
package eid.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageProtectionTest {

    static final String KEY = "00112233445566778899AABBCCDDEEFF";

    @Test
    public void hmacSha1SignatureVerifiesOnlyWithTheSameFactorAndKey() {
        String factor = MessageProtection.genHexString(8);
        String sign = MessageProtection.createSignHMACSHA1("a=1&b=2", factor, KEY);
        assertTrue(MessageProtection.verifySignHMACSHA1(sign, "a=1&b=2", factor, KEY));
        // Each of the three refusals changes exactly one input (the text, the factor or the key),
        // so together they show that each one feeds the signature.
        assertFalse(MessageProtection.verifySignHMACSHA1(sign, "a=1&b=3", factor, KEY));
        assertFalse(MessageProtection.verifySignHMACSHA1(sign, "a=1&b=2", "0011223344556677", KEY));
        assertFalse(MessageProtection.verifySignHMACSHA1(sign, "a=1&b=2", factor, "FFEEDDCCBBAA99887766554433221100"));
    }

    @Test
    public void sm4EcbPkcs5GivesTheTextBack() {
        String factor = MessageProtection.genHexString(8);
        String cipher = MessageProtection.encryptSM4ECBPKCS5("{\"appeidcode\":\"身份\"}", factor, KEY);
        assertEquals("{\"appeidcode\":\"身份\"}", MessageProtection.decryptSM4ECBPKCS5(cipher, factor, KEY));
    }

    @Test
    public void sm4KnownAnswer() {
        // The example of the SM4 standard (GB/T 32907-2016), one block without padding.
        byte[] key = CryptoFuncUtil.hexStringToBytes("0123456789ABCDEFFEDCBA9876543210");
        assertArrayEquals(CryptoFuncUtil.hexStringToBytes("681EDF34D206965E86B3E94F536E4246"),
                CryptoUtils.encryptSM4ECB(key, key));
    }

    @Test
    public void everyHmacSignsAndVerifies() throws CryptoException {
        byte[] text = "abc".getBytes(StandardCharsets.UTF_8);
        byte[] key = CryptoFuncUtil.hexStringToBytes(KEY);
        for (HmacA algorithm : HmacA.values()) {
            byte[] sign = UseCryptoStrategy.createSign(new HmacStrategy(algorithm, text, null, key));
            assertTrue(algorithm.name(), UseCryptoStrategy.verifySign(new HmacStrategy(algorithm, text, sign, key)));
            assertFalse(algorithm.name(), UseCryptoStrategy.verifySign(
                    new HmacStrategy(algorithm, "abd".getBytes(StandardCharsets.UTF_8), sign, key)));
        }
        // An HMAC-SM3 result is one SM3 digest of 256 bits, hence 32 bytes.
        assertEquals(32, UseCryptoStrategy.createSign(new HmacStrategy(HmacA.HMAC_SM3, text, null, key)).length);
    }

    @Test
    public void buildKVSortsAndFlattens() {
        // Keys come out sorted as a, b, c, and e is dropped because its value is empty. b's object
        // becomes x=1&y=2 after sorting, and c's two objects merge into k=v&m=n in sorted order.
        assertEquals("a=1&b=x=1&y=2&c=k=v&m=n",
                JsonFormat.buildKV("{\"c\":[{\"m\":\"n\"},{\"k\":\"v\"}],\"b\":{\"y\":\"2\",\"x\":\"1\"},\"e\":\"\",\"a\":\"1\"}"));
    }

    @Test
    public void buildKVRefusesWhatItCannotFlatten() {
        // A number value, an array of plain strings and text that is not JSON must each raise
        // IllegalArgumentException. fail(json) runs only when nothing is thrown, and its message
        // names the input.
        for (String json : new String[]{"{\"a\":1}", "{\"a\":[\"x\"]}", "not json"}) {
            try {
                JsonFormat.buildKV(json);
                fail(json);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void jsonFormatMainPrintsItsLine() {
        // The real System.out is kept and restored in finally, so tests that run after this one
        // still print to the console even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            JsonFormat.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("格式化后的KV序列数据：frog=青蛙&namelist=name=jack&name=lucy&zoo=上海动物园",
                printed.toString().trim());
    }
}
