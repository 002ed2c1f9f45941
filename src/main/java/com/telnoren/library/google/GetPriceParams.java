/*
 * Holds one price query item; getSkuPrice fills in Price and CurrencySymbol.
 */
package com.telnoren.library.google;

public class GetPriceParams {
    public String SkuId = "";
    public String PlanId = "";
    public float Price = 0;
    public String CurrencySymbol = "";
    public boolean IsAutoRenewal=false;
}
