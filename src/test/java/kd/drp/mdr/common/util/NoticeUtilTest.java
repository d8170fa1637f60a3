/*
 * Checks NoticeUtil's two receiver lookups against customers and authorizations that are seeded
 * once for the whole class. getFilterIdsBySendObject is tested for each send-object code.
 * getFilterIdsBySendRange is tested for an empty range, for a range of removed-customer, group,
 * grade and customer rows, and for a blank row. Results are compared as sets of primary keys.
 */
package kd.drp.mdr.common.util;

import static kd.drp.mdr.common.Seed.entry;
import static kd.drp.mdr.common.Seed.object;
import static kd.drp.mdr.common.Seed.row;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;

public class NoticeUtilTest {
	private static DynamicObject owner, a, b, c, d, x, group01, grade2;

	@BeforeClass
	public static void seed() {
		DynamicObject grade1 = row("mdr_customer_grade");
		grade2 = row("mdr_customer_grade");
		owner = row("mdr_customer", "isinnerorg", true, "enable", "1");
		a = row("mdr_customer", "isinnerorg", true, "enable", "1", "grade", grade1);
		b = row("mdr_customer", "isinnerorg", true, "enable", "0");
		c = row("mdr_customer", "isinnerorg", false, "enable", "1", "grade", grade2);
		d = row("mdr_customer", "isinnerorg", false, "enable", "1");
		x = row("mdr_customer", "isinnerorg", false, "enable", "1");
		group01 = row("mdr_customer_group", "longnumber", "01");
		DynamicObject group0101 = row("mdr_customer_group", "longnumber", "01.01");
		DynamicObject group02 = row("mdr_customer_group", "longnumber", "02");
		row("mdr_customer_authorize", "owner", owner, "customer", a, "enable", "1", "customergroup", group01);
		row("mdr_customer_authorize", "owner", owner, "customer", b, "enable", "1", "customergroup", group0101);
		// This authorization is disabled, so c is expected in none of owner's receiver sets, even
		// though c itself is enabled.
		row("mdr_customer_authorize", "owner", owner, "customer", c, "enable", "0", "customergroup", group02);
		// d hangs under a, not under owner, so only send object 2 (every level) reaches it. The
		// d-to-a row below closes a cycle that the lookup must still finish on.
		row("mdr_customer_authorize", "owner", a, "customer", d, "enable", "1", "customergroup", group02);
		// a loop back up to a
		row("mdr_customer_authorize", "owner", d, "customer", a, "enable", "1", "customergroup", group02);
	}

	private static Set<Object> ids(DynamicObject... customers) {
		Set<Object> ids = new HashSet<>();
		// Collects primary keys into a HashSet, so the assertions ignore order and duplicates.
		Arrays.stream(customers).forEach(customer -> ids.add(customer.getPkValue()));
		return ids;
	}

	@Test
	public void receiversBySendObject() {
		// 0: enabled inner orgs; 1: enabled direct subordinates and owner; 2: every level and owner
		assertEquals(ids(owner, a), NoticeUtil.getFilterIdsBySendObject(owner.getPkValue(), "0"));
		assertEquals(ids(owner, a, b), NoticeUtil.getFilterIdsBySendObject(owner.getPkValue(), "1"));
		assertEquals(ids(owner, a, b, d), NoticeUtil.getFilterIdsBySendObject(owner.getPkValue(), "2"));
		// A code outside 0 to 2 is expected to give an empty set, not an error.
		assertEquals(ids(), NoticeUtil.getFilterIdsBySendObject(owner.getPkValue(), "3"));
	}

	@Test
	public void receiversBySendRange() {
		assertEquals(ids(a, b, d), NoticeUtil.getFilterIdsBySendRange(owner.getPkValue(), entry()));
		// c has no subordinates: b comes by the subgroup of 01, c by grade, x as customer, a excluded first
		assertEquals(ids(b, c, x), NoticeUtil.getFilterIdsBySendRange(c.getPkValue(), entry(
				object("entry", "customer", a, "isremoved", true),
				object("entry", "customergroup", group01),
				object("entry", "customergrade", grade2),
				object("entry", "customer", x))));
		// a blank row adds no one
		assertEquals(ids(a, b, d), NoticeUtil.getFilterIdsBySendRange(owner.getPkValue(), entry(object("entry"))));
	}
}
