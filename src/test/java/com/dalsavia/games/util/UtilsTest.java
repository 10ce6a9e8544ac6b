/*
 * Checks Utils' HTTP text fetch and file download against a GameServer started on a local port for
 * each test. Each server serves one JSON file, and a request for any other path is answered 404.
 */
package com.dalsavia.games.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dalsavia.games.host.GameServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = GameServer.start();
		server.putFile("/abtesting/monsters_abtesting.json", "{\"experiments\":[]}");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void httpGetGivesTheBodyOrNullWhenTheFileIsMissing() {
		assertEquals("{\"experiments\":[]}", Utils.getHttpResponse(server.url("/abtesting/monsters_abtesting.json"), null));
		// For a path the server doesn't hold, the 404 answer makes getHttpResponse return null
		// instead of throwing.
		assertNull(Utils.getHttpResponse(server.url("/abtesting/none.json"), null));
	}

	@Test
	public void downloadWritesTheFileAndFailsOnAMissingOne() throws Exception {
		// createTempFile leaves an empty file, so the content check proves the download wrote over
		// it.
		File target = File.createTempFile("download", ".json");
		Utils.downloadFromUrl(server.url("/abtesting/monsters_abtesting.json"), target.getPath());
		assertEquals("{\"experiments\":[]}", new String(Files.readAllBytes(target.toPath()), "UTF-8"));

		// Uses a name beside the target that no file has, so the exists check sees only what the
		// failed download left.
		File missing = new File(target.getParent(), "missing-" + target.getName());
		try {
			Utils.downloadFromUrl(server.url("/abtesting/none.json"), missing.getPath());
			fail("no IOException for a missing file");
		} catch (IOException expected) {
		}
		// A failed download must leave no partial file at the destination.
		assertFalse(missing.exists());
	}
}
