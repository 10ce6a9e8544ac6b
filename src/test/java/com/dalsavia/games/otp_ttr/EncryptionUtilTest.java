/*
 * Checks that an OTP token is accepted for the number it was made from and rejected for a
 * neighbouring number. It also checks that secrets whose cipher text begins with a sign byte still
 * decode back into their time and number parts.
 */
package com.dalsavia.games.otp_ttr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionUtilTest {

    @Test
    public void otpIsValidOnlyForItsNumber() throws Exception {
        // The token comes only from the number, so the check below needs that same number; a
        // number differing in its last digit must fail.
        String otp = EncryptionUtil.getOtpToken("9876543210");
        assertTrue(EncryptionUtil.isValidOtpToken("9876543210", otp));
        assertFalse(EncryptionUtil.isValidOtpToken("9876543211", otp));
    }

    @Test
    public void secretsWhoseCipherTextStartsWithASignByteDecode() throws Exception {
        // The cipher text of the first starts with 0x00, of the second with 0xFF.
        for (String time : new String[] {"1700000000831", "1700000001665"}) {
            // The plain text joins the time and the international number with a bar, and
            // decodeSecret must return the two parts in that order.
            String secret = EncryptionUtil.encryptAndEncode(time + "|919876543210");
            assertArrayEquals(new String[] {time, "919876543210"}, EncryptionUtil.decodeSecret(secret));
        }
    }
}
