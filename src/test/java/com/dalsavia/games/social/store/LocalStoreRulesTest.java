/*
 * Checks the rules the game-user store enforces locally, each test on fresh singletons with a BSB
 * user stored so game-user keys have an owner. Tests write through GameUserStore and then look at
 * the same data through DBController, using its dirty and all-rows queries or a raw SQL read of
 * USER_GAME. That way they see what is persisted, not just what the store hands back. The rules
 * covered are key validation, replacement and the dirty flag, encryption at rest, and refusing
 * writes once the database reaches its maximum size.
 */
package com.dalsavia.games.social.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreRulesTest {

	private Context ctx;
	private GameUserStore store;
	private DBController db;

	/**
	 * Order matters: reset clears the process-wide singletons first, and the BSB user is stored
	 * before StoreFactory hands out the store, so keyOf builds keys carrying the user's id
	 * (device-1 from BSB|device-1).
	 */
	@Before
	public void setUp() throws Exception {
		StoreTestSupport.reset();
		ctx = RuntimeEnvironment.getApplication();
		StoreTestSupport.loginBsbUser(ctx);
		store = StoreFactory.getUserGameStore(ctx);
		db = DBController.getInstance(ctx);
	}

	/**
	 * Reads the raw value column straight from SQLite, without the store's decryption; gives null
	 * when no row has the key.
	 */
	private String storedValue(String key) {
		Cursor cursor = db.getReadableDatabase().rawQuery("SELECT value FROM USER_GAME WHERE key = ?", new String[] { key });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Test
	public void keysMustBeShortSingleFields() throws Exception {
		// Each must make set throw StorageException: null, empty, a dot (the separator in stored
		// keys), a space, and a 34-character key.
		for (String bad : new String[] { null, "", "a.b", "two words", "k123456789012345678901234567890123" }) {
			try {
				store.set(bad, "v", false);
				fail("accepted key " + bad);
			} catch (StorageException expected) {
			}
		}
		// get and mset do not throw on a bad key: get falls back to the default and mset returns
		// false. Underscores, digits and a hyphen are accepted.
		assertEquals("dflt", store.get("a.b", "dflt"));
		assertFalse(store.mset(Collections.singletonMap("a.b", "v"), false));
		assertTrue(store.set("level_2-best", "v", false));
	}

	@Test
	public void bulkWriteOfNothingSucceedsAfterOneThatFailed() throws Exception {
		// The empty key makes this bulk insert fail; the empty mset that follows must still return
		// true, so the earlier failure must not leak into it.
		db.insertBulk(Collections.singletonMap("", "v"), DataTable.USER_GAME, false);
		assertTrue(store.mset(Collections.<String, String>emptyMap(), false));
	}

	@Test
	public void sameKeyReplacesValueAndMarksItDirtyUntilCleared() throws Exception {
		store.set("score", "10", false);
		store.set("score", "20", false);
		String key = store.keyOf("score");
		assertEquals("GU_monsters_device-1.score", key);
		assertEquals("20", store.get("score", null));
		assertEquals(Collections.singletonMap(key, "20"), db.getDirtyAll(DataTable.USER_GAME));

		// Clearing the dirty bit keeps the row: the dirty set empties but the table still has
		// exactly one row.
		db.updateDirtyBit(key, DataTable.USER_GAME);
		assertTrue(db.getDirtyAll(DataTable.USER_GAME).isEmpty());
		assertEquals(1, db.getAll(DataTable.USER_GAME).size());

		// rows the game-common cache writes are not dirty: they came from the server
		db.insertBulk(Collections.singletonMap("G_monsters.gold", "5"), DataTable.GAME_COMMON, false);
		assertTrue(db.getDirtyAll(DataTable.GAME_COMMON).isEmpty());
	}

	/**
	 * Both set and mset encrypt: the raw column differs from the plain text, while get,
	 * getDirtyAll and mget decrypt. mget skips keys with no row, so three names give a two-entry
	 * map.
	 */
	@Test
	public void encryptedValuesAreStoredEncryptedAndReadBackPlain() throws Exception {
		store.set("coins", "1500", true);
		store.mset(Collections.singletonMap("gems", "7"), true);

		assertNotEquals("1500", storedValue(store.keyOf("coins")));
		assertNotEquals("7", storedValue(store.keyOf("gems")));
		assertEquals("1500", store.get("coins", null));
		assertEquals("1500", db.getDirtyAll(DataTable.USER_GAME).get(store.keyOf("coins")));
		Map<String, String> plain = store.mget(Arrays.asList("coins", "gems", "missing"));
		assertEquals(2, plain.size());
		assertEquals("7", plain.get("gems"));
	}

	@Test
	public void writesStopWhenTheDatabaseReachesItsMaximumSize() throws Exception {
		// Each value is 100 KiB of 'x', so twenty writes make about 2000 KiB; the size limit must
		// be hit within them, and after that mset returns false instead of throwing.
		char[] chunk = new char[100 * 1024];
		Arrays.fill(chunk, 'x');
		try {
			for (int i = 0; i < 20; i++)
				store.set("blob" + i, new String(chunk), false);
			fail("no StorageSpaceException past BGS_maximum_disk_size");
		} catch (StorageSpaceException expected) {
		}
		assertFalse(store.mset(Collections.singletonMap("one", "more"), false));
	}
}
