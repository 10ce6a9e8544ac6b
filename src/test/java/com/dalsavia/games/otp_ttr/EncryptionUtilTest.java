package com.dalsavia.games.otp_ttr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptionUtilTest {

    @Test
    public void otpIsValidOnlyForItsNumber() throws Exception {
        String otp = EncryptionUtil.getOtpToken("9876543210");
        assertTrue(EncryptionUtil.isValidOtpToken("9876543210", otp));
        assertFalse(EncryptionUtil.isValidOtpToken("9876543211", otp));
    }
}
