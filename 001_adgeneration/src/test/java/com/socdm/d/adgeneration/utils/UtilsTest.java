/*
 * Unit tests for static helpers in the utils package: AES256Cipher, BitUtils, ClassUtils and
 * LogUtils under ADGSettings' debug switch. Robolectric supplies ShadowLog so log output can be
 * read back. tearDown turns debug logging off so the static setting does not carry into other
 * tests.
 */
package com.socdm.d.adgeneration.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @After
    public void tearDown() {
        ADGSettings.setDebugLogging(false);
    }

    @Test
    public void aes256RoundTripsAndAWrongKeyGivesNothing() {
        byte[] iv = new byte[16];
        // 32 ASCII bytes make the 256-bit key the cipher's name calls for.
        byte[] key = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] plain = "twenty bytes of text".getBytes(StandardCharsets.US_ASCII);
        byte[] crypted = AES256Cipher.encrypt(iv, key, plain);
        // 20 bytes of input are padded up to whole 16-byte blocks, giving 32 bytes of cipher text.
        assertEquals(32, crypted.length);
        assertArrayEquals(plain, AES256Cipher.decrypt(iv, key, crypted));
        byte[] wrongKey = "fedcba9876543210fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
        // Only inequality is asserted, which holds whether decryption yields other bytes or
        // nothing at all.
        assertFalse(java.util.Arrays.equals(plain, AES256Cipher.decrypt(iv, wrongKey, crypted)));
    }

    @Test
    public void bitUtilsReadsOneBasedBits() {
        // Bits count from 1 at the lowest: 5 is binary 101, so bit 3 is on and bit 2 off.
        assertTrue(BitUtils.isBitON(5, 3));
        assertFalse(BitUtils.isBitON(5, 2));
        // For -1 the result is false even though all of its bits are set, and position 0 gives
        // false as well.
        assertFalse(BitUtils.isBitON(-1, 1));
        assertFalse(BitUtils.isBitON(1, 0));
    }

    @Test
    public void classUtilsFindsEnumsByName() {
        String errorCode = ADGConsts.ADGErrorCode.class.getName();
        assertEquals(ADGConsts.ADGErrorCode.NO_AD, ClassUtils.getEnum(errorCode, "NO_AD"));
        // getEnumSet() with just the class name returns every constant of the enum.
        assertEquals(EnumSet.allOf(ADGConsts.ADGErrorCode.class), ClassUtils.getEnumSet(errorCode));
    }

    @Test
    public void debugLoggingSwitchesTheLibrarysLogLines() {
        ADGSettings.setDebugLogging(true);
        LogUtils.d("shown");
        ADGSettings.setDebugLogging(false);
        // The flag is read at each call, so turning it off silences the very next line.
        LogUtils.d("silenced");
        String logs = ShadowLog.getLogs().toString();
        assertTrue(logs.contains("shown"));
        assertFalse(logs.contains("silenced"));
    }
}
