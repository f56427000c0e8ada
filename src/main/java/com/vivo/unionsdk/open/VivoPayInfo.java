/*
 * Holds one order as nullable string fields set one by one, plus a mutable extras map handed out
 * by reference; toMapParams turns the order fields into request parameters under their wire names,
 * leaving out unset ones and the extras.
 */
package com.vivo.unionsdk.open;

import java.util.HashMap;
import java.util.Map;

/**
 * One order to pay; filled through its setters.
 */
public class VivoPayInfo {

    private String appId;
    private String cpOrderNo;
    private String orderAmount;
    private String productName;
    private String productDesc;
    private String transNo;
    /**
     * Created with the object, so getExtraMap can return it without a null check, and changes made
     * through the returned map stay in this order.
     */
    private Map extraMap = new HashMap();

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCpOrderNo(String cpOrderNo) {
        this.cpOrderNo = cpOrderNo;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setTransNo(String transNo) {
        this.transNo = transNo;
    }

    public String getAppId() {
        return appId;
    }

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getTransNo() {
        return transNo;
    }

    /**
     * Never null; callers may put extras such as "subPkgName" into it.
     */
    public Map getExtraMap() {
        return extraMap;
    }

    /**
     * A new map of the non-null order fields, which the caller may change freely.
     */
    public Map toMapParams() {
        // Keys differ from the field names where the wire needs it: cpOrderNo goes out as
        // cpOrderNumber. With only appId and orderAmount set, the map has exactly those two
        // entries.
        Map map = new HashMap();
        putIfSet(map, "appId", appId);
        putIfSet(map, "cpOrderNumber", cpOrderNo);
        putIfSet(map, "orderAmount", orderAmount);
        putIfSet(map, "productName", productName);
        putIfSet(map, "productDesc", productDesc);
        putIfSet(map, "transNo", transNo);
        return map;
    }

    private static void putIfSet(Map map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
