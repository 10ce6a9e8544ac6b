/*
 * Drives phone login end to end: the number dialog, the OTP text that a local GameServer records,
 * and the incoming SMS that carries the code back. Each test starts from a fresh database
 * singleton and a Phone whose login has opened an EnterOTPDialog. Tests type into the dialog
 * through resource ids looked up by name, and feed SMS as SMS_RECEIVED broadcasts built from
 * hand-made PDUs. The main looper is idled after each step because the dialog, the receiver and
 * the server replies all post work to it.
 */
package com.dalsavia.games.social.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsavia.games.host.GameServer;
import com.dalsavia.games.host.PromoCouponsHost;
import com.dalsavia.games.otp_ttr.EnterOTPDialog;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.impl.phone.PhoneUser;
import com.dalsavia.games.social.store.DBController;
import com.dalsavia.games.social.store.UserStore;
import com.dalsavia.games.social.util.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Phone login: the number dialog, the OTP text sent through the server stand-in, and the SMS
 * that carries the OTP back.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
	/**
	 * The server addresses texts to this number with the 91 prefix, e.g. "919876543210: ...".
	 */
	private static final String NUMBER = "9876543210";

	private PromoCouponsHost server;
	private Activity activity;
	private Phone phone;
	private EnterOTPDialog dialog;
	private final List<LoginStatus> results = new ArrayList<LoginStatus>();

	@Before
	public void openDialog() throws Exception {
		// DBController keeps a static instance; it is closed and cleared by reflection so each
		// test opens its own database instead of one left over from an earlier test.
		Field db = DBController.class.getDeclaredField("dbController");
		db.setAccessible(true);
		if (db.get(null) != null)
			((DBController) db.get(null)).close();
		db.set(null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The promo host is keyed with the configured G_KEY value, and its calls and sentMessages
		// record what the login sends.
		server = GameServer.start().promo(ConfigManager.getString(activity, ConfigVariable.G_KEY));
		// Pointing STORE_BASEPATH at the server sends the phone login's requests to it; this must
		// happen before the login starts.
		activity.getSharedPreferences("BGS_shared_preferences", 0).edit()
				.putString(ConfigVariable.STORE_BASEPATH.toString(), server.baseUrl()).commit();
		phone = new Phone(activity, new SocialNetworkListener() {
			@Override
			public void onLogin(SocialNetwork networkObject, LoginStatus status, Exception e) {
				results.add(status);
			}
		});
		phone.login();
		// The dialog is taken right after login() as the most recent dialog shown.
		dialog = (EnterOTPDialog) ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void otpSmsFromTheServerLogsTheUserIn() throws Exception {
		assertTrue(dialog.isShowing());
		String text = typeNumberAndConfirm(NUMBER, 1);
		assertTrue(text, text.startsWith("91" + NUMBER + ": "));
		// The send request names TGAMES as sender, which is the sender the SMS must come from
		// below.
		assertTrue(server.calls.get(0), server.calls.get(0).contains("senderId=TGAMES"));

		// Only the body after "91<number>: " is sent back, as the real SMS would carry it.
		receiveSms("TGAMES", text.substring(text.indexOf(": ") + 2));

		assertEquals(1, results.size());
		assertEquals(LoginStatus.SUCCESS, results.get(0));
		assertTrue(phone.isLoggedIn());
		assertEquals(NUMBER, phone.getContactNumber());
		// Login stores a PhoneUser under the phone network's nid.
		assertTrue(new UserStore(activity).get(new UserStore(activity).getNid(SocialNetworkID.SNID_PHONE.getName())) instanceof PhoneUser);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void wrongNumbersAndCodesDoNotLogIn() throws Exception {
		// A five-digit number is rejected locally: no text is sent and a toast asks for the
		// correct number.
		typeNumberAndConfirm("98765", 0);
		assertEquals("Please enter the correct mobile number", ShadowToast.getTextOfLatestToast());

		String text = typeNumberAndConfirm(NUMBER, 1);
		String otp = text.substring(text.length() - 5);
		// The OTP is the last five characters of the text; the fake code is 00000, or 11111 when
		// the OTP is 00000 itself, so it always differs from the real one.
		receiveSms("TGAMES", "Your code is: " + (otp.equals("00000") ? "11111" : "00000"));
		// The right body from any sender other than TGAMES is ignored.
		receiveSms("OTHERS", text.substring(text.indexOf(": ") + 2));

		assertTrue(results.isEmpty());
		assertFalse(phone.isLoggedIn());
		assertNull(phone.getContactNumber());
	}

	@Test
	public void anUnreadableSmsThenTheEndOfTheWaitAsksToReconfirm() throws Exception {
		typeNumberAndConfirm(NUMBER, 1);
		// A delivery report: an SMS-STATUS-REPORT PDU, which has no originating address.
		receivePdu(new byte[] {0x00, 0x06, 0x01, 0x00, (byte) 0x81, 0x62, 0x21, 0x71, 0x11, 0x00, 0x00,
				0x00, 0x62, 0x21, 0x71, 0x11, 0x00, 0x00, 0x00, 0x00});

		// Advancing the looper clock by 60 seconds lets the wait time out after the unreadable
		// SMS, leaving the dialog open and asking to re-confirm.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

		assertEquals("Please re-confirm your number", description());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void backWhileWaitingEndsTheWaitAndTheSmsListener() throws Exception {
		String text = typeNumberAndConfirm(NUMBER, 1);
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());

		// After back, the same 60 seconds change nothing: the description stays as it was and a
		// later correct SMS does not log in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("The number is being verified", description());
		receiveSms("TGAMES", text.substring(text.indexOf(": ") + 2));

		assertTrue(results.isEmpty());
		assertFalse(phone.isLoggedIn());
	}

	/** Types the number, presses confirm and waits for the server stand-in's texts; returns the last. */
	private String typeNumberAndConfirm(String number, int textsExpected) throws Exception {
		((EditText) dialog.findViewById(id("editable_dialogbox"))).setText(number);
		View confirm = dialog.findViewById(id("btn_confirm"));
		confirm.performClick();
		// The server answers on another thread, so this polls up to 250 times at 20 ms, about five
		// seconds, idling the looper each time to run posted replies.
		for (int i = 0; i < 250 && server.sentMessages.size() < textsExpected; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more short wait and idle catch any extra text, so the exact-count assertion also
		// fails when more texts arrive than expected.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(textsExpected, server.sentMessages.size());
		// Returns null when no text was expected, otherwise the newest text.
		return textsExpected == 0 ? null : server.sentMessages.get(textsExpected - 1);
	}

	private void receiveSms(String from, String body) {
		receivePdu(deliverPdu(from, body));
	}

	private void receivePdu(byte[] pdu) {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The receiver reads the message from the "pdus" extra, an array holding one PDU per part.
		sms.putExtra("pdus", new Object[] {pdu});
		activity.sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String description() {
		return ((TextView) dialog.findViewById(id("desc_dialog_textview"))).getText().toString();
	}

	private int id(String name) {
		// Views are looked up by resource name in the app package, not through compiled R
		// constants.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/** A GSM SMS-DELIVER PDU from an alphanumeric sender, in the 7-bit default alphabet. */
	private static byte[] deliverPdu(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no SMSC address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		// Alphanumeric addresses give their length in semi-octets of packed septets: "TGAMES" is 6
		// × 7 = 42 bits, so (42 + 3) / 4 = 11.
		pdu.write((from.length() * 7 + 3) / 4); // address length in semi-octets
		pdu.write(0xD0); // alphanumeric address
		byte[] address = pack7(from);
		pdu.write(address, 0, address.length);
		pdu.write(0x00); // protocol id
		pdu.write(0x00); // 7-bit data coding
		pdu.write(new byte[] {0x62, 0x21, 0x71, 0x11, 0x00, 0x00, 0x00}, 0, 7); // time stamp
		// In the 7-bit alphabet the user data length counts septets, which is one per character.
		pdu.write(body.length());
		byte[] data = pack7(body);
		pdu.write(data, 0, data.length);
		return pdu.toByteArray();
	}

	/**
	 * Packs each character's low 7 bits starting at bit i × 7. The array holds ceil(7n / 8) bytes,
	 * e.g. 6 for "TGAMES". A character whose offset r within its byte is above 1 spills its top
	 * bits into the next byte. For i = 1 the offset is 7: the low bit of the character becomes bit
	 * 7 of byte 0, and the other six bits fill byte 1. The cast to byte drops the bits shifted
	 * past the first byte.
	 */
	private static byte[] pack7(String s) {
		byte[] out = new byte[(s.length() * 7 + 7) / 8];
		for (int i = 0; i < s.length(); i++) {
			int c = s.charAt(i) & 0x7f, bit = i * 7, r = bit % 8;
			out[bit / 8] |= (byte) (c << r);
			if (r > 1) {
				out[bit / 8 + 1] |= (byte) (c >> (8 - r));
			}
		}
		return out;
	}
}
