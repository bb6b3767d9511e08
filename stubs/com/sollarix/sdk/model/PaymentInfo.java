/*
 * Stand-in for the A8 SDK's payment order (billing service, not rebuilt here).
 */
package com.sollarix.sdk.model;

public class PaymentInfo {
    public String accounts;
    public int price;
    public String goodsId;
    public String goodsName;
    public String gameOrderId;
    public String roleId;
    public String roleName;
    public String cpParam;
}
