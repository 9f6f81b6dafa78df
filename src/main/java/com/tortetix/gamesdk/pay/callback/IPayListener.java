package com.tortetix.gamesdk.pay.callback;

import com.tortetix.gamesdk.common.bean.OrderInfo;
import com.tortetix.gamesdk.pay.core.PayResult;

/**
 * onOrderSuccess once the server took the order, then onPaySuccess or onPayFailure.
 */
public interface IPayListener {
    void onOrderSuccess(OrderInfo orderInfo);

    void onPaySuccess(OrderInfo orderInfo);

    void onPayFailure(OrderInfo orderInfo, PayResult payResult);
}
