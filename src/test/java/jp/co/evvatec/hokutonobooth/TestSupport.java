/*
 * Resets the process-wide HokutoDBHelper singleton by reflection on its static _self field.
 * Robolectric gives each test a new data directory, but a static helper would otherwise keep the
 * previous test's database open.
 */
package jp.co.evvatec.hokutonobooth;

import java.lang.reflect.Field;

import jp.co.evvatec.hokutonobooth.db.HokutoDBHelper;

/**
 * Shared test helper: HokutoDBHelper keeps one static instance for the whole process, while
 * Robolectric gives every test a fresh application and data directory.
 */
public class TestSupport {

	/** Closes and drops the shared database helper, so the next query creates and seeds a fresh database. */
	public static void resetDatabase() {
		try {
			Field self = HokutoDBHelper.class.getDeclaredField("_self");
			self.setAccessible(true);
			HokutoDBHelper old = (HokutoDBHelper) self.get(null);
			// A null field means no query has run yet. Otherwise the old connection is closed
			// before the field is cleared.
			if (old != null) old.getReadableDatabase().close();
			self.set(null, null);
		} catch (ReflectiveOperationException e) {
			// If _self is renamed, the test fails loudly instead of silently reusing a stale
			// database.
			throw new AssertionError(e);
		}
	}
}
