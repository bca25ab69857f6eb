package com.tendcloud.tenddata;

import android.os.Handler;
import android.os.Message;

public final class TDGAItem
{
  /**
   * The event captures sAccount and sMissionId at call time and is dropped before SDK init.
   */
  public static void onPurchase(String item, int itemNumber, double priceInVirtualCurrency)
  {
    if (!WelriTixGA.isSDKInitialized()) {
      cr.c("TDGAItem.onPurchase()#SDK not initialized. ");
      return;
    }
    cr.b("TDGAItem.onPurchase()# item:" + item + " itemNumber:" + itemNumber + " priceInVirtualCurrency:" + priceInVirtualCurrency);

    Handler handler = bv.a();
    handler.sendMessage(Message.obtain(handler, 10, new bs.l(ct.a, TDGAAccount.sAccount, TDGAMission.sMissionId, priceInVirtualCurrency, item, itemNumber)));
  }

  public static void onUse(String item, int itemNumber)
  {
    if (!WelriTixGA.isSDKInitialized()) {
      cr.c("TDGAItem.onUse()#SDK not initialized. ");
      return;
    }
    cr.b("TDGAItem.onUse()# item:" + item + " itemNumber:" + itemNumber);

    // The mission id is read now, so a use after onCompleted carries the empty id.
    Handler handler = bv.a();
    handler.sendMessage(Message.obtain(handler, 11, new bs.r(ct.a, TDGAAccount.sAccount, TDGAMission.sMissionId, item, itemNumber)));
  }
}
