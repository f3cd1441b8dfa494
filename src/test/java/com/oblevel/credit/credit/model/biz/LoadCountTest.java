/*
 * Feeds LoadCount.loadCount raw answer bodies and records what reaches the countCallback. A call
 * happens only when both TotalNum and NewNum are present, and string or numeric values both arrive
 * as text. A missing field, a non-JSON body or null produce no call.
 */
package com.oblevel.credit.credit.model.biz;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The search home's counts: passed on as text, or not at all (also when no answer came). */
@RunWith(RobolectricTestRunner.class)
public class LoadCountTest {

	@Test
	public void countsReachListenerOnlyWhenBothPresent() {
		final List<String> got = new ArrayList<String>();
		LoadCount.countCallback cb = new LoadCount.countCallback() {
			public void callbackCount(String totalNum, String newNum) {
				got.add(totalNum + "/" + newNum);
			}
		};
		LoadCount count = new LoadCount();
		count.loadCount("{\"TotalNum\":\"1200\",\"NewNum\":\"3\"}", cb);
		count.loadCount("{\"TotalNum\":15,\"NewNum\":0}", cb);
		count.loadCount("{\"TotalNum\":\"9\"}", cb);
		count.loadCount("<html>", cb);
		count.loadCount(null, cb);
		assertEquals("[1200/3, 15/0]", got.toString());
	}
}
