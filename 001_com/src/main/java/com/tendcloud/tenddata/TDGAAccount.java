package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicLong;

/*
 * 账户类
 */
public final class TDGAAccount
  implements Cloneable
{
  private static final String ACCOUNT_AGE = "age";
  private static final String ACCOUNT_GENDER = "gender";
  private static final String ACCOUNT_ID = "accountId";
  private static final String ACCOUNT_LEVEL = "userLevel";
  private static final String ACCOUNT_NAME = "accountName";
  private static final String ACCOUNT_TYPE = "accountType";
  private static final int INIT_LEVEL = 0;
  private static final String PREF_ACCOUNT_FILE_NAME = "account_file";
  private static final String LEVEL_UP_DURATION = "levelup_duration";
  private static final String GAME_DURATION = "game_duration";
  private static final String MIESSION_DURATION = "mission_duration";
  /**
   * Carries the old and new account in message 12 when setAccount switches ids.
   */
  static class AccountPair
  {
    public TDGAAccount previous;
    public TDGAAccount current;
  }

  static TDGAAccount sAccount;
  String mAccountId;
  TDGAAccount.AccountType mAccountType;
  String mAccountName;
  int mLevel;
  TDGAAccount.Gender mGender;
  int mAge;
  String mGameServer;
  public long mLevelDuration;
  public AtomicLong mGameDuration;
  long mGameDurationStart;

  /**
   * Returns null when the SDK is not initialized or the id is empty. A first id fills sAccount in
   * place, and the same id reuses it. A different id loads that account from its own preferences
   * and replaces sAccount.
   */
  public static TDGAAccount setAccount(String accountId)
  {
    if (!WelriTixGA.isSDKInitialized()) {
      cr.c("TDGAAccount.setAccount()#SDK not initialized. ");
      return null;
    }

    if (TextUtils.isEmpty(accountId)) {
      cr.c("TDGAAccount.setAccount()#accountid is null, please check it.");
      return null;
    }
    cr.b("TDGAAccount.setAccount()#accountid:" + accountId);

    TDGAAccount account = null;
    // sAccount must already be non-null here, because it is dereferenced without a check.
    if (TextUtils.isEmpty(sAccount.mAccountId)) {
      sAccount.mAccountId = accountId;
      account = sAccount;
    } else if (accountId.equals(sAccount.mAccountId)) {
      account = sAccount;
    } else {
      Handler handler = bv.a();
      String serverName = cs.a(accountId);

      account = getTDGAccount(WelriTixGA.a, accountId, serverName);

      // The old account's elapsed time is saved before sAccount is replaced, so that time is not
      // credited to the new account.
      sAccount.updateGameDuration();

      TDGAAccount.AccountPair pair = new TDGAAccount.AccountPair();
      pair.previous = sAccount;
      pair.current = account;

      sAccount = account;

      handler.sendMessage(Message.obtain(handler, 12, pair));
    }

    // cs.b and bz.e run here only while no account id is stored yet, which is the first account
    // ever set.
    if (cs.a().equals("")) {
      cs.b(accountId);
      bz.e();
    }

    // The profile is saved on every call, even when the id is unchanged.
    saveTDGAccount(WelriTixGA.a, account);

    cs.b(accountId);
    return account;
  }

  static final TDGAAccount getTDGAccount(Context ctx)
  {
    String accountId = cs.a();
    return getTDGAccount(ctx, accountId, cs.a(accountId));
  }

  /**
   * Absent keys fall back to the constructor defaults. A stored type or gender that is not a
   * constant name makes valueOf throw IllegalArgumentException.
   */
  static final TDGAAccount getTDGAccount(Context ctx, String accountId, String serverName)
  {
    SharedPreferences sp = getSharedPreferences(ctx, accountId, serverName);

    TDGAAccount account = new TDGAAccount();
    account.mAccountId = accountId;
    account.mGameServer = serverName;
    if (null != sp) {
      account.mAccountType = TDGAAccount.AccountType.valueOf(sp.getString("accountType", TDGAAccount.AccountType.ANONYMOUS.name()));

      account.mAccountName = sp.getString("accountName", "");
      account.mLevel = sp.getInt("userLevel", 0);
      account.mAge = sp.getInt("age", 0);
      account.mGender = TDGAAccount.Gender.valueOf(sp.getString("gender", TDGAAccount.Gender.UNKNOW.name()));

      long savedGameDuration = sp.getLong("game_duration", 0L);
      long value;
      // This loop stores savedGameDuration whatever the current value is. The start time is then
      // reset, so the clock counts from now.
      do {
        value = account.mGameDuration.get();
      }while (!account.mGameDuration.compareAndSet(value, savedGameDuration));
      account.setDurationStartTime();
    }
    return account;
  }

  static final void saveTDGAccount(Context ctx, TDGAAccount account) {
    // game_duration is not written here. Only updateGameDuration persists it.
    SharedPreferences sp = getSharedPreferences(ctx, account.mAccountId, account.mGameServer);
    if (sp != null) {
      SharedPreferences.Editor edit = sp.edit();
      edit.putString("accountId", account.mAccountId);
      edit.putString("accountType", account.mAccountType.name());
      edit.putString("accountName", account.mAccountName);
      edit.putInt("userLevel", account.mLevel);
      edit.putInt("age", account.mAge);
      edit.putString("gender", account.mGender.name());
      edit.commit();
    }
  }

  /**
   * The file name is accountId + "|account_file", for example "p42|account_file". serverName plays
   * no part, so all servers of one account share a file. Mode 0 is MODE_PRIVATE.
   */
  private static final SharedPreferences getSharedPreferences(Context ctx, String accountId, String serverName) {
    StringBuilder sb = new StringBuilder();
    sb.append(accountId).append("|").append("account_file");
    return ctx.getSharedPreferences(sb.toString(), 0);
  }

  protected TDGAAccount()
  {
    this.mAccountId = "";
    this.mAccountType = TDGAAccount.AccountType.ANONYMOUS;
    this.mAccountName = "";
    this.mLevel = 0;
    this.mGender = TDGAAccount.Gender.UNKNOW;
    this.mAge = 0;

    this.mGameServer = "";

    this.mLevelDuration = 0L;

    this.mGameDuration = new AtomicLong();
    this.mGameDurationStart = 0L;
  }

  public final String getAccountId()
  {
    return this.mAccountId;
  }

  public final TDGAAccount.AccountType getAccountType()
  {
    return this.mAccountType;
  }

  /*
   *设置账号类型.
   */
  public final void setAccountType(TDGAAccount.AccountType accountType)
  {
    cr.b("TDGAAccount.setAccountType()#accountType:" + accountType);
    this.mAccountType = accountType;
    sendMessage();
  }

  public final String getAccountName()
  {
    return this.mAccountName;
  }

  /*
   * 设置账号名.
   */
  public final void setAccountName(String accountName)
  {
    if (accountName != null) {
      cr.b("TDGAAccount.setAccountName()#setAccountName:" + accountName);
    }
    this.mAccountName = accountName;
    sendMessage();
  }

  public final int getLevel()
  {
    return this.mLevel;
  }

  /*
   *设置等级.
   */
  public final void setLevel(int level)
  {
    // An unchanged level returns early, with no save and no event.
    if (this.mLevel == level)
      return;
    cr.b("TDGAAccount.setLevel()#setLevel:" + level);
    int previousLevel = this.mLevel;
    this.mLevel = level;

    // This also writes the new level-up mark, so it must run exactly once per level change.
    long duration = getLevelUpDuration();

    saveTDGAccount(WelriTixGA.a, this);

    Handler handler = bv.a();
    // Message 15 carries the previous level and the time since the previous level-up.
    handler.sendMessage(Message.obtain(handler, 15, new bs.h(ct.a, this, TDGAMission.sMissionId, previousLevel, duration)));
  }

  public final TDGAAccount.Gender getGender()
  {
    return this.mGender;
  }

  /*
   *设置性别.
   */
  public final void setGender(TDGAAccount.Gender gender)
  {
    cr.b("TDGAAccount.setGender()#setGender:" + gender);
    this.mGender = gender;
    sendMessage();
  }

  public final int getAge()
  {
    return this.mAge;
  }

  /*
   * 设置年纪.
   */
  public final void setAge(int age)
  {
    if (this.mAge == age)
      return;
    cr.b("TDGAAccount.setAge()#age:" + age);
    this.mAge = age;
    sendMessage();
  }

  public final String getGameServer()
  {
    return this.mGameServer;
  }

  /*
   * 设置游戏服务器.
   */
  public final void setGameServer(String gameServer)
  {
    // An empty server name, or the current one, is ignored.
    if ((TextUtils.isEmpty(gameServer)) || (gameServer.equals(this.mGameServer)))
      return;
    cr.b("TDGAAccount.setGameServer()#gameServer:" + gameServer);
    this.mGameServer = gameServer;
    sendGameServerMessage();
  }

  /**
   * Folds the time since the last start into mGameDuration, persists it and restarts the clock.
   * For example, 60000 stored plus 10000 elapsed saves 70000.
   */
  final void updateGameDuration()
  {
    cr.a("TDGAAccount.updateGameDuration() called.");

    Context ctx = WelriTixGA.getContext();
    if (ctx == null) {
      cr.c("WelriTixGA.getContext() == null.");
      return;
    }

    long savedGameDuration = 0L;
    long duration;
    // The loop retries if another thread changed mGameDuration between the read and the write.
    do
    {
      savedGameDuration = this.mGameDuration.get();
      duration = getCurrentDuration();
    }
    while (!this.mGameDuration.compareAndSet(savedGameDuration, duration));
    SharedPreferences sp = getSharedPreferences(ctx, this.mAccountId, this.mGameServer);
    SharedPreferences.Editor editor = sp.edit();
    editor.putLong("game_duration", this.mGameDuration.get());
    editor.commit();

    setDurationStartTime();
  }

  final void setGameDurationByMissionStart(String missionId)
  {
    Context ctx = WelriTixGA.getContext();
    if (ctx == null) {
      cr.a("WelriTixGA.getContext() == null.");
      return;
    }
    long currentDuration = getCurrentDuration();
    cr.a(new String[] { "TDGAAccount.setMissionStart() called. missionId=", missionId, "   gameduration=", String.valueOf(currentDuration) });
    SharedPreferences sp = getSharedPreferences(ctx, this.mAccountId, this.mGameServer);
    SharedPreferences.Editor editor = sp.edit();
    // The current total is saved as this mission's start mark.
    editor.putLong("mission_duration_" + missionId, currentDuration);
    editor.commit();
  }
  /*
   * 获取任务duration.
   */
  final long getMissionDuration(String missionId)
  {
    cr.a("TDGAAccount.getMissionDuration() called. missionId=" + missionId);
    Context ctx = WelriTixGA.getContext();
    if (ctx == null) {
      cr.a("WelriTixGA.getContext() == null.");
      return 0L;
    }
    // For example, a mark of 120000 with a current total of 300000 gives 180000 ms. With no mark,
    // the full total is returned.
    return getCurrentDuration() - getSharedPreferences(ctx, this.mAccountId, this.mGameServer).getLong("mission_duration_" + missionId, 0L);
  }

  final long getCurrentDuration()
  {
    // The total is the accumulated time plus the time since the last start, for example 60000 +
    // (now - start).
    return this.mGameDuration.get() + System.currentTimeMillis() - this.mGameDurationStart;
  }

  final void setDurationStartTime()
  {
    this.mGameDurationStart = System.currentTimeMillis();
  }

  public Object clone()
  {
    try {
      // Object.clone is shallow: the copy shares the same mGameDuration AtomicLong.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      System.out.println("Cloning not allowed.");
    }return this;
  }

  private final long getLevelUpDuration()
  {
    cr.a("TDGAAccount.getLevelUpDuration() called.");
    Context ctx = WelriTixGA.getContext();
    if (ctx == null) {
      cr.a("WelriTixGA.getContext() == null.");
      return 0L;
    }

    long currentDuration = getCurrentDuration();
    SharedPreferences sp = getSharedPreferences(ctx, this.mAccountId, this.mGameServer);
    long lastDuration = sp.getLong("levelup_duration", 0L);
    SharedPreferences.Editor editor = sp.edit();
    // The new mark is written before the difference is returned. For example, a last mark of 40000
    // and a current total of 100000 returns 60000.
    editor.putLong("levelup_duration", currentDuration);
    editor.commit();

    return currentDuration - lastDuration;
  }
  //账户信息变化时发信息
  private final void sendMessage() {
    saveTDGAccount(WelriTixGA.a, this);

    Handler handler = bv.a();
    handler.sendMessage(Message.obtain(handler, 13, new bs.q(ct.a, this)));
  }
  //服务器切换时发信息。
  private final void sendGameServerMessage()
  {
    cs.a(this.mAccountId, this.mGameServer);

    saveTDGAccount(WelriTixGA.a, this);

    Handler handler = bv.a();
    // A clone is sent so the handler sees the server value at this moment.
    handler.sendMessage(Message.obtain(handler, 14, (TDGAAccount)clone()));
  }

  /**
   * The index values are not ordinals: they jump from 5 to 11. Accounts are saved by name(), so
   * renaming a constant breaks stored profiles.
   */
  public static enum AccountType
  {
    ANONYMOUS(0), REGISTERED(1), SINA_WEIBO(2), QQ(3), QQ_WEIBO(4), ND91(5), TYPE1(11), 
    TYPE2(12), TYPE3(13), TYPE4(14), TYPE5(15), TYPE6(16), TYPE7(17), TYPE8(18), TYPE9(19), TYPE10(20);

    private final int index;

    private AccountType(int val) { this.index = val;
    }

    public int index() {
      return this.index;
    }

  }

  /**
   * Saved by name(), so UNKNOW must keep its spelling to read stored profiles.
   */
  public static enum Gender
  {
    UNKNOW(0), MALE(1), FEMALE(2);

    private final int index;

    private Gender(int val) { this.index = val;
    }

    public int index() {
      return this.index;
    }
  }
}
