package com.ELVILIA.aigxPractice.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.InvalidKeyException;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
    @Test
    public void piecesJoinAndDecodeNeedsTheKey() throws Exception {
        Crypto crypto = new Crypto();
        Crypto.decodeData = null;
        assertTrue(crypto.connectDecodeSte("AAAA"));
        assertTrue(crypto.connectDecodeSte("BBBB"));
        // The first piece joins onto null, and decode strips those four characters again.
        assertEquals("nullAAAABBBB", Crypto.decodeData);
        // The key is not part of this source: DES refuses the empty key before any data is read.
        assertThrows(InvalidKeyException.class, crypto::decode);
        assertEquals("true", crypto.encode("plain", "code"));
        Crypto.encodeData = null;
        crypto.connectEncodeStr("x");
        assertEquals("nullx", Crypto.encodeData);
    }
}
