package com.tendcloud.tenddata;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tendcloud.tenddata.entity.EventCharge;
import com.tendcloud.tenddata.entity.EventReward;

import java.util.HashMap;

/**
 * 虚拟货币
 * @brief 虚拟货币事件，统计充值和奖励两种虚拟货币动作
 */
public final class TDGAVirtualCurrency{

    /**
     * Maps orderId to its REQUEST event until onChargeSuccess. Only success removes an entry, so
     * orders that never succeed stay for the life of the process.
     */
    private static HashMap pendingCharges = new HashMap();

    /**
     * 用于玩家支付交易请求,当使用虚拟货币(如钻石,点券)进行购买商品时,交易记录便会视同玩家使用现金进行交易,需要触发此事件.
     * 虚拟币充值请求。
     * @brief 虚拟货币充值请求事件,游戏中虚拟币充值请求时调用,同一订单号只记录一次
     * @param orderId : 订单号
     * @param iapId : 充值包id
     * @param currencyAmount :现金数额
     * @param currencyType :现金货币类型
     * @param virtualCurrencyAmount :虚拟币的数量
     * @param paymentType :支付方式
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

        TDGALog.i("TDGAVirtualCurrency.onChargeRequest()#orderid:" + orderId
                + " iapid:" + iapId + " currencyAmount:" + currencyAmount
                + " currencyType:" + currencyType + " virtualCurrencyAmount:"
                + virtualCurrencyAmount + " paymentType:" + paymentType);
        // A repeated orderId is ignored until its success arrives, so each order sends at most one
        // REQUEST.
        // orderID重复
        if(pendingCharges.containsKey(orderId)){
            //如果orderId已经存在,说明是无效的请求,或者是设备重复调用
            return;
        }

        Handler handler = ControllerHandler.getHandler();
        // The request captures the current account and mission now, not at success time.
        EventCharge chargeRequest = new EventCharge(SessionManager.sessionId, TDGAAccount.current, TDGAMission.currentMission, orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType, EventCharge.ChargeStatus.REQUEST);
        // Message 6 is shared with mission and reward events; the object type tells them apart.
        handler.sendMessage(Message.obtain(handler, ControllerHandler.MSG_FLUSH, chargeRequest));

        synchronized(TDGAVirtualCurrency.class){
            // Stored after sending. This same object is later switched to SUCCESS and sent again.
            pendingCharges.put(orderId, chargeRequest);
        }

    }

    /**
     *当交易成功时或交易完成时,并给与玩家所购货币,需触发此事件.
     * @param orderId 交易编号
     * @brief 虚拟货币充值成功事件,游戏虚拟币充值由请求到充值成功时调用
     */
    public static void onChargeSuccess(String orderId){
        Logger.log("TDGAVirtualCurrency.onChargeSuccess Called.");
        if(!WelriTixGA.isInitialized()){
        	Log.d(WelriTixGA.TAG, "SDK not initialized. TDGAVirtualCurrency.onChargeSuccess()");
            return;
        }

        TDGALog.i("TDGAVirtualCurrency.onChargeSuccess()#orderid:" + orderId);
        EventCharge chargeRequest = null;
        synchronized(TDGAVirtualCurrency.class){
            // remove() makes success one-shot: a second call, or an unknown orderId, sends
            // nothing.
            chargeRequest = (EventCharge) pendingCharges.remove(orderId);
        }

        if(chargeRequest != null){
            Handler handler = ControllerHandler.getHandler();
            chargeRequest.setStatus(EventCharge.ChargeStatus.SUCCESS);
            handler.sendMessage(Message.obtain(handler, ControllerHandler.MSG_FLUSH, chargeRequest));
        }
    }


    /**
     * 用于玩家因参与游戏活动或完成游戏任务而获取的虚拟货币时进行统计分析的事件.
     * @param virtualCurrencyAmount 消费虚拟币数量
     * @param reason 奖励原因
     * @brief 虚拟货币奖励事件
     */
    public static void onReward(double virtualCurrencyAmount, String reason){
        if(!WelriTixGA.isInitialized()){
        	Log.d(WelriTixGA.TAG, "SDK not initialized.");
            return;
        }

        TDGALog.i("TDGAVirtualCurrency.onReward()#currencyAmount:"
                + virtualCurrencyAmount
                + " reason:" + reason );
        // Rewards have no pending state. Each call sends one event on message 6.
        // The reward carries the current mission id, which is "" when no mission is active.
        // Rewards are sent at once and never cached.
        EventReward rewardData = new EventReward(SessionManager.sessionId, TDGAAccount.current, TDGAMission.currentMission, virtualCurrencyAmount, reason);
        Handler handler = ControllerHandler.getHandler();
        handler.sendMessage(Message.obtain(handler, ControllerHandler.MSG_FLUSH, rewardData));
    }
}
