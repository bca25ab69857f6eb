package com.tendcloud.tenddata;

import android.os.Handler;
import android.os.Message;

import com.tendcloud.tenddata.entity.EventCharge;
import com.tendcloud.tenddata.entity.EventReward;

import java.util.HashMap;

/**
 * @brief 虚拟货币事件，统计充值和奖励两种虚拟货币动作
 */
public final class TDGAVirtualCurrency{ 
	/**
	 * Holds request events by order id until the matching success call arrives. Entries are in
	 * memory only and stay for the life of the process if no success comes.
	 */
	private static HashMap<String, EventCharge> sCache = new HashMap<String, EventCharge>(); 
	
	/**
	 * @brief 虚拟货币充值请求事件,游戏中虚拟币充值请求时调用,同一订单号只记录一次
	 * @param orderId : 订单号
	 * @param iapId : 充值包id
	 * @param currencyAmount :现金数额
	 * @param currencyType :现金货币类型
	 * @param virtualCurrencyAmount :虚拟币的数量
	 * @param paymentType :支付方式
	 */
	public static void onChargeRequest(String orderId, String iapId,
			double currencyAmount, String currencyType,
			double virtualCurrencyAmount, String paymentType) {
		if (!WelriTixGA.isSDKInitialized()) {
			TDGALog.e("TDGAVirtualCurrency.onChargeRequest()#SDK not initialized. ");
			return;
		}

		TDGALog.i("TDGAVirtualCurrency.onChargeRequest()#orderid:" + orderId
				+ " iapid:" + iapId + " currencyAmount:" + currencyAmount
				+ " currencyType:" + currencyType + " virtualCurrencyAmount:"
				+ virtualCurrencyAmount + " paymentType:" + paymentType);
		// orderID重复
		if (sCache.containsKey(orderId)) {
			// A repeated order id is dropped, so only the first request per order is sent.
			return; 
		}
		Handler handler = WelriTixGAHandler.getMainHandler();
		EventCharge ec = new EventCharge(
				TDGASessionController.sGameSessionId, TDGAAccount.sAccount,
				TDGAMission.sMissionId, orderId, iapId, currencyAmount,
				currencyType, virtualCurrencyAmount, paymentType,
				EventCharge.ChargeStatus.REQUEST);
		// Codes 6, 7 and 8 separate charge request, charge success and reward for the main
		// handler.
		Message msg = Message.obtain(handler, 6, ec);
		handler.sendMessage(msg);
		synchronized (TDGAVirtualCurrency.class) {
			// The same event object that was just sent is cached. onChargeSuccess later sends it
			// again under code 7.
			sCache.put(orderId, ec);
		}
	}

	/**
	 * @brief 虚拟货币充值成功事件,游戏虚拟币充值由请求到充值成功时调用  
	 * @param orderId : 订单号
	 */
	public static void onChargeSuccess(String orderId) { 
		if (!WelriTixGA.isSDKInitialized()) {
			TDGALog.e("TDGAVirtualCurrency.onChargeSuccess()#SDK not initialized. ");
			return;
		}

		TDGALog.i("TDGAVirtualCurrency.onChargeSuccess()#orderid:" + orderId);

		EventCharge ec = null ;
		synchronized (TDGAVirtualCurrency.class) {
			ec = sCache.remove(orderId);
		}			
		
		// A success with no cached request is still reported. This includes a success after a
		// restart, since the cache is in memory. Such an event has null item, currency type and
		// payment type, and zero amounts.
		if(ec == null){ 
			ec = new EventCharge(
					TDGASessionController.sGameSessionId,
					TDGAAccount.sAccount, TDGAMission.sMissionId, orderId,
					null, 0, null, 0,
					null, EventCharge.ChargeStatus.SUCCESS);
		}			
		
		Handler handler = WelriTixGAHandler.getMainHandler();
		Message msg = Message.obtain(handler, 7, ec);
		handler.sendMessage(msg);
	}

	/**
	 * @brief 虚拟货币奖励事件 
	 * @param currencyAmount :奖励的虚拟币数量
	 * @param reason :奖励原因
	 */
	public static void onReward( double currencyAmount, String reason) {
		if (!WelriTixGA.isSDKInitialized()) {
			TDGALog.e("TDGAVirtualCurrency.onReward()#SDK not initialized. ");
			return;
		}

		TDGALog.i("TDGAVirtualCurrency.onReward()#currencyAmount:"
				+ currencyAmount 
				+ " reason:" + reason );
		
		// The reward carries the current mission id, which is "" when no mission is active.
		EventReward er = new EventReward(
				TDGASessionController.sGameSessionId, TDGAAccount.sAccount,
				TDGAMission.sMissionId, currencyAmount, reason);
		
		Handler handler = WelriTixGAHandler.getMainHandler();
		Message msg = Message.obtain(handler, 8, er);
		handler.sendMessage(msg);

	}
}
