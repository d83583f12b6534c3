/*
 * Tests how UUIDHelper keeps a device id while the game activity runs. The id is kept in three
 * stores: shared preferences, system settings and a file on external storage. The tests check the
 * order in which getUUID reads memory and then those stores, that each pack gets its own file,
 * that a store is skipped without its permission, and that one failing store does not stop the
 * others.
 */
package org.cocos2dx.ext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.provider.Settings;

import org.dalvaria.IF.IF;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UUIDHelperTest {

	private ActivityController<IF> controller;

	/** As a new process: nothing in memory. */
	private static void forget() throws Exception {
		// Overwrites the private cached field by reflection, as a new process would start, so
		// getUUID reads the stores again.
		Field cached = UUIDHelper.class.getDeclaredField("s_UUID");
		cached.setAccessible(true);
		cached.set(null, "");
	}

	@Before
	public void startGame() throws Exception {
		forget();
		// setup() runs the activity through create and resume, and IF.onCreate records it in
		// GameContext before super.onCreate.
		controller = Robolectric.buildActivity(IF.class).setup();
	}

	@After
	public void stopGame() {
		// GameContext keeps this destroyed activity until the next test's onCreate replaces it.
		controller.pause().stop().destroy();
	}

	private void grant(String... permissions) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
	}

	private String settingsUUID() {
		// Reads the key straight from system settings, without UUIDHelper, to see whether anything
		// was written there.
		return Settings.System.getString(controller.get().getContentResolver(), "dalmelio_uuid");
	}

	@Test
	public void getUUIDMakesOneAndEveryStoreKeepsIt() {
		grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_SETTINGS);
		String uuid = UUIDHelper.getUUID();

		// 36 is the length of a UUID string in its usual form: 32 hex digits and 4 hyphens.
		assertEquals(36, uuid.length());
		assertEquals(uuid, UUIDHelper.getUUIDFromLocalCache());
		assertEquals(uuid, UUIDHelper.getUUIDFromSystemSet());
		assertEquals(uuid, UUIDHelper.getUUIDFromSDCard(UUIDHelper.DEFAULT_PACK));
		assertEquals(uuid, UUIDHelper.getUUID());
		// A custom ext-pack id is the prefix ext followed by 36 lowercase hex digits and hyphens.
		assertTrue(UUIDHelper.createCustomUUID(controller.get(), UUIDHelper.EXT_PACK).matches("ext[0-9a-f-]{36}"));
	}

	@Test
	public void getUUIDTakesMemoryThenPreferencesThenSettingsThenTheFile() throws Exception {
		grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_SETTINGS);
		UUIDHelper.saveUUIDToSDCard("from-file", UUIDHelper.DEFAULT_PACK);
		// Only the file holds an id, so getUUID returns it, and the next asserts show that reading
		// it does not copy it into preferences or settings.
		assertEquals("from-file", UUIDHelper.getUUID());
		assertEquals("", UUIDHelper.getUUIDFromLocalCache());
		assertNull(settingsUUID());

		UUIDHelper.saveUUIDToSystemSet("from-settings");
		// The value in memory still wins over the newer settings value until forget clears it;
		// after that, settings outrank the file.
		assertEquals("from-file", UUIDHelper.getUUID());
		forget();
		assertEquals("from-settings", UUIDHelper.getUUID());

		// Once memory is empty, preferences outrank both settings and the file.
		UUIDHelper.saveUUIDToLocalCache("from-prefs");
		forget();
		assertEquals("from-prefs", UUIDHelper.getUUID());
	}

	@Test
	public void eachPackHasItsOwnFileNamedAfterThePackage() throws Exception {
		grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertTrue(UUIDHelper.saveUUIDToSDCard("ext-id", UUIDHelper.EXT_PACK));

		// The file lies under system/identity on external storage and is named after the package,
		// with the pack's suffix.
		File file = new File(Environment.getExternalStorageDirectory(), "system/identity/org.dalvaria.IFext");
		assertEquals("ext-id", new String(Files.readAllBytes(file.toPath())));
		assertEquals("ext-id", UUIDHelper.getUUIDFromSDCard(UUIDHelper.EXT_PACK));
		// The default pack's file was never written, so its lookup gives an empty string.
		assertEquals("", UUIDHelper.getUUIDFromSDCard(UUIDHelper.DEFAULT_PACK));
		// An empty id is refused, and the save returns false.
		assertFalse(UUIDHelper.saveUUIDToSDCard("", UUIDHelper.EXT_PACK));
	}

	@Test
	public void aStoreWithoutItsPermissionIsSkipped() {
		grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With storage write but not read permission, the file is written but reads back empty
		// until READ is granted; settings stay unset without WRITE_SETTINGS, while preferences
		// need no permission.
		UUIDHelper.saveUUID("kept", UUIDHelper.DEFAULT_PACK);

		assertEquals("kept", UUIDHelper.getUUIDFromLocalCache());
		assertNull(settingsUUID());
		assertEquals("", UUIDHelper.getUUIDFromSDCard(UUIDHelper.DEFAULT_PACK));
		grant(Manifest.permission.READ_EXTERNAL_STORAGE);
		assertEquals("kept", UUIDHelper.getUUIDFromSDCard(UUIDHelper.DEFAULT_PACK));
	}

	@Test
	public void aFailedPreferencesCommitLeavesTheOtherStores() throws Exception {
		grant(Manifest.permission.WRITE_SETTINGS);
		// A plain file where the preferences folder should be, so that commit() returns false.
		assertTrue(new File(controller.get().getDataDir(), "shared_prefs").createNewFile());

		// saveUUID still writes settings after the preferences commit fails.
		UUIDHelper.saveUUID("kept", UUIDHelper.DEFAULT_PACK);
		assertEquals("kept", settingsUUID());
	}
}
