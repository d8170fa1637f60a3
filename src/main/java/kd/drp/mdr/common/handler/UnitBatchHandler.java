/*
 * Lists the measure unit ids of an item's material, using ItemUtil both to find the material and
 * to load its units.
 */
package kd.drp.mdr.common.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.drp.mdr.common.util.ItemUtil;

/**
 * 计量单位批量处理
 */
public class UnitBatchHandler {
	/**
	 * 商品物料的全部计量单位
	 * @param itemPK 	商品信息PKID
	 * @return 计量单位ID列表，无物料时为空
	 */
	public List<Long> getUnitIdList(Object itemPK) {
		Object materialId = ItemUtil.getMaterialId(itemPK);
		// An item with no material gives an empty, mutable list rather than null.
		if (materialId == null) {
			return new ArrayList<>();
		}
		// The map is keyed by the same material id, so get returns that material's list.
		return ItemUtil.loadMaterialUnitsFromService(Collections.singletonList(materialId)).get(materialId);
	}
}
