/*
 * Seeds four units and a material whose base unit is piece, with multi-unit rows for box (12 over
 * 1) and bag (no numerator). It also seeds an item that uses box as its sale and assist unit, a
 * bare item with no material and an assist unit of 0L, and two users. The tests check ItemUtil's
 * item and unit lookups, conversion factors and their failures, and the unit lists per material.
 * They also check reads tied to the current user (shopping carts, collected items and control-unit
 * organisations), switching that user through RequestContext.
 */
package kd.drp.mdr.common.util;

import static kd.drp.mdr.common.Seed.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class ItemUtilTest {
	/**
	 * dozen is never linked to the material, so it serves as a unit the material lacks.
	 */
	private static DynamicObject piece, box, bag, dozen, material, item, bare, user1, user2;

	@BeforeClass
	public static void seed() {
		piece = row("bd_measureunits", "name", "piece");
		box = row("bd_measureunits", "name", "box");
		bag = row("bd_measureunits", "name", "bag");
		dozen = row("bd_measureunits", "name", "dozen");
		material = row("bd_material", "baseunit", piece);
		// 12 over 1 gives box a factor of 12 against piece.
		row("bd_multimeasureunit", "materialid", material, "measureunitid", box, "numerator", 12, "denominator", 1);
		// No numerator is set, so a factor for bag is expected to fail.
		row("bd_multimeasureunit", "materialid", material, "measureunitid", bag, "denominator", 1);
		item = row("mdr_item_info", "material", material, "saleunit", box, "assistunit", box, "hasattr", true);
		// No material, so getMaterialId gives null and queryAllUnit an empty set for this item.
		bare = row("mdr_item_info", "assistunit", 0L);
		user1 = row("bos_user");
		user2 = row("bos_user");
	}

	private static Object id(DynamicObject row) {
		return row.getPkValue();
	}

	private static void login(DynamicObject user) {
		// Sets the current user to the row's key as a string, which the code under test reads from
		// RequestContext.
		RequestContext.get().setUserId(id(user).toString());
	}

	@Test
	public void itemInfo() {
		// assertSame expects the very object saved in seed to be returned.
		assertSame(item, ItemUtil.loadInfoById(id(item), "material"));
		assertNull(ItemUtil.loadInfoById(0L, "material"));
		assertTrue(ItemUtil.getItemBizInfo(id(item)).getBoolean("hasattr"));
		// Only item has this material; bare has none, so it cannot match.
		assertEquals(id(item), ItemUtil.getInfoByQFilter(new QFilter("material", "=", id(material)), "id").get("id"));
		assertEquals(id(material), ItemUtil.getMaterialId(id(item)));
		assertNull(ItemUtil.getMaterialId(id(bare)));
	}

	@Test
	public void itemUnits() {
		// The base unit comes from the item's material (piece), not from the item's sale unit
		// (box).
		assertEquals(id(piece), ItemUtil.queryBaseUnitId(id(item)));
		assertEquals("piece", ((DynamicObject) ItemUtil.queryBaseUnitObj(id(item))).getString("name"));
		assertEquals(id(box), ItemUtil.querySaleUnitId(id(item)));
		// no such item
		assertNull(ItemUtil.queryBaseUnitId(-1L));
		assertNull(ItemUtil.querySaleUnitId(-1L));
		assertEquals("bag", ItemUtil.loadUnitInfo(id(bag)).getString("name"));
		// Two ids in and two rows out, with only id and name selected.
		assertEquals(2, ItemUtil.loadUnitInfo(Arrays.asList(id(piece), id(box)), "id,name").size());
		assertEquals(id(box), ItemUtil.queryAssistUnitId(id(item)));
		assertEquals("box", ((DynamicObject) ItemUtil.queryAssistUnitObj(id(item))).getString("name"));
		// a stored 0L is no assist unit
		assertNull(ItemUtil.queryAssistUnitId(id(bare)));
		HashSet<Object> all = new HashSet<>(Arrays.asList(id(piece), id(box), id(bag)));
		// The base unit plus both multi-units (piece, box and bag), whether asked through the item
		// or the material.
		assertEquals(all, ItemUtil.queryAllUnit(id(item)));
		assertEquals(all, ItemUtil.queryMaterialAllUnit(id(material)));
		// bare has no material, so the result is an empty set rather than null.
		assertEquals(new HashSet<>(), ItemUtil.queryAllUnit(id(bare)));
	}

	@Test
	public void conversionFactors() {
		// compareTo is used because BigDecimal.equals also compares scale, so 1 and 1.00 would
		// differ.
		assertEquals(0, BigDecimal.ONE.compareTo(ItemUtil.queryConversionFactor(id(item), id(piece))));
		// With one unit given, the factor is taken against the base unit: box to piece is 12 / 1 =
		// 12.
		assertEquals(0, new BigDecimal(12).compareTo(ItemUtil.queryConversionFactor(id(item), id(box))));
		// Naming piece as the target explicitly gives the same 12.
		assertEquals(0, new BigDecimal(12).compareTo(ItemUtil.queryConversionFactor(id(item), id(box), id(piece))));
		// a unit the material lacks, and one without a numerator
		for (DynamicObject unit : new DynamicObject[] {dozen, bag}) {
			try {
				// Both units are expected to throw KDBizException; reaching fail means nothing was
				// thrown.
				ItemUtil.queryConversionFactor(id(item), id(unit));
				fail("no error for " + unit.getString("name"));
			} catch (KDBizException expected) {
			}
		}
	}

	@Test
	public void materialUnitsFromService() {
		// 999L is no material, and it still gets a key with an empty list.
		Map<Object, List<Long>> units = ItemUtil.loadMaterialUnitsFromService(Arrays.asList(id(material), 999L));
		Map<Object, List<Long>> expected = new HashMap<>();
		// The expected list puts the base unit first, then box and bag in the order they were
		// seeded.
		expected.put(id(material), Arrays.asList((Long) id(piece), (Long) id(box), (Long) id(bag)));
		expected.put(999L, new ArrayList<>());
		assertEquals(expected, units);
	}

	@Test
	public void shoppingCartOfTheCurrentUser() {
		DynamicObject owner = row("mdr_customer");
		row("mdr_shopping_cart", "owner", owner, "customer", owner, "user", user1, "ispurchasing", false, "item", item, "qty", 3);
		// user2's line has the same owner and customer, so only the user filter keeps it out.
		row("mdr_shopping_cart", "owner", owner, "customer", owner, "user", user2, "ispurchasing", false, "item", bare);
		login(user1);
		// Owner and customer are the same row here, and false matches the ispurchasing value
		// seeded.
		DynamicObjectCollection cart = ItemUtil.getShoppingCartList(id(owner), id(owner), false);
		assertEquals(1, cart.size());
		assertEquals(id(item), cart.get(0).get("item.id"));
		assertEquals(3, cart.get(0).get("qty"));
	}

	@Test
	public void collectedItems() {
		// The row with iscombination "1" is left out, so user1's collection holds only item, not
		// bare.
		row("dbd_item_collection", "user", user1, "itemId", item, "iscombination", "0");
		row("dbd_item_collection", "user", user1, "itemId", bare, "iscombination", "1");
		row("dbd_item_collection", "user", user2, "itemId", bare, "iscombination", "0");
		login(user1);
		assertEquals(new HashSet<>(Arrays.asList(id(item))), ItemUtil.getCollectionItems());
		// With an explicit user id the current login is not used, and the result is user2's bare.
		assertEquals(new HashSet<>(Arrays.asList(id(bare))), ItemUtil.getCollectionItems(id(user2)));
	}

	@Test
	public void businessUnitOrgsOfTheUser() {
		// stored out of id order
		DynamicObject org3 = row("bos_org", "id", 9002L, "name", "north");
		DynamicObject org2 = row("bos_org", "id", 9001L, "name", "west");
		DynamicObject org1 = row("bos_org", "id", 9000L, "name", "east");
		// org2 is a control unit only in view 17 and is left out of the results, so only view 16
		// counts.
		DynamicObject view16 = row("bos_org_viewschema", "id", 16L);
		DynamicObject view17 = row("bos_org_viewschema", "id", 17L);
		row("bos_org_structure", "view", view16, "org", org3, "isctrlunit", true);
		row("bos_org_structure", "view", view16, "org", org1, "isctrlunit", true);
		row("bos_org_structure", "view", view16, "org", org2, "isctrlunit", false);
		row("bos_org_structure", "view", view17, "org", org2, "isctrlunit", true);
		// A structure row with no org, which must not add an entry.
		row("bos_org_structure", "view", view16, "isctrlunit", true);
		// user1 has allorg true, so every control unit in view 16 comes back (east and north),
		// sorted by id: 9000 before 9002.
		row("perm_userorg", "user", user1, "org", org2, "allorg", true);
		// user2 has allorg false and gets only its own org, north, which is a control unit in view
		// 16.
		row("perm_userorg", "user", user2, "org", org3, "allorg", false);
		// The supplier passed to getItemAllCuOrg returns this parameter, whose app id is mdr.
		FormShowParameter parameter = new FormShowParameter();
		parameter.setAppId("mdr");
		login(user1);
		DynamicObjectCollection all = ItemUtil.getItemAllCuOrg("mdr_item_info", () -> parameter);
		assertEquals(Arrays.asList(id(org1), id(org3)), Arrays.asList(all.get(0).get("id"), all.get(1).get("id")));
		assertEquals("east", all.get(0).get("name"));
		assertEquals(2, all.size());
		login(user2);
		DynamicObjectCollection some = ItemUtil.getItemAllCuOrg("mdr_item_info", () -> parameter);
		assertEquals(1, some.size());
		assertEquals(id(org3), some.get(0).get("id"));
	}
}
