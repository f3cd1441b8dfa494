/*
 * Checks MainBiz.loadDataTypes on a type-table answer. Entries become DataTypes in order, and T
 * may be a number or a numeric string. Parsing stops at the first entry without T, so a valid
 * entry after it is dropped. A non-JSON body gives an empty list and null gives null.
 */
package com.oblevel.credit.credit.model.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oblevel.credit.model.entity.DataTypes;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The type table download: parsed entries up to the first bad one. */
@RunWith(RobolectricTestRunner.class)
public class MainBizTest {

	@Test
	public void typeTableParsesUntilFirstBadEntry() {
		MainBiz biz = new MainBiz(RuntimeEnvironment.getApplication());
		List<DataTypes> list = biz.loadDataTypes("[{\"T\":31,\"TName\":\"裁判文书\"},{\"T\":\"32\",\"TName\":\"被执行人\"},"
				+ "{\"TName\":\"x\"},{\"T\":34,\"TName\":\"y\"}]");
		assertEquals(2, list.size());
		assertEquals(31, list.get(0).t);
		assertEquals("裁判文书", list.get(0).tname);
		assertEquals(32, list.get(1).t);
		assertEquals("被执行人", list.get(1).tname);
		assertTrue(biz.loadDataTypes("<html>").isEmpty());
		assertNull(biz.loadDataTypes(null));
	}
}
