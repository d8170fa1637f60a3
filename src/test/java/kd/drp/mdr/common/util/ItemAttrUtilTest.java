/*
 * Seeds two assist groups with their values (red and blue under colour, large under size), two
 * attribute definitions and three items. item1 has attributes and two attribute rows, at seq 2 and
 * 1. item2 is flagged as having no attributes but still has one row, at seq 5. item3 has neither.
 * The tests then check ItemAttrUtil's lookups by row, by item and by value, its filter and flags,
 * and that the default attribute is the row with the lowest attrseq.
 */
package kd.drp.mdr.common.util;

import static kd.drp.mdr.common.Seed.entry;
import static kd.drp.mdr.common.Seed.object;
import static kd.drp.mdr.common.Seed.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.QueryServiceHelper;

public class ItemAttrUtilTest {
	private static DynamicObject colour, size, red, blue, large, item1, item2, item3, redLarge, blueLarge, red2;

	@BeforeClass
	public static void seed() {
		colour = row("mdr_assist_group");
		size = row("mdr_assist_group");
		red = row("mdr_assist_value", "name", "red", "group", colour);
		blue = row("mdr_assist_value", "name", "blue", "group", colour);
		large = row("mdr_assist_value", "name", "large", "group", size);
		DynamicObject colourAttr = row("mdr_item_attr", "name", "colour");
		DynamicObject sizeAttr = row("mdr_item_attr", "name", "size");
		// Stored size first, while assistAttributes expects colour then size from
		// getAttrInfoByItemId.
		item1 = row("mdr_item_info", "hasattr", true, "attrentry",
				entry(object("attrentry", "attr", sizeAttr), object("attrentry", "attr", colourAttr)));
		// The flag is false but a row, red2, is still added; hasAssistAttr follows the flag and
		// reports false, while getDefaultAttrId still maps item2 to red2.
		item2 = row("mdr_item_info", "hasattr", false);
		// No flag and no attribute rows, so it gets no entry in the default-id map.
		item3 = row("mdr_item_info");
		// Seq 2 is saved before seq 1, so any ordering in the results comes from attrseq and not
		// from the order of saving.
		redLarge = attr(item1, 2, red, large);
		blueLarge = attr(item1, 1, blue, large);
		red2 = attr(item2, 5, red);
	}

	/**
	 * Saves one mdr_item_attrvalue row for the item, with the given seq, the name attr followed by
	 * the seq, and one attrentity line per assist value.
	 */
	private static DynamicObject attr(DynamicObject item, int attrseq, DynamicObject... values) {
		DynamicObjectCollection attrentity = new DynamicObjectCollection();
		for (DynamicObject value : values) {
			attrentity.add(object("attrentity", "attrvalue", value));
		}
		return row("mdr_item_attrvalue", "item", item, "attrseq", attrseq, "name", "attr" + attrseq, "attrentity", attrentity);
	}

	private static Object id(DynamicObject row) {
		return row.getPkValue();
	}

	private static List<Object> col(List<DynamicObject> rows, String field) {
		List<Object> values = new ArrayList<>();
		rows.forEach(row -> values.add(row.get(field)));
		return values;
	}

	@Test
	public void assistAttributes() {
		assertSame(redLarge, ItemAttrUtil.loadAttrInfo(id(redLarge)));
		// An id with no row gives null rather than an exception.
		assertNull(ItemAttrUtil.loadAttrInfo(0L));
		assertEquals(Arrays.asList("colour", "size"), col(ItemAttrUtil.getAttrInfoByItemId(id(item1)), "attrentry.attr.name"));
		// large comes once; the group filter keeps the colours
		assertEquals(new HashSet<>(Arrays.asList("red", "blue", "large")),
				new HashSet<>(col(ItemAttrUtil.getAttrValuesByItemId(id(item1), null), "attrentity.attrvalue.name")));
		// Three rows, not four: large appears in both attribute rows of item1 but is counted once.
		assertEquals(3, ItemAttrUtil.getAttrValuesByItemId(id(item1), null).size());
		assertEquals(new HashSet<>(Arrays.asList("red", "blue")),
				new HashSet<>(col(ItemAttrUtil.getAttrValuesByItemId(id(item1), id(colour)), "attrentity.attrvalue.name")));
		// redLarge was built with red then large, yet its values are expected as large then red.
		assertEquals(Arrays.asList("large", "red"), col(ItemAttrUtil.getAttrValuesById(id(redLarge)), "attrentity.attrvalue.name"));
		assertEquals(id(colour), ItemAttrUtil.getAttrIdByAttrValueId(id(red)).get(0).get("group"));
		// Only item1's rows; red2 belongs to item2.
		assertEquals(new HashSet<>(Arrays.asList(id(redLarge), id(blueLarge))), ItemAttrUtil.getAttrIds(id(item1)));
		assertEquals(2, ItemAttrUtil.getAttrInfos(id(item1)).length);
		assertEquals(2, QueryServiceHelper.query("mdr_item_attrvalue", "id", ItemAttrUtil.getAttrFilter(id(item1)).toArray()).size());
		assertTrue(ItemAttrUtil.hasAssistAttr(id(item1)));
		assertFalse(ItemAttrUtil.hasAssistAttr(id(item2)));
		assertTrue(ItemAttrUtil.hasAssistAttr(id(item1), id(redLarge)));
		// red2 is a row of item2, so checking it against item1 gives false.
		assertFalse(ItemAttrUtil.hasAssistAttr(id(item1), id(red2)));
		// Ordered by attrseq: blueLarge (seq 1) before redLarge (seq 2).
		assertEquals(Arrays.asList(id(blueLarge), id(redLarge)), col(ItemAttrUtil.getAttrList(id(item1)), "id"));
		// Selected with the name field only; attr1 before attr2 follows the same seq order.
		assertEquals(Arrays.asList("attr1", "attr2"), col(ItemAttrUtil.getAttrList(id(item1), "name"), "name"));
	}

	@Test
	public void defaultAttributeHasTheLowestSeq() {
		// blueLarge has seq 1, below redLarge's 2.
		assertEquals(id(blueLarge), ItemAttrUtil.getDefaultAttr(id(item1)).get("id"));
		assertEquals(id(blueLarge), ItemAttrUtil.getDefaultAttrId(id(item1)));
		Map<Object, Object> expected = new HashMap<>();
		expected.put(id(item1), id(blueLarge));
		expected.put(id(item2), id(red2));
		// item3 has no attribute rows and gets no key, so the map holds two entries.
		assertEquals(expected, ItemAttrUtil.getDefaultAttrId(new HashSet<>(Arrays.asList(id(item1), id(item2), id(item3)))));
	}
}
