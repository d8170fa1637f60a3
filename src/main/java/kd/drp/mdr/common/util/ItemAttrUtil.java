/*
 * Reads item mnemonic-code data from the item attribute-value, item info and assist-value entities
 * through static lookups that each build a QFilter from the given id and run one query or load.
 * Most methods return null for a null id instead of querying. getDefaultAttr, getDefaultAttrId and
 * getAttrList order rows by attrseq ascending, so the first row of an item is its default.
 * getAttrFilter builds on getAttrIds, hasAssistAttr(Object) reads the flag from
 * ItemUtil.getItemBizInfo, and the class keeps no state of its own.
 */
package kd.drp.mdr.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.impl.ORMImpl;
import kd.bos.orm.query.Distinctable;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 物料助记码工具类
 * <h1>Note:</h1> 
 * 1、本工具类的实体主要指 mdr_item_attrvalue（物料属性明细实体）、mdr_item_info（商品信息）、mdr_assist_value（商品助记码属性值）
 * 
 */
@SdkDeprecated
public class ItemAttrUtil {
	
	/**
	 * 根据PKID加载物料助记码明细信息
	 * @param attrId
	 * @return
	 */
	public static DynamicObject loadAttrInfo(Object attrId) {
		 // Null and any id whose string form is "0" both count as no record, so 0L and "0" return
		 // null without a load.
		 if(attrId==null || attrId.toString().equals("0")) return null;
		return BusinessDataServiceHelper.loadSingle(attrId, "mdr_item_attrvalue");
	}
	
	/**
	 * 根据PKID加载物料的助记码信息
	 * @param itemId
	 * @return
	 */
	public static DynamicObjectCollection getAttrInfoByItemId(Object itemId) {
		if(itemId==null) return null;
		QFilter fs=new QFilter("id", "=",itemId);
		// Reads the attribute entries of the item info record, ordered by attrentry.attr, one row
		// per entry with the attribute id and name.
		return QueryServiceHelper.query("mdr_item_info",
				"attrentry.attr,attrentry.attr.name", fs.toArray(),"attrentry.attr");
	}

	/**
	 * 根据物料PKID和助记码组PKID加载物料助记码值（属性组ID为NULL，则加载所有的助记码值）
	 * @param itemId
	 * @param attrId
	 * @return
	 */
	public static DynamicObjectCollection getAttrValuesByItemId(Object itemId,Object attrId) {
		if(itemId==null) return null;
		QFilter fs = new QFilter("item", "=",itemId);
		// Without attrId the filter stays on item alone, so values of every group come back.
		if (attrId!=null) {
			fs.and("attrentity.attrvalue.group", "=",attrId);
		}
		ORM orm = new ORMImpl();
		Distinctable dis = WithDistinctable.get();
		DynamicObjectCollection attrs=null;
		// Runs through ORMImpl.queryDataSet with distinct handling from WithDistinctable and a row
		// cap of 1000; try-with-resources closes the DataSet once toPlainDynamicObjectCollection
		// has read it.
		try (DataSet data = orm.queryDataSet(ItemAttrUtil.class.getName(),"mdr_item_attrvalue", "attrentity.attrvalue,attrentity.attrvalue.name", fs.toArray(), "", 1000, dis);){
			attrs=orm.toPlainDynamicObjectCollection(data);
		} 
		return attrs;
	}
	
	/**
	 * 根据物料助记码ID加载物料的助记码值信息
	 * @param itemattrvalueId
	 * @return
	 */
	public static DynamicObjectCollection getAttrValuesById(Object itemattrvalueId) {
		if(itemattrvalueId==null) return null;
		QFilter fs=new QFilter("id", "=",itemattrvalueId);
		ORM orm = new ORMImpl();
		Distinctable dis = WithDistinctable.get();
		DynamicObjectCollection attrs=null;
		// Same query shape as getAttrValuesByItemId, but filtered on the record id, also reading
		// the group and sorting by group descending before conversion.
		try (DataSet data = orm.queryDataSet(ItemAttrUtil.class.getName(),"mdr_item_attrvalue", "attrentity.attrvalue,attrentity.attrvalue.name,attrentity.attrvalue.group", fs.toArray(), "", 1000, dis)
				.orderBy(new String[]{"attrentity.attrvalue.group desc"});){
			attrs=orm.toPlainDynamicObjectCollection(data);
		} 
		return attrs;
	}
	
	/**
	 * 根据助记码值PKID加载物料的助记码组ID
	 * @param attrvalueId
	 * @return
	 */
	public static DynamicObjectCollection getAttrIdByAttrValueId(Object attrvalueId) {
		if(attrvalueId==null) return null;
		QFilter fs=new QFilter("id", "=",attrvalueId);
		// Filtering on the assist value id gives that value's group column, wrapped in a
		// collection.
		return QueryServiceHelper.query(
				"mdr_assist_value", "group", fs.toArray());
	}
		
	/**
	 * 根据商品信息PKID返回对应的助记码PKID
	 * @param itemId
	 * @return
	 */
	public static Set<Object> getAttrIds(Object itemId){
		if(itemId==null) return null;
		QFilter fs=new QFilter("item", "=",itemId);
		// Collects the id of every attribute-value record of the item into a set, so duplicate ids
		// collapse.
		return QueryUtil.querySingleCol("mdr_item_attrvalue", "id",fs.toArray());
	}
	
	/**
	 * 根据商品信息PKID返回 助记码 id,name,number,attrseq,attrentity.attrvalue
	 * @param itemId
	 * @return
	 */
	public static DynamicObject[] getAttrInfos(Object itemId){
		if(itemId==null) return null;
		QFilter fs=new QFilter("item", "=",itemId);
		// Unlike the query-based methods, this loads entity objects limited to the listed
		// properties, including the attrentity entries.
		return BusinessDataServiceHelper.load(
				"mdr_item_attrvalue", "id,name,number,attrseq,attrentity.attrvalue", fs.toArray());
	}
	
	/**
	 * 根据商品信息PKID返回对应商品信息PKID对应的助记码组
	 * @param itemId
	 * @return
	 */
	public static QFilter getAttrFilter(Object itemId) {
		// The id set from getAttrIds feeds an "in" filter, so the filter matches only this item's
		// attribute-value records.
		return new QFilter("id", "in",getAttrIds(itemId));
	}
	
	
	/**
	 * 根据商品信息ID获取该商品有无助记码
	 * @param itemId
	 * @return
	 */
	@Deprecated
	public static boolean hasAssistAttr(Object itemId) {
		// A missing item, or an id of "0", leaves hasattr false.
		DynamicObject itemInfo = ItemUtil.getItemBizInfo(itemId);
		boolean hasattr=false;
		if (null!=itemInfo) {
			hasattr=itemInfo.getBoolean("hasattr");
		}
		return hasattr;
	}
	
	/**
	 * 根据商品信息ID和助记码ID获取该商品助记码属性值是否存在
	 * @param itemId
	 * @param attrId
	 * @return true,表示为该商品助记码属性值存在 false,表示为该商品助记码属性值不存在
	 */
	public static boolean hasAssistAttr(Object itemId ,Object attrId) {
		if(itemId==null || attrId==null) return false;
		QFilter fs=new QFilter("item", "=",itemId);
		fs.and("id", "=", attrId);
		// Both item and record id must match, so a record belonging to another item reports false;
		// the lookup goes through the cache-backed loader.
		DynamicObject info = BusinessDataServiceHelper.loadSingleFromCache(
				"mdr_item_attrvalue", "id", fs.toArray());
		return  info == null ? false : true;
	}
	
		
	/**
	 * 根据商品信息PKID返回对应的默认助记码属性（取助记码排序seq为最小的为默认）
	 * @param itemId
	 * @return
	 */
	public static DynamicObject getDefaultAttr(Object itemId) {
		if(itemId==null) return null;
		QFilter fs=new QFilter("item", "=",itemId);
		// Ascending attrseq puts the default first; records with seq 2 and seq 1 give the seq-1
		// record.
		DynamicObjectCollection attrs = QueryServiceHelper.query(
				"mdr_item_attrvalue", "id", fs.toArray(),"attrseq");
		return attrs==null || attrs.size() == 0 ? null : attrs.get(0);
	}
	
	/**
	 * 根据商品信息PKID返回商品的助记码属性集合（按助记码排序seq排序）
	 * @param itemId
	 * @return
	 */
	public static DynamicObjectCollection getAttrList(Object itemId) {
		// Defaults the selected fields to id, name and number.
		return getAttrList(itemId, "id,name,number");
	}
	
	/**
	 * 根据商品信息PKID返回商品的助记码属性集合（按助记码排序seq排序）
	 * @param itemId
	 * @param field
	 * @return
	 */
	public static DynamicObjectCollection getAttrList(Object itemId,String field) {
		if(itemId==null) return null;
		QFilter fs=new QFilter("item", "=",itemId);
		return QueryServiceHelper.query(
				"mdr_item_attrvalue", field, fs.toArray(),"attrseq");
	}
	
	/**
	 * 根据商品信息PKID返回对应的默认助记码属性ID（取助记码排序seq为最小的为默认）
	 * @param itemId
	 * @return
	 */
	public static Object getDefaultAttrId(Object itemId) {
		DynamicObject attr = getDefaultAttr(itemId);
		return attr==null ? null : attr.get("id");
	}
	
	/**
	 * 根据商品信息PKID集合返回商品对应的默认助记码属性PKID（取助记码排序seq为最小的为默认）
	 * @param itemIds
	 * @return
	 */
	public static Map<Object, Object> getDefaultAttrId(Set<Object> itemIds) {
		// A null or empty set returns null, not an empty map.
		if(itemIds==null ||itemIds.size()==0) return null;
		QFilter fs=new QFilter("item", "in",itemIds);
		DynamicObjectCollection attrs = QueryServiceHelper.query(
				"mdr_item_attrvalue", "item,id", fs.toArray(),"item,attrseq");
		// Keyed by item id with its default record id; items without attribute records get no key.
		Map<Object,Object> attrids=new HashMap<>(itemIds.size());
		// Starting at 0L makes the first row's item count as a new group.
		Object olditem=0L;
		Object itemId=null;
		// 结果按商品、助记码排序排列，每个商品只取第一条
		for (DynamicObject attr : attrs) {
			itemId=attr.get("item");
			// Rows (A,seq1,id10), (A,seq2,id11), (B,seq1,id20) yield {A:10, B:20}, since only an
			// item change triggers a put.
			if (!olditem.equals(itemId)) {
				attrids.put(itemId, attr.get("id"));
				olditem=itemId;
			}
		}
		return attrids;
	}
	
}
