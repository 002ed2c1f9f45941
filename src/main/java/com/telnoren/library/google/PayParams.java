/*
 * Carries one purchase request into googlePay: product, plan, account, order and replacement
 * settings.
 */
package com.telnoren.library.google;

public class PayParams {
    public String skuId = "";

    /*上一次购买ID*/
    public String oldSkuId="";
    public String accountId="";
    public String orderNo="";
    public Boolean isAutoRenewal = false;
    public String planId = "";
    /**
     * Passed unchanged to setSubscriptionReplacementMode when an old subscription token is found.
     */
    public int ReplacementMode;
}
