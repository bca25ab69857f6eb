package com.tendcloud.tenddata;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

public final class TDGAVirtualCurrency{

    /**
     * Maps orderId to its REQUEST event until onChargeSuccess. Only success removes an entry, so
     * orders that never succeed stay for the life of the process.
     */
    private static HashMap pendingCharges = new HashMap();

    /**
     * 用于玩家支付交易请求,当使用虚拟货币(如钻石,点券)进行购买商品时,交易记录便会视同玩家使用现金进行交易,需要触发此事件.
     * @param orderId 交易单号
     * @param iapId 虚拟货币交易编号
     * @param currencyAmount 消费虚拟币数量
     * @param currencyType 虚拟币名称,如钻石
     * @param virtualCurrencyAmount 消费虚拟币数量
     * @param paymentType 支付渠道,如支付宝
     */
    public static void onChargeRequest(String orderId,
                                       String iapId,
                                       double currencyAmount,
                                       String currencyType,
                                       double virtualCurrencyAmount,
                                       String paymentType){
        Logger.log("TDGAVirtualCurrency.onChargeRequest Called.");
        if(!WelriTixGA.isInitialized()){
        	Log.d(WelriTixGA.TAG, "SDK not initialized. TDGAVirtualCurrency.onChargeRequest()");
            return;
        }

        // A repeated orderId is ignored until its success arrives, so each order sends at most one
        // REQUEST.
        if(pendingCharges.containsKey(orderId)){
            //如果orderId已经存在,说明是无效的请求,或者是设备重复调用
            return;
        }

        Handler handler = ControllerHandler.getHandler();
        ChargeEvent chargeRequest = new ChargeEvent(SessionManager.sessionId, TDGAAccount.current, TDGAMission.currentMission, orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType, ChargeEvent.Status.REQUEST);
        // Message 6 is shared with mission and reward events; the object type tells them apart.
        handler.sendMessage(Message.obtain(handler, 6, chargeRequest));

        synchronized(TDGAVirtualCurrency.class){
            // Stored after sending. This same object is later switched to SUCCESS and sent again.
            pendingCharges.put(orderId, chargeRequest);
        }

    }

    /**
     *当交易成功时或交易完成时,并给与玩家所购货币,需触发此事件.
     * @param orderId 交易编号
     */
    public static void onChargeSuccess(String orderId){
        Logger.log("TDGAVirtualCurrency.onChargeSuccess Called.");
        if(!WelriTixGA.isInitialized()){
        	Log.d(WelriTixGA.TAG, "SDK not initialized. TDGAVirtualCurrency.onChargeSuccess()");
            return;
        }

        ChargeEvent chargeRequest = null;
        synchronized(TDGAVirtualCurrency.class){
            // remove() makes success one-shot: a second call, or an unknown orderId, sends
            // nothing.
            chargeRequest = (ChargeEvent) pendingCharges.remove(orderId);
        }

        if(chargeRequest != null){
            Handler handler = ControllerHandler.getHandler();
            chargeRequest.setStatus(ChargeEvent.Status.SUCCESS);
            handler.sendMessage(Message.obtain(handler, 6, chargeRequest));
        }
    }


    /**
     * 用于玩家因参与游戏活动或完成游戏任务而获取的虚拟货币时进行统计分析的事件.
     * @param virtualCurrencyAmount 消费虚拟币数量
     * @param reason 奖励原因
     */
    public static void onReward(double virtualCurrencyAmount, String reason){
        if(!WelriTixGA.isInitialized()){
        	Log.d(WelriTixGA.TAG, "SDK not initialized.");
            return;
        }

        // Rewards have no pending state. Each call sends one event on message 6.
        RewardEvent rewardData = new RewardEvent(SessionManager.sessionId, TDGAAccount.current, TDGAMission.currentMission, virtualCurrencyAmount, reason);
        Handler handler = ControllerHandler.getHandler();
        handler.sendMessage(Message.obtain(handler, 6, rewardData));
    }
}
