// Stand-in for the TradPlus ads SDK, which no package registry serves (see README).
package com.tradplus.ads.open;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

/**
 * Stand-in for the TradPlus ads SDK: the listener told about each step of a load.
 */
public interface LoadAdEveryLayerListener {
    void oneLayerLoaded(TPAdInfo tpAdInfo);

    void oneLayerLoadFailed(TPAdError tpAdError, TPAdInfo tpAdInfo);

    void onBiddingStart(TPAdInfo tpAdInfo);

    void onBiddingEnd(TPAdInfo tpAdInfo, TPAdError tpAdError);

    void onLoadAdStart(TPAdInfo tpAdInfo);

    void onAdAllLoaded(boolean loaded);
}
