package com.tendcloud.tenddata;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

/*
 * 虚拟货币
 */
public final class TDGAVirtualCurrency
{
  /**
   * Holds pending charge requests keyed by order id, from request until success. put and remove
   * hold the class lock.
   */
  private static HashMap sCache = new HashMap();
  /*
   * 虚拟币充值请求。
   */
  public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount, String paymentType)
  {
    if (!WelriTixGA.isSDKInitialized()) {
      cr.c("TDGAVirtualCurrency.onChargeRequest()#SDK not initialized. ");
      return;
    }
    cr.b("TDGAVirtualCurrency.onChargeRequest()#orderid:" + orderId + " iapid:" + iapId + " currencyAmount:" + currencyAmount + " currencyType:" + currencyType + " virtualCurrencyAmount:" + virtualCurrencyAmount + " paymentType:" + paymentType);

    // A repeated request for a pending order id is dropped, so no second event is sent.
    if (sCache.containsKey(orderId)) {
      return;
    }
    Handler handler = bv.a();
    // The request captures the current account and mission now, not at success time.
    bs.d request = new bs.d(ct.a, TDGAAccount.sAccount, TDGAMission.sMissionId, orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType, bs.a.REQUEST);

    handler.sendMessage(Message.obtain(handler, 6, request));
    synchronized (TDGAVirtualCurrency.class) {
      sCache.put(orderId, request);
    }
  }

  public static void onChargeSuccess(String orderId)
  {
    if (!WelriTixGA.isSDKInitialized()) {
      cr.c("TDGAVirtualCurrency.onChargeSuccess()#SDK not initialized. ");
      return;
    }
    cr.b("TDGAVirtualCurrency.onChargeSuccess()#orderid:" + orderId);

    bs.d request = null;
    synchronized (TDGAVirtualCurrency.class) {
      // Removing the entry means a second success for the same order id sends a bare record.
      request = (bs.d)sCache.remove(orderId);
    }
    if (request == null) {
      // A success with no cached request sends only the order id, with null and zero fields.
      request = new bs.d(ct.a, TDGAAccount.sAccount, TDGAMission.sMissionId, orderId, null, 0.0D, null, 0.0D, null, bs.a.SUCCESS);
    }
    Handler handler = bv.a();
    handler.sendMessage(Message.obtain(handler, 7, request));
  }

  public static void onReward(double currencyAmount, String reason)
  {
    if (!WelriTixGA.isSDKInitialized()) {
      cr.c("TDGAVirtualCurrency.onReward()#SDK not initialized. ");
      return;
    }
    cr.b("TDGAVirtualCurrency.onReward()#currencyAmount:" + currencyAmount + " reason:" + reason);

    // Rewards are sent at once and never cached.
    bs.o request = new bs.o(ct.a, TDGAAccount.sAccount, TDGAMission.sMissionId, currencyAmount, reason);
    Handler handler = bv.a();
    handler.sendMessage(Message.obtain(handler, 8, request));
  }
}
