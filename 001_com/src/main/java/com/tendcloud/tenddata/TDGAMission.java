package com.tendcloud.tenddata;

import android.os.Handler;
import android.os.Message;

public final class TDGAMission
{
  /**
   * "" means no mission is in progress.
   */
  static String sMissionId = "";
  /*
   * 任务开始.
   */
  public static void onBegin(String missionId)
  {
    if (!WelriTixGA.isSDKInitialized()) {
      cr.c("TDGAMission.onBegin()#SDK not initialized. ");
      return;
    }
    cr.b("TDGAMission.onBegin()# missionId:" + missionId);

    Handler handler = bv.a();
    // The START event is posted before sMissionId changes, so it uses the missionId argument
    // directly.
    handler.sendMessage(Message.obtain(handler, 9, new bs.k(ct.a, TDGAAccount.sAccount, missionId, "", 0L, bs.t.START)));

    cs.c(missionId);
    if (TDGAAccount.sAccount != null) {
      // The start mark is saved only when an account exists. Without it, the later duration is the
      // whole game total.
      TDGAAccount.sAccount.setGameDurationByMissionStart(missionId);
    }
    sMissionId = missionId;
  }
  /*
   * 任务完成
   */
  public static void onCompleted(String missionId)
  {
    if (!WelriTixGA.isSDKInitialized()) {
      cr.c("TDGAMission.onCompleted()#SDK not initialized. ");
      return;
    }
    cr.b("TDGAMission.onCompleted()# missionId:" + missionId);

    // Without an account the duration is 0.
    long duration = TDGAAccount.sAccount == null ? 0L : TDGAAccount.sAccount.getMissionDuration(missionId);
    Handler handler = bv.a();
    handler.sendMessage(Message.obtain(handler, 9, new bs.k(ct.a, TDGAAccount.sAccount, missionId, "", duration, bs.t.COMPLETED)));

    // The current mission is cleared whichever missionId completed.
    sMissionId = "";
    cs.c(sMissionId);
  }
  /*
   * 任务失败.
   */
  public static void onFailed(String missionId, String cause)
  {
    if (!WelriTixGA.isSDKInitialized()) {
      cr.c("TDGAMission.onFailed#SDK not initialized. ");
      return;
    }
    cr.b("TDGAMission.onFailed()# missionId:" + missionId + " cause:" + cause);

    long duration = TDGAAccount.sAccount == null ? 0L : TDGAAccount.sAccount.getMissionDuration(missionId);
    Handler handler = bv.a();
    handler.sendMessage(Message.obtain(handler, 9, new bs.k(ct.a, TDGAAccount.sAccount, missionId, cause, duration, bs.t.FAILED)));

    sMissionId = "";
    cs.c(sMissionId);
  }
}
