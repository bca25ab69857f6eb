package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tendcloud.tenddata.entity.EventAccountUpdate;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 账户类
 * A TDGAAccount represent a player in your play. Each player can have a accountId,
 * an account type, last played game server, level information etc.
 */
public final class TDGAAccount implements Cloneable
{

    /**
     * Account is for identify a player in your play. Your can map the accountId to
     * your game server account ID. Or, in some cases, you can simply use the username
     * as the accountId.
     */
    String accountId = "";
    
    /**
     * Account type represents the character of a player in the game world. for your
     * reference, we have defined the common character type like anonymous, registered.
     * 
     * You can define 10 more types which can be flexibly used to represent or
     * have on-way binding with your existing register system.
     * 
     */
    public enum AccountType{
        
        /**
         * anonymous 匿名,此玩家非注册玩家,如游客
         */
        ANONYMOUS(0), 
        /**
         * registered 注册,此玩家为注册制玩家,本注册制为游戏本身的注册体系
         */
        REGISTERED(1), 
        /**
         * SINA WEIBO 新浪微博,此玩家为新浪微博用户,注册制支持关联至游戏内的玩家信息
         */
        SINA_WEIBO(2), 
        /**
         * QQ 腾讯QQ,此玩家为腾讯QQ用户,注册制支持关联至游戏内的玩家信息
         */
        QQ(3), 
        /**
         * QQ WEIBO 腾讯微博,此玩家为腾讯微博用户,注册制支持关联至游戏内的玩家信息
         */
        QQ_WEIBO(4), 
        /**
         * ND91 91无线,此玩家为91用户,注册制支持关联至游戏内的玩家信息
         */
        ND91(5),

        /**
         * WEIXIN 微信,此玩家为微信用户,注册制支持关联至游戏内的玩家信息
         */
        WEIXIN(6),
        
        /**
         * 用户自定义账户类型
         */
        TYPE1(11),
        
        /**
         * 用户自定义账户类型
         */
        TYPE2(12),
        
        /**
         * 用户自定义账户类型
         */
        TYPE3(13),
        
        /**
         * 用户自定义账户类型 
         */
        TYPE4(14),
        
        /**
         * 用户自定义账户类型
         */
        TYPE5(15),
        
        /**
         * 用户自定义账户类型
         */
        TYPE6(16),
        
        /**
         * 用户自定义账户类型
         */
        TYPE7(17),
        
        /**
         * 用户自定义账户类型
         */
        TYPE8(18),
        
        /**
         * 用户自定义账户类型
         */
        TYPE9(19),
        
        /**
         * 用户自定义账户类型
         */
        TYPE10(20);
        
        /**
         * The index values are not ordinals: they jump from 6 to 11. Accounts are saved by name(), so
         * renaming a constant breaks stored profiles.
         * Stable numeric code for each type. The built-in types take 0 to 6 and the custom types
         * take 11 to 20, so 7 to 10 are unused. Stored preferences keep name(), not this value.
         */
        private final int value;
        
        private AccountType(int value) {
          this.value = value;
        }
        
        public int index() {
          return value;
        }
    }
    
    //账户,包含serverId
    private static final String ACCOUNT_ID_KEY = "accountId";
    /**
     * Keys inside each account's preferences file. Renaming a key makes loadAccount fall back to
     * its default for data already saved under the old key.
     */
    private static final String ACCOUNT_TYPE_KEY = "accountType";
    private static final String ACCOUNT_NAME_KEY = "accountName";
    private static final String LEVEL_DURATION_KEY = "levelDuration";
    private static final String USER_LEVEL_KEY = "userLevel";
    private static final String GAME_SERVER_KEY = "gameServer";
    private static final String AGE_KEY = "age";
    private static final String GENDER_KEY = "gender";
    /**
     * Suffix of the preferences file name; see getPreferences.
     */
    private static final String PREFERENCES_FILE = "account_file";
    
    private static final int FLAG_NONE = 0;
    private static final String LEVEL_UP_DURATION = "levelup_duration";
    private static final String GAME_DURATION = "game_duration";
    private static final String MISSION_DURATION = "mission_duration";

    /**
     * Carries the old and new account in message 12 when setAccount switches ids.
     */
    static class AccountPair
    {
      public TDGAAccount previous;
      public TDGAAccount current;
    }

    AccountType accountType = AccountType.ANONYMOUS;
    
    /**
     * Account name is used to represent the name of a player, e.g. nick name.
     */
    String accountName = "";

    /**
     * level
     */
    int level = 0;
    
    /**
     * Gender and age start as UNKNOW and 0 until set or loaded from preferences.
     */
    Gender gender = Gender.UNKNOW;    
    int age = 0; 
    String gameServer = "";

    /**
     * duration in level(ms)
     */
    long levelDuration = 0;

    /**
     * Play time: the total saved so far, and when the clock last started.
     */
    public AtomicLong mGameDuration;
    long mGameDurationStart;
    
    /**
     * Account attached to every event the SDK builds. It is set during init, and
     * SessionManager.switchAccount also assigns it.
     */
    static TDGAAccount current;

    /**
     * load or create a TDGAAccount with a accountId
     * 注册或登录玩家帐户,当玩家拥有两个以上游戏帐号时,为帐号切换时所需使用的API
     * @param accountId accountId:accountId can be a user id or user name
     * @return result:result is a account object.
     */
    public static TDGAAccount setAccount(String accountId){
        // Returns null before init. Switching needs both the new id and the current id to be
        // non-empty and different; the switched-to account is handed to the handler, which makes
        // it current.
        Logger.log("TDGAAccount.setAccount Called.");
        if(!WelriTixGA.isInitialized()){
            Logger.log("SDK not initialized. TDGAAccount.setAccount()");
            return null;
        }
        
        if (TextUtils.isEmpty(accountId)) {
            Logger.log("TDGAAccount.setAccount()#accountid is null, please check it.");
            return null;
        }

        if(!TextUtils.isEmpty(accountId) && !(TextUtils.isEmpty(current.accountId))){
            if(!accountId.equals(current.accountId)){
                String serverId = TDGAPreference.getAccountGameServer(accountId);
                TDGAAccount account = loadAccount(WelriTixGA.context, accountId, serverId);
                // The old account's elapsed time is saved before it is replaced, so that time is not
                // credited to the new account.
                current.updateGameDuration();
                Handler handler = ControllerHandler.getHandler();
                // Message 10 carries the loaded account. The same instance is saved right after,
                // so both see the same object.
                handler.sendMessage(Message.obtain(handler, ControllerHandler.MSG_SET_ACCOUNT, account));
                saveAccount(WelriTixGA.context, account);
                // Makes loadCurrentAccount pick this account at the next init.
                TDGAPreference.setAccountId(accountId);
                return account;
            }
            else{
                return current;
            }
        }
        else{
            // no current account id yet: what was saved for the first id becomes current, in the
            // same session
            current = loadAccount(WelriTixGA.context, accountId, TDGAPreference.getAccountGameServer(accountId));
            saveAccount(WelriTixGA.context, current);
            TDGAPreference.setAccountId(accountId);
            return current;
        }
    }

    /**
     * Restores the last account used, together with the game server last recorded for it.
     */
    static final TDGAAccount loadCurrentAccount(Context ctx){
        String accountId = TDGAPreference.getAccountId();
        return loadAccount(ctx, accountId, TDGAPreference.getAccountGameServer(accountId));
    }

    /**
     * Absent keys fall back to the constructor defaults. A stored type or gender that is not a
     * constant name makes valueOf throw IllegalArgumentException.
     * accountId always comes from the argument, even if nothing is stored yet. Missing keys fall
     * back to ANONYMOUS, "", 0 and UNKNOW. valueOf throws IllegalArgumentException for a stored
     * name with no matching constant, so renaming or removing enum constants breaks loading of
     * data already saved.
     */
    static final TDGAAccount loadAccount(Context ctx, String accountId, String serverId){
        SharedPreferences sp = getPreferences(ctx, accountId, serverId);
        TDGAAccount account = new TDGAAccount();
        account.accountId = accountId;

        if (null != sp) {
            account.accountType = AccountType.valueOf(sp.getString(ACCOUNT_TYPE_KEY, AccountType.ANONYMOUS .name()));
            account.accountName = sp.getString(ACCOUNT_NAME_KEY, "");
            account.level = sp.getInt(USER_LEVEL_KEY, 0);
            account.age = sp.getInt(AGE_KEY, 0);
            account.gender = Gender.valueOf(sp.getString(GENDER_KEY, Gender.UNKNOW.name()));
            account.gameServer = sp.getString(GAME_SERVER_KEY, "");
            account.levelDuration = sp.getLong(LEVEL_DURATION_KEY, 0); 
            long savedGameDuration = sp.getLong(GAME_DURATION, 0L);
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

    /**
     * Writes every field in one editor. commit() is synchronous, so the caller blocks until the
     * write is done.
     */
    static final void saveAccount(Context ctx, TDGAAccount account){
        // game_duration is not written here. Only updateGameDuration persists it.
        SharedPreferences sp = getPreferences(ctx, account.accountId, account.gameServer);
        if(sp != null){
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(ACCOUNT_ID_KEY, account.accountId);
            editor.putString(ACCOUNT_TYPE_KEY, account.accountType.name());
            editor.putString(ACCOUNT_NAME_KEY, account.accountName);
            editor.putInt(USER_LEVEL_KEY, account.level);
            editor.putInt(AGE_KEY, account.age);
            editor.putString(GENDER_KEY, account.gender.name());
            editor.putString(GAME_SERVER_KEY, account.gameServer);
            editor.putLong(LEVEL_DURATION_KEY, account.levelDuration); 
            editor.commit();
        }
    }

    /**
     * File name is accountId + "|account_file", for example "p42|account_file". serverId is not
     * part of the name, so each account has one file whatever its server. A null accountId gives
     * "null|account_file".
     */
    private static final SharedPreferences getPreferences(Context ctx, String accountId, String serverId){
    	StringBuilder accountIdBuilder = new StringBuilder();
    	accountIdBuilder.append(accountId).append("|").append(PREFERENCES_FILE);
        return ctx.getSharedPreferences(accountIdBuilder.toString(), Context.MODE_PRIVATE);
    }

    /**
     * TDGAAccount Constructor Which should not be call out of the SDK.
     * 
     */

    protected TDGAAccount(){
        this.mGameDuration = new AtomicLong();
        this.mGameDurationStart = 0L;
    }

    
    
    /**
     * Get accountId.
     * Generally, it's the user id of a player.
     * @return accountId: accountId
     */
    public final String getAccountId(){
        return accountId;
    }

    /* Getters/Setters. */
    /**
     * Get Account Type
     * @return accountType AccountType is user-defined property which can be used
     * to mark a user type.
     */
    public final AccountType getAccountType(){
        return accountType;
    }

    /**
     * Set Account Type
     * @param accountType AccountType is user-defined property which can be 
     * used to make a user type.
     *设置账号类型.
     */
    public final void setAccountType(AccountType accountType){
        // Saves and posts an update on every call, even when the type is unchanged.
        Logger.log("TDGAAccount.setAccountType Called.");
        this.accountType = accountType;
        saveAndNotify();
    }

    /**
     * Get Account name which can be user nick name
     * @return accountName:accountName is a string which can be a user nick name.
     */
    public final String getAccountName(){
        return accountName;
    }

    /**
     * Set Account name which can be user nick name
     * @param accountName: accountName is a string which can be a user nick name
     *设置账号名.
     */
    public final void setAccountName(String accountName){
        // Saves and posts an update on every call, even when the name is unchanged.
        Logger.log("TDGAAccount.setAccountName Called.");
        this.accountName = accountName;
        saveAndNotify();
    }

    /**
     * Get Level
     * @return level:level is a int
     */
    public final int getLevel(){
        return level;
    }

    /**
     * Set level
     * @param level:level
     *设置等级.
     */
    public final void setLevel(int level){
        // Same level returns early, so no level-up event is sent with no change.
        // An unchanged level returns early, with no save and no event.
        if(this.level == level){
            return;
        }
        
        Logger.log("TDGAAccount.setLevel Called.");

        // The previous level goes into the event. Time in level is the play time since the
        // previous level-up, for example 90,000 ms. The int cast holds up to about 24.8 days of milliseconds.
        int previousLevel = this.level;
        this.level = level;
        // This also writes the new level-up mark, so it must run exactly once per level change.
        long duration = getLevelUpDuration();
        saveAccount(WelriTixGA.context, this);
        Handler handler = ControllerHandler.getHandler();
        LevelUpEvent levelUpData = new LevelUpEvent(SessionManager.sessionId, this, TDGAMission.currentMission, previousLevel, (int) duration);
        // Message 13 carries the level-up event. getLevelUpDuration() above has written the new mark.
        handler.sendMessage(Message.obtain(handler, ControllerHandler.MSG_LEVEL_UP, levelUpData));
    }

    /**
     * Gender
     * @return
     */
    public final Gender getGender(){
        return gender;
    }

    /**
     * Set gender in TDGAAccount.Gender
     * @param gender in TDGAAccount.Gender
     *设置性别.
     */
    public final void setGender(Gender gender){
        Logger.log("TDGAAccount.setGender Called.");
        this.gender = gender;
        saveAndNotify();
    }

    /**
     * Gender Enum value
     */
    public static enum Gender{
        /**
         * Unknow gender
         */
        UNKNOW(0),//未知性别
        /**
         * Male
         */
        MALE(1),//男性
        /**
         * Female
         */
        FEMALE(2);//女性

        private final int value;

        /**
         * Saved by name(), so UNKNOW must keep its spelling to read stored profiles.
         * Codes 0 to 2. Preferences store name(), not this value.
         */
        Gender(int value) {
          this.value = value;
        }

        public int index() {
          return value;
        }
    }

    /**
     * Age as int
     * @return age
     */
    public final int getAge(){
        return age;
    }

    /**
     * Set age in int
     * @param age in int
     *设置年纪.
     */
    public final void setAge(int age){
        // Same age returns early, so nothing is saved or posted.
        if(this.age == age){
            return;
        }
        
        Logger.log("TDGAAccount.setAge Called.");
        this.age = age;
        saveAndNotify();
    }

    /**
     * Get game server
     * @return gameServer
     */
    public final String getGameServer(){
        return gameServer;
    }

    /**
     * Set game server name in String
     * @param gameServer  name in String
     *设置游戏服务器.
     */
    public final void setGameServer(String gameServer){
        // Null, empty or unchanged server names are ignored.
        // An empty server name, or the current one, is ignored.
        if(TextUtils.isEmpty(gameServer)){
            return;
        }
        
        if(gameServer.equals(this.gameServer)){
            return;
        }
        
        Logger.log("TDGAAccount.setGameServer Called.");
        this.gameServer = gameServer;
        // Also records the server for this account id, so setAccount can find it again when
        // switching back.
        saveGameServer();
    }
    
    /**
     * Folds the time since the last start into mGameDuration, persists it and restarts the clock.
     * For example, 60000 stored plus 10000 elapsed saves 70000.
     */
    final void updateGameDuration()
    {
      Logger.log("TDGAAccount.updateGameDuration() called.");
      Context ctx = WelriTixGA.getContext();
      if (ctx == null) {
        Logger.log("WelriTixGA.getContext() == null.");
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
      SharedPreferences sp = getPreferences(ctx, this.accountId, this.gameServer);
      SharedPreferences.Editor editor = sp.edit();
      editor.putLong(GAME_DURATION, this.mGameDuration.get());
      editor.commit();
      setDurationStartTime();
    }

    final void setGameDurationByMissionStart(String missionId)
    {
      Context ctx = WelriTixGA.getContext();
      if (ctx == null) {
        Logger.log("WelriTixGA.getContext() == null.");
        return;
      }
      long currentDuration = getCurrentDuration();
      Logger.log(new String[] { "TDGAAccount.setMissionStart() called. missionId=", missionId, "   gameduration=", String.valueOf(currentDuration) });
      SharedPreferences sp = getPreferences(ctx, this.accountId, this.gameServer);
      SharedPreferences.Editor editor = sp.edit();
      // The current total is saved as this mission's start mark.
      editor.putLong(MISSION_DURATION + "_" + missionId, currentDuration);
      editor.commit();
    }

    /*
     * 获取任务duration.
     */
    final long getMissionDuration(String missionId)
    {
      Logger.log("TDGAAccount.getMissionDuration() called. missionId=" + missionId);
      Context ctx = WelriTixGA.getContext();
      if (ctx == null) {
        Logger.log("WelriTixGA.getContext() == null.");
        return 0L;
      }
      // For example, a mark of 120000 with a current total of 300000 gives 180000 ms. With no mark,
      // the full total is returned.
      return getCurrentDuration() - getPreferences(ctx, this.accountId, this.gameServer).getLong(MISSION_DURATION + "_" + missionId, 0L);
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

    private final long getLevelUpDuration()
    {
      Logger.log("TDGAAccount.getLevelUpDuration() called.");
      Context ctx = WelriTixGA.getContext();
      if (ctx == null) {
        Logger.log("WelriTixGA.getContext() == null.");
        return 0L;
      }
      long currentDuration = getCurrentDuration();
      SharedPreferences sp = getPreferences(ctx, this.accountId, this.gameServer);
      long lastDuration = sp.getLong(LEVEL_UP_DURATION, 0L);
      SharedPreferences.Editor editor = sp.edit();
      // The new mark is written before the difference is returned. For example, a last mark of 40000
      // and a current total of 100000 returns 60000.
      editor.putLong(LEVEL_UP_DURATION, currentDuration);
      editor.commit();
      return currentDuration - lastDuration;
    }

    /**
     * Shallow copy. Every field is a String, an enum or a primitive, so the copy is not changed by
     * later setter calls. The class implements Cloneable, so the catch branch is not expected to
     * run.
     */
    @Override
    public Object clone() {  
        try {  
            return super.clone();   
        } catch  (CloneNotSupportedException e)   {  
            System.out.println("Cloning not allowed.");   
            return this;   
        }  
    } 
    
    /**
     * The update event holds this live instance, not a copy. Later setter calls therefore show up
     * in an event that is still queued.
     */
    //账户信息变化时发信息
    private final void saveAndNotify(){
        saveAccount(WelriTixGA.context, this);
        Handler handler = ControllerHandler.getHandler();
        EventAccountUpdate updateData = new EventAccountUpdate(SessionManager.sessionId, this);
        handler.sendMessage(Message.obtain(handler, ControllerHandler.MSG_ACCOUNT_CHANGED, updateData));

    }

    /**
     * Records the server per account first, then saves. Message 12 sends a clone so the queued
     * snapshot keeps the server as it was at this call.
     */
    //服务器切换时发信息。
    private final void saveGameServer(){
        TDGAPreference.setAccountGameServer(accountId, gameServer);
        saveAccount(WelriTixGA.context, this);
        Handler handler = ControllerHandler.getHandler();
        TDGAAccount tdgaAccount = (TDGAAccount) clone();
        handler.sendMessage(Message.obtain(handler, ControllerHandler.MSG_ACCOUNT_UPDATE, tdgaAccount));

    }

}
