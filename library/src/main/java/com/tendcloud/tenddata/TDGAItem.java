/*
 * Records two in-game item actions, a purchase with a count and unit price and a use with a count.
 * Each method checks that the SDK is initialized, logs its arguments, builds an event tagged with
 * the session id, current account and current mission, and posts it to the controller handler.
 * Nothing is stored here.
 */
package com.tendcloud.tenddata;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tendcloud.tenddata.entity.EventItemUse;
import com.tendcloud.tenddata.entity.EventPurchase;

public final class TDGAItem{
	/**
	 * 用于用户在游戏中使用者商城页面中需要用户消耗货币进行购买道具时,购买道具时触发此事件,对该购买行为进行记录.
	 * @param id id:道具ID
	 * @param count count:道具购买数量
	 * @param unitPrice unitPrice:道具单价(一个道具对应的单一交易货币数值)
	 *
	 */
    public static void onPurchase(String id, int count, double unitPrice){
        Logger.log("TDGAItem.onPurchase Called.");
        // Before init, the call only logs and returns, so no event is queued.
        if(!WelriTixGA.isInitialized()){
        	Log.d(WelriTixGA.TAG, "SDK not initialized. TDGAItem.onPurchase()");
            return;
        }
        TDGALog.i("TDGAItem.onPurchase()# item:" + id + " itemNumber:" + count + " priceInVirtualCurrency:" + unitPrice);
        
        Handler handler = ControllerHandler.getHandler();
        // The session id, account and mission are read at call time. The mission is "" when none
        // is in progress.
        EventPurchase purchaseData = new EventPurchase(SessionManager.sessionId, TDGAAccount.current, TDGAMission.currentMission, unitPrice, id, count);
        handler.sendMessage(Message.obtain(handler, ControllerHandler.MSG_ITEM_PURCHASE, purchaseData));
    }
    
	/**
	 * 用于在用户游戏过程中某一道具单机使用时进行使用行为的记录.
	 * @param id id:道具ID
	 * @param count count:道具使用数量
	 */
    public static void onUse(String id, int count){
        Logger.log("TDGAItem.onUse Called.");
        if(!WelriTixGA.isInitialized()){
            Log.d(WelriTixGA.TAG, "SDK not initialized. TDGAItem.onUse()");        	
            return;
        }
        TDGALog.i("TDGAItem.onUse()# item:" + id + " itemNumber:" + count);

        Handler handler = ControllerHandler.getHandler();
        // The use event carries no price, only the item id and count.
        EventItemUse useData = new EventItemUse(SessionManager.sessionId, TDGAAccount.current, TDGAMission.currentMission, id, count);
        handler.sendMessage(Message.obtain(handler, ControllerHandler.MSG_ITEM_USE, useData));
    }
}
