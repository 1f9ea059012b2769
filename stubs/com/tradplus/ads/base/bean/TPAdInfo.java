// Stand-in for the TradPlus ads SDK, which no package registry serves (see README).
package com.tradplus.ads.base.bean;

/**
 * Stand-in for the TradPlus ads SDK: the details of the ad a listener callback is about. The
 * stand-in mediates no ad network, so adNetworkId stays unset.
 */
public class TPAdInfo {
    public String adNetworkId;
}
