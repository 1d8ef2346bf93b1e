/*
 * Checks the AES cipher builder end to end. ECB and CBC ciphers built from a text, hex or
 * generated key must give back the plain text after a round trip. Wrong keys, unpadded short hex
 * keys, missing keys and short input under NoPadding must throw. Each case builds its own cipher,
 * so the tests share no state.
 */
package com.gitee.obvolix.tools.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.gitee.obvolix.tools.codec.bytes.HexCodec;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class AesCipherTest {

    @Test
    void ecbRoundTripAndWrongKey() {
        CipherService cipher = AesCipher.builder().secretKey("my secret").randomChars(4).buildEcbCipher();
        String encrypted = cipher.encrypt("hello 你好");
        assertEquals("hello 你好", cipher.decrypt(encrypted));
        // random chars around the text give another cipher text each time
        assertNotEquals(encrypted, cipher.encrypt("hello 你好"));

        // This cipher has no random chars, so its cipher text is fixed. Decrypting it with another
        // key must end in IllegalStateException, not in some wrong text.
        String fixed = AesCipher.builder().secretKey("my secret").buildEcbCipher().encrypt("hello");
        CipherService other = AesCipher.builder().secretKey("other secret").buildEcbCipher();
        assertThrows(IllegalStateException.class, () -> other.decrypt(fixed));

        byte[] bytes = "bytes".getBytes(StandardCharsets.UTF_8);
        // A generated key needs no secret text, and the byte overloads must return the same bytes
        // after a round trip.
        CipherService generated = AesCipher.builder().generateKey().buildEcbCipher();
        assertArrayEquals(bytes, generated.decrypt(generated.encrypt(bytes)));
    }

    @Test
    void cbcRoundTripWithInitVectors() {
        AesCipher.CbcDefault cbc = AesCipher.builder().secretKey("my secret").buildCbcCipher();
        AesCipher.CbcCipher zero = cbc.zeroInitVector();
        // The default CBC cipher must give the same cipher text as zeroInitVector(), so it uses
        // that vector when none is set.
        assertEquals(cbc.encrypt("text"), zero.encrypt("text"));

        AesCipher.CbcCipher random = cbc.generateInitVector();
        String encrypted = random.encrypt("text");
        assertNotEquals(zero.encrypt("text"), encrypted);
        assertEquals("text", random.decrypt(encrypted));
        // Rebuilding from the vector string, decoded as hex, must decrypt the same cipher text, so
        // the string form of the vector is hex.
        AesCipher.CbcCipher same = cbc.initVector(random.getInitVectorString(), HexCodec.INSTANCE);
        assertEquals("text", same.decrypt(encrypted));
    }

    @Test
    void keysAndPaddingRules() {
        // a hex key is not padded: it must have an AES length
        assertThrows(IllegalArgumentException.class,
            () -> AesCipher.builder().secretKey("00112233", HexCodec.INSTANCE));
        // With the third argument true, the short hex key is padded instead of rejected, and the
        // stored key text has length 32.
        assertEquals(32, AesCipher.builder().secretKey("00112233", HexCodec.INSTANCE, true)
            .buildEcbCipher().options().getSecretKey().length());
        // Building without any key must fail.
        assertThrows(IllegalStateException.class, () -> AesCipher.builder().buildEcbCipher());

        CipherService noPadding = AesCipher.builder().secretKey("k").padding("NoPadding").buildEcbCipher();
        // NoPadding only takes input that fills whole 16-byte AES blocks. The 16 ASCII characters
        // here fill one block, while the 5 characters below fail at encrypt.
        assertEquals("0123456789abcdef", noPadding.decrypt(noPadding.encrypt("0123456789abcdef")));
        assertThrows(IllegalStateException.class, () -> noPadding.encrypt("short"));
    }
}
