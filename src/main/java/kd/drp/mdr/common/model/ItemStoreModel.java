/*
 * Carries one stock record for a customer's item, unit, assistant attribute and warehouse, with
 * the quantities qtyup and orderqtyup and a StoreChangeType flag. The constructors turn null
 * quantities into zero, and the shorter one sets the change type to UPDATE.
 */
package kd.drp.mdr.common.model;

import java.math.BigDecimal;

import kd.sdk.annotation.SdkDeprecated;

/**
 * 物料库存
 *
 */
@SdkDeprecated
public class ItemStoreModel {
    /**
     * Not set by either constructor; stays null until setId.
     */
    private Object id;
    private Object customerid;
    private Object itemid;
    private Object measureunitid;
    private Object assistattrid;
    private Object warehouseid;
    private BigDecimal qtyup;
    private BigDecimal orderqtyup;
    private StoreChangeType changeType;

    /**
     * Shortcut that fixes the change type to UPDATE.
     */
    public ItemStoreModel(Object customerid, Object itemid, Object measureunitid, Object assistattrid, Object warehouseid, BigDecimal qtyup, BigDecimal orderqtyup) {
        this(customerid, itemid, measureunitid, assistattrid, warehouseid, qtyup, orderqtyup, StoreChangeType.UPDATE);
    }

    public ItemStoreModel(Object customerid, Object itemid, Object measureunitid, Object assistattrid, Object warehouseid, BigDecimal qtyup, BigDecimal orderqtyup, StoreChangeType changeType) {
        this.customerid = customerid;
        this.itemid = itemid;
        this.measureunitid = measureunitid;
        this.assistattrid = assistattrid;
        this.warehouseid = warehouseid;
        // Null becomes BigDecimal.ZERO only here; the setters store null as given.
        this.qtyup = qtyup == null ? BigDecimal.ZERO : qtyup;
        this.orderqtyup = orderqtyup == null ? BigDecimal.ZERO : orderqtyup;
        setChangeType(changeType);
    }

    public Object getCustomerid() {
        return customerid;
    }

    public void setCustomerid(Object customerid) {
        this.customerid = customerid;
    }

    public Object getItemid() {
        return itemid;
    }

    public void setItemid(Object itemid) {
        this.itemid = itemid;
    }

    public Object getMeasureunitid() {
        return measureunitid;
    }

    public void setMeasureunitid(Object measureunitid) {
        this.measureunitid = measureunitid;
    }

    public Object getWarehouseid() {
        return warehouseid;
    }

    public void setWarehouseid(Object warehouseid) {
        this.warehouseid = warehouseid;
    }

    public BigDecimal getQtyup() {
        return qtyup;
    }

    public void setQtyup(BigDecimal qtyup) {
        this.qtyup = qtyup;
    }

    public BigDecimal getOrderqtyup() {
        return orderqtyup;
    }

    public void setOrderqtyup(BigDecimal orderqtyup) {
        this.orderqtyup = orderqtyup;
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public Object getAssistattrid() {
        return assistattrid;
    }

    public void setAssistattrid(Object assistattrid) {
        this.assistattrid = assistattrid;
    }

    public StoreChangeType getChangeType() {
        return changeType;
    }

    /**
     * final because the constructor calls it, so a subclass cannot override a method that runs
     * before the subclass's own fields are set.
     */
    public final void setChangeType(StoreChangeType changeType) {
        this.changeType = changeType;
    }

    public enum StoreChangeType {
        /**
         * Each constant carries a lower-case string, update or init, returned by getFlagStr.
         */
        UPDATE("update"), INIT("init");

        private String flagStr;

        StoreChangeType(String flagStr) {
            this.flagStr = flagStr;
        }

        public String getFlagStr() {
            return flagStr;
        }
    }
}
