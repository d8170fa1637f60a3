/*
 * Looks up item data: item info by id or filter, the item's material and its base, sale and assist
 * units, unit conversion factors, shopping cart and favourite rows for the user from UserUtil,
 * material units from a remote business service, and the organizations a user may use for item
 * data. Methods are static, and the only shared state is the constant cols array used by
 * getItemBizInfo. Conversion goes item to material through getMaterialId, then to the bd_material
 * base unit or a bd_multimeasureunit ratio, and the three-argument overload divides two such
 * factors. getItemAllCuOrg chains permission, org-function, control-view and control-plugin
 * filters into one bos_org query.
 */
package kd.drp.mdr.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.basedata.IBaseDataCtrlPlugin;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.drp.mdr.common.StringUtils;
import kd.drp.mdr.common.f7.F7Utils;
import kd.drp.mdr.common.handler.UnitBatchHandler;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 商品工具类
 * 
 *<h1>Note:</h1>本工具类的实体主要指 mdr_item_info（商品信息实体）、bd_measureunits（计量单位）和 mdr_shopping_cart（采购车）中的 商品实体
 */
public class ItemUtil {
	//商品相关的基础资料名称
	private static final String[] cols={"itemclass","thumbnail","hasattr","referenceprice",		//基本信息
										"conversionfor",										//辅销单位
			                    		"itemclassentity.goodsclasssid"};						//品牌
	/**
	 * 根据PKID加载商品信息
	 * @param itemId 	商品信息PKID
	 * @param fields  	待加载的字段
	 * @return DynamicObject
	 */
	@Deprecated
	public static DynamicObject loadInfoById(Object itemId,String fields) {
		// Null and an id whose string form is "0" return null without a load.
		if(itemId==null|| itemId.toString().equals("0")) return null;
		return BusinessDataServiceHelper.loadSingle(itemId, "mdr_item_info",fields);
	}
	
	/**
	 * 获取商品业务信息，将 商品相关的基础资料，如果从缓存中找不到，自动从数据库加载
	 * 商品相关的基础资料名称：<br>
	 * ①基本信息<br>
	 * 商品分类，缩略图，是否启用助记码，参考价<br>
	 * ②辅助销售单位<br>
	 * 辅助销售单位<br>
	 * ③品牌<br>
	 * 品牌
	 * @param itemId 	商品信息PKID
	 * @return DynamicObject （从缓存加载）
	 */
	@SdkDeprecated
	public static DynamicObject getItemBizInfo(Object itemId) {
		// The selected properties are built from the cols array by F7Utils.getSelectCols, and the
		// cache-backed loader is used instead of a direct load.
		if(itemId==null|| itemId.toString().equals("0")) return null;
		// 加载商品信息，先从缓存，再从数据库
		return BusinessDataServiceHelper.loadSingleFromCache(itemId,"mdr_item_info", F7Utils.getSelectCols(cols));
	}

	
	/**
	 * 根据指定查询条件查询商品信息
	 * @param fs 	查询条件
	 * @param fields 	待加载的字段
	 * @return DynamicObject
	 */
	public static DynamicObject getInfoByQFilter(QFilter fs,String fields) {
		// Returns a single row matching the caller's filter with only the caller's fields.
		return QueryServiceHelper.queryOne("mdr_item_info", fields,fs.toArray());
	}
	
	/**
	 * 根据PKID查询商品信息实体上的物料
	 * @param itemId 	商品信息PKID
	 * @return Object 物料PKID
	 */
	@Deprecated
	public static Object getMaterialId(Object itemId) {
		if(itemId==null) return null;
		QFilter fs=new QFilter("id", "=",itemId);
		// Asks QueryUtil for at most one material value, then returns it or null when the item has
		// none.
		List<Object> materialIds = QueryUtil.querySingleCol("mdr_item_info", "material", fs.toArray(), null,1);
		if (materialIds==null || materialIds.size() == 0) {
			return null;
		}
		return materialIds.get(0);
	}
	
	/**
	 * 根据商品信息PKID查询物料上的基本计量单位
	 * @param itemPK    商品信息PKID
	 * @return Object 基本计量单位ID
	 */
	@Deprecated
	public static Object queryBaseUnitId(Object itemPK) {
		if(itemPK==null) return null;
		QFilter f = new QFilter("id", "=", itemPK);
		// Reads the base unit through the material reference in one query; a missing item gives
		// null.
		DynamicObject item = QueryServiceHelper.queryOne(
				"mdr_item_info", "material.baseunit", f.toArray());
		if(item==null) return null;
		return item.get("material.baseunit");
	}
	
	
    /**
     * @Description 根据商品信息PKID查询商品上的销售单位
     * @param itemPK    商品信息PKID
     * @return Object 主销售单位ID
     */
    public static Object querySaleUnitId(Object itemPK) {
        if (itemPK == null) {
            return null;
        }
        QFilter f = new QFilter("id", "=", itemPK);
        // The sale unit is read from the item itself, whereas queryBaseUnitId goes through the
        // material.
        DynamicObject item = QueryServiceHelper.queryOne("mdr_item_info", "saleunit", f.toArray());
        if (item == null) {
            return null;
        }
        return item.get("saleunit");
    }
	
	
	
	/**
	 * 根据商品信息PKID查询物料上的基本计量单位
	 * @param itemPK    商品信息PKID
	 * @return Object 基本计量单位FID 计量单位实体
	 */
	@Deprecated
	public static Object queryBaseUnitObj(Object itemPK) {
		Object unitId=queryBaseUnitId(itemPK);
		// 0L counts as no unit as well as null, so an empty reference never triggers a load.
		if(unitId==null || unitId.equals(0L)) return null;
		return loadUnitInfo(unitId);
	}
	
	
	/**
	 * 根据计量单位PKID加载计量单位信息
	 * @param unitId 	计量单位PKID
	 * @return DynamicObject
	 */
	@Deprecated
	public static DynamicObject loadUnitInfo(Object unitId) {
		// Loads the full measurement unit record; null and "0" return null.
		if(unitId==null|| unitId.toString().equals("0")) return null;
		return BusinessDataServiceHelper.loadSingle(unitId, "bd_measureunits");
	}
	/**
	 * 根据计量单位IDs加载计量单位的对应信息.
	 * @param unitIds 	计量单位PKID
	 * @param fields 	要加载的字段
	 * @return DynamicObjectCollection
	 */
	public static DynamicObjectCollection loadUnitInfo(Collection<Object> unitIds,String fields) {
		// One query with an "in" filter over all given unit ids, returning only the requested
		// fields.
		QFilter f = new QFilter("id", "in", unitIds);
		return QueryServiceHelper.query("bd_measureunits", fields, f.toArray());
	}
	
	
	/**
	 * 根据商品信息PKID查询商品上的辅助计量单位
	 * @param itemPK    商品信息PKID
	 * @return Object 辅助计量单位ID
	 */
	@Deprecated
	public static Object queryAssistUnitId(Object itemPK) {
		QFilter f=new QFilter("id", "=",itemPK);
		DynamicObject item = QueryServiceHelper.queryOne(
				"mdr_item_info", "assistunit", f.toArray());
		if (item == null) {
			return null;
		}
		Object assistunitId = item.get("assistunit");
		// An assist unit of 0L is reported as null, so callers only see real unit ids.
		if (assistunitId==null || assistunitId.equals(0L)) {
			return null;
		}
		return assistunitId;
	}
	
	/**
	 * 根据商品信息PKID查询商品上的辅助计量单位
	 * @param itemPK 商品信息PKID
	 * @return DynamicObject 计量单位实体
	 */
	@Deprecated
	public static Object queryAssistUnitObj(Object itemPK) {
		Object unitId=queryAssistUnitId(itemPK);
		if(unitId==null || unitId.equals(0L)) return null;
		return loadUnitInfo(unitId);
	}
	
	/**
	 * 根据商品信息PKID 返回 商品对应的 所有计量单位
	 * @param itemPK 
	 * @return 计量单位ID集合
	 */
	@Deprecated
	public static Set<Object> queryAllUnit(Object itemPK) {
		// Wrapping the handler's list in a HashSet drops duplicate unit ids.
		UnitBatchHandler unitBatchHandler = new UnitBatchHandler();
		return new HashSet<Object>(unitBatchHandler.getUnitIdList(itemPK));
	}
	
	/**
	 * queryMaterialAllUnit
	 * @Description 根据物料获取该物料所有允许维护的计量单位
	 * @param materialId 	物料PKID
	 * @return 返回基本计量单位和多计量单位中其余可用的计量单位Set
	 */
	@Deprecated
	public static Set<Object> queryMaterialAllUnit(Object materialId) {
		if(materialId==null) return null;
		QFilter f=new QFilter("materialid", "=",materialId);
		Set<Object> units = QueryUtil.querySingleCol("bd_multimeasureunit", "measureunitid", f.toArray());
		Set<Object> baseunit = QueryUtil.querySingleCol("bd_material", "baseunit",new QFilter("id", "=",materialId).toArray());
		// Adding the base unit to the multi-unit set means a base unit also listed as a multi unit
		// appears once.
		units.addAll(baseunit);
		return units;
	}
	
	/**
	 * queryConversionFactor
	 * 
	 * @Description 获取物料对应某个单位的转换系数（换算分子/换算分母）。
	 * @param itemPK 商品PKID
	 * @param unitPK 计量单位PKID
	 * @return BigDecimal
	 * @see 若使用该方法，请在业务中使用try-catch捕获异常
	 */
	@Deprecated
	public static BigDecimal queryConversionFactor(Object itemPK,Object unitPK) {
		if(itemPK==null || unitPK==null) return null;
		Object materialId = getMaterialId(itemPK);
		if(materialId==null) return null;
		// When the requested unit is the material's base unit the factor is exactly 1 and
		// bd_multimeasureunit is not read.
		QFilter qFilter = new QFilter("id", "=", materialId).and("baseunit", "=", unitPK);
		if (QueryServiceHelper.exists("bd_material", qFilter.toArray())) {
			return BigDecimal.ONE;
		} else {
			QFilter f = new QFilter("materialid", "=", materialId);
			f.and("measureunitid", "=", unitPK);
			DynamicObject multimeasureunit = QueryServiceHelper.queryOne("bd_multimeasureunit", "denominator,numerator",
					f.toArray());
			if (multimeasureunit == null) {
				// A unit not configured for the material throws KDBizException instead of
				// returning null, which is why the Javadoc asks callers to catch exceptions.
				throw new KDBizException(ResManager.loadKDString("当前物料无此计量单位，请联系管理员确认！", "ItemUtil_0",
						"drp-mdr-common", new Object[0]));
			}
			BigDecimal denominator = multimeasureunit.getBigDecimal("denominator");
			BigDecimal numerator = multimeasureunit.getBigDecimal("numerator");
			if (denominator == null || numerator == null) {
				throw new KDBizException(ResManager
						.loadKDString("当前物料计量单位换算分母或者换算分母为空，请联系管理员确认！", "ItemUtil_1", "drp-mdr-common", new Object[0]));
			}
			// Numerator over denominator at 50 decimals, half-up; numerator 12 and denominator 1
			// give 12.
			return numerator.divide(denominator, 50, RoundingMode.HALF_UP);
		}
	}


	/**
	 * queryConversionFactor
	 * 
	 * @Description 获取物料对应两个单位的转换系数。
	 * @param itemPK 商品PKID
	 * @param unitPK1 源计量单位 PKID
	 * @param unitPK2 目标计量单位 PKID
	 * @return BigDecimal 转换系数在业务中使用是乘法
	 * @see 若使用该方法，请在业务中使用try-catch捕获异常
	 */
	@Deprecated
	public static BigDecimal queryConversionFactor(Object itemPK,Object unitPK1,Object unitPK2) {
		// Both units are turned into factors by the two-argument overload, so either call may
		// throw; factors 12 and 3 give 12 / 3 = 4 at 50 decimals.
		BigDecimal rate1=queryConversionFactor(itemPK, unitPK1);
		BigDecimal rate2=queryConversionFactor(itemPK, unitPK2);
		// A null item, unit or material on either side gives null rather than a partial result.
		if(rate1==null || rate2==null) return null;
		return rate1.divide(rate2,50,RoundingMode.HALF_UP);
	}

	/**
	 * 根据本次传入的客户账户ID, 去采购车中查询商品
	 * 
	 * @param ownerId        客户账户ID
	 * @param customerId     客户ID
	 * @param ispurchasing   是否代采
	 * 
	 * @return DynamicObjectCollection
	 */
	public static DynamicObjectCollection getShoppingCartList(Object ownerId, Object customerId, Object ispurchasing) {
		// 根据ownerId查询采购车数据
		QFilter filter = new QFilter("owner.id", "=", ownerId); // 账户
		filter.and("customer.id", "=", customerId); // 客户
		// The user id from UserUtil.getUserID limits rows to that user, so the same owner and
		// customer can give different carts per user.
		filter.and("user.id", "=", UserUtil.getUserID()); // 用户
		filter.and("ispurchasing", "=", ispurchasing); // 是否代采

		// One row per cart line with item, unit, assist attribute, quantities and customer.
		return QueryServiceHelper.query("mdr_shopping_cart",
				"id,item.id,unit,unit.id,assistattr,assistattr.id,qty,assistqty,customer.id", filter.toArray());
	}
	
	
	/**
	 * 获取收藏商品
	 * @param userId 用户
	 * @return 商品集合
	 */
	public static Set<Object> getCollectionItems(Object userId){
		// Only favourite rows whose iscombination is "0" are read.
		QFilter f = new QFilter("user", "=", userId).and("iscombination", "=", "0");
		Set<Object> ids = QueryUtil.querySingleCol("dbd_item_collection", "itemId", f.toArray());
		// A null result becomes an empty HashSet, so callers can iterate without a null check.
		return ids==null?new HashSet<>():ids;
	}
	
	/**
	 * 获取收藏商品
	 * @return 商品集合
	 */
	public static Set<Object> getCollectionItems(){
		return getCollectionItems(UserUtil.getUserID());
	}

	
	/**
	 * 通过单位服务加载物料关联的计量单位数据
	 * @param materialIds 物料ID
	 * @return 单位id集
	 */
	public static Map<Object,List<Long>> loadMaterialUnitsFromService(Collection<Object> materialIds){
		// The map is sized to the input, and empty input returns it without calling the service.
		Map<Object,List<Long>> itemUnitDataMap=new HashMap<>(materialIds.size());
		if(materialIds.isEmpty()) {
			return itemUnitDataMap;
		}	
		String jsonIds=JSON.toJSONString(materialIds);
		// All ids go as one JSON array string to UnitService.queryUnitInfoByMaterialIds; the reply
		// is used as a JSONObject keyed by material id.
		JSONObject itemUnitDatas=(JSONObject) DispatchServiceHelper.invokeBizService("drp", "dbd", "UnitService", "queryUnitInfoByMaterialIds", new Object[] {jsonIds});
		JSONObject unitData=null;
		List<Long> unitList;
		for(Object materialId:materialIds) {
			// The key is the id's string form, so Long 100 reads key "100"; a material absent from
			// the reply gets an empty object and therefore an empty list.
			unitData=itemUnitDatas.getJSONObject(materialId.toString());
			if(unitData == null) {
				unitData = new JSONObject();
			}
			unitList=parseUnitList(unitData);
			// Every input material gets an entry, even with no units.
			itemUnitDataMap.put(materialId, unitList);
		}
		return itemUnitDataMap;
	}
	
	protected static final List<Long> parseUnitList(JSONObject itemUnitData){
		// A reply without an "id" array yields an empty list; otherwise the array is reserialized
		// and parsed as Long values, so [1,2] becomes [1L, 2L].
		JSONArray ids=itemUnitData.getJSONArray("id");
		if(ids==null) {
			return new ArrayList<>();
		}
		String newStr=ids.toJSONString();
		return JSON.parseArray(newStr, Long.class);
	}
	
	/**
	 * 获取商品业务单元相关的全部组织
	 * @param entityType 实体类型
	 * @param iview 视图
	 * @return 组织的id,name集合
	 */
	public static DynamicObjectCollection getItemAllCuOrg(String entityType,IFormView iview) {
		// The request's user id must parse as a long, or NumberFormatException is thrown.
		long userId = Long.parseLong(RequestContext.get().getUserId());
		MainEntityType met=EntityMetadataCache.getDataEntityType("mdr_item_info");
		// The app id comes from the form's show parameter; if the app lookup throws, the item
		// entity's app id is used, and an empty app number leaves appid null.
		String appNumber = iview.getFormShowParameter().getAppId();
		String appid = null;
		if (StringUtils.isNotEmpty(appNumber)) {
			try {
				appid = AppMetadataCache.getAppInfo(appNumber).getId();
			}catch(Exception ex) {
				appid = met.getAppId();
			}
		}
		// Collects orgs where the user holds the given permission item on mdr_item_info; a null
		// result returns an empty collection.
		HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, appid, "mdr_item_info",
				"47150e89000000ac");
		if(result==null)return new DynamicObjectCollection();
		String useOrgFunc=BaseDataServiceHelper.getUseOrgFunc("mdr_item_info");
		QFilter idsFilter = new QFilter("org", "in",result.getHasPermOrgs());	
		//加上使用组织功能控制
		List<QFilter> filterList=new ArrayList<QFilter>();
		// When the entity has a use-org function mapped to an org property, only orgs with that
		// property true are kept.
		if(!StringUtils.isEmpty(useOrgFunc)) {
			String orgFuncPro= OrgServiceHelper.getOrgBizPro(useOrgFunc);
			if(StringUtils.isNotEmpty(orgFuncPro)) {
				QFilter orgFuncFilter = new QFilter(orgFuncPro,"=",true);
				filterList.add(orgFuncFilter);
			}
		}	
		//取管控视图下的管控单元组织
		DynamicObject ctrlview = BaseDataServiceHelper.getCtrlview(entityType);
		List<Long> viewOrgIds =new ArrayList<Long>();
		String view="";
		// Without a control view for entityType the view id defaults to "16"; either value feeds
		// the view.id filter.
		if(null==ctrlview){
			view ="16";
		}else{
			view = ctrlview.getString("id");
		}
		QFilter f2 = new QFilter("view.id","=",Long.valueOf(view));
		QFilter f3 = new QFilter("isctrlunit","=",true);
		QFilter[] qfilters=null;
		// Users with all-org permission skip the permitted-org filter; others are limited to
		// structure rows whose org is permitted.
		if(result.hasAllOrgPerm()) {
			qfilters=new QFilter[] { f2,f3 };			
		}else {
			qfilters=new QFilter[] { f2,f3,idsFilter };		
		}
		DynamicObject[] viewOrgs = BusinessDataServiceHelper.load("bos_org_structure", "org", qfilters);	
		if(null==viewOrgs){
			return new DynamicObjectCollection();
		}
		for (DynamicObject viewOrg : viewOrgs) {
			// Structure rows without an org are skipped; each org primary key is cast to Long.
			if (viewOrg.getDynamicObject("org") != null) {
				viewOrgIds.add((Long)viewOrg.getDynamicObject("org").getPkValue());
			}
		}	
		// The filter is rebuilt on bos_org id, restricting the final result to control-unit orgs
		// found above.
		idsFilter= new QFilter("id", "in",viewOrgIds);
		filterList.add(idsFilter);	
		IBaseDataCtrlPlugin baseDataCtrlPlugin = BaseDataServiceHelper.getBaseDataCtrlPlugin(entityType);
		if(baseDataCtrlPlugin!=null) {
			// An extension filter from the entity's base-data control plugin further narrows the
			// orgs when present.
			QFilter extendOrgQFilter= baseDataCtrlPlugin.getExtendOrgQFilter();
			if(extendOrgQFilter!=null) {//若有扩展条件，则加上
				filterList.add(extendOrgQFilter);
			}
		}
		QFilter[] filters=filterList.toArray(new QFilter[] {});	
		// All collected filters are combined in one bos_org query returning id and name ordered by
		// id.
		return QueryServiceHelper.query("bos_org", "id,name", filters,"id");
	}	
}
