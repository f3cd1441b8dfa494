/*
 * Checks DBBiz's type table on the Robolectric application's SQLite database: it starts empty,
 * names with quotes come back as written, a second add with the same id keeps the later name, and
 * deleteData empties the table.
 */
package com.oblevel.credit.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oblevel.credit.model.entity.DataTypes;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The type table in SQLite: stored names by id, the last one kept, cleared on resync. */
@RunWith(RobolectricTestRunner.class)
public class DBBizTest {

	@Test
	public void typesStoredQueriedAndCleared() {
		DBBiz db = new DBBiz(RuntimeEnvironment.getApplication());
		assertTrue(db.queryType().isEmpty());
		db.addType(new DataTypes(33, "法院公告"));
		db.addType(new DataTypes(32, "O'Brien's \"list\""));
		db.addType(new DataTypes(33, "公告"));
		Map<String, String> types = db.queryType();
		// Two entries, not three: id 33 was added twice, and queryType keys the names by the id as
		// a string.
		assertEquals(2, types.size());
		assertEquals("公告", types.get("33"));
		assertEquals("O'Brien's \"list\"", types.get("32"));
		db.deleteData();
		assertTrue(db.queryType().isEmpty());
	}
}
