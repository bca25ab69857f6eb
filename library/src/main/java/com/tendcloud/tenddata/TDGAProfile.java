/*
 * Keeps one game player's profile (id, type, name, level, gender, age, game server) and a running
 * play-time total, stores it in one SharedPreferences file per profile id, and reports changes
 * through EventDispatcher. setProfile loads the shared currentProfile once from the stored account
 * id. It then either adopts the given id, keeps the same profile, or loads another stored record,
 * flushes the old profile's play time and switches to the new one. Setters write the whole record
 * back with saveProfile and send a tracking event. Play time is gameDuration plus the time since
 * sessionStartTime, and mission and level-up durations are differences against stored snapshots of
 * that total.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.tendcloud.tenddata.game.EventDispatcher;
import com.tendcloud.tenddata.game.Logger;
import com.tendcloud.tenddata.game.NameUtil;
import com.tendcloud.tenddata.game.ProductType;
import com.tendcloud.tenddata.game.SdkContext;

import java.util.concurrent.atomic.AtomicLong;

public final class TDGAProfile implements Cloneable {
	private static final String KEY_PROFILE_ID = "profileId";
	private static final String KEY_USER_LEVEL = "userLevel";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_PROFILE_NAME = "profileName";
	private static final String KEY_AGE = "age";
	private static final String KEY_PROFILE_TYPE = "profileType";
	/**
	 * Suffix of the per-profile file name that getPreferences builds.
	 */
	private static final String KEY_PROFILE_FILE = "profile_file";
	/**
	 * Holds the play-time total taken at the last level change; computeLevelUpDuration subtracts
	 * it and then overwrites it.
	 */
	private static final String KEY_LEVELUP_DURATION = "levelup_duration";
	private static final String KEY_GAME_DURATION = "game_duration";
	/**
	 * Prefix only: "_" plus a mission id is appended, so each mission keeps its own start
	 * snapshot.
	 */
	private static final String KEY_MISSION_DURATION = "mission_duration";

	/**
	 * index() returns explicit codes, not ordinals: TYPE1 has ordinal 7 but index 11. The stored
	 * form is name(), so renaming a constant makes ProfileType.valueOf throw when an older record
	 * is loaded.
	 */
	public enum ProfileType {
		ANONYMOUS(0), // 匿名
		REGISTERED(1), // 普通注册用户
		SINA_WEIBO(2), // 新浪微博
		QQ(3), // 手机QQ
		QQ_WEIBO(4), // 腾讯微博
		ND91(5), // 91
		WEIXIN(6), // 微信
		TYPE1(11), // 其他第三方开放平台,目前可以自定义类型1-10
		TYPE2(12), // 其他第三方开放平台,目前可以自定义类型1-10
		TYPE3(13), // 其他第三方开放平台,目前可以自定义类型1-10
		TYPE4(14), // 其他第三方开放平台,目前可以自定义类型1-10
		TYPE5(15), // 其他第三方开放平台,目前可以自定义类型1-10
		TYPE6(16), // 其他第三方开放平台,目前可以自定义类型1-10
		TYPE7(17), // 其他第三方开放平台,目前可以自定义类型1-10
		TYPE8(18), // 其他第三方开放平台,目前可以自定义类型1-10
		TYPE9(19), // 其他第三方开放平台,目前可以自定义类型1-10
		TYPE10(20); // 其他第三方开放平台,目前可以自定义类型1-10

		private final int index;

		private ProfileType(int index) {
			this.index = index;
		}

		public int index() {
			return this.index;
		}
	}

	public static class ProfileChange {
		public TDGAProfile lastProfile;
		public TDGAProfile newProfile;
	}

	public enum Gender {
		UNKNOW(0), // 未知
		MALE(1), // 男性
		FEMALE(2); // 女性

		private final int index;

		private Gender(int index) {
			this.index = index;
		}

		public int index() {
			return this.index;
		}
	}

	private static final int DEFAULT_LEVEL = 0;

	// private fields.
	private String profileId = "";
	private ProfileType profileType = ProfileType.ANONYMOUS;
	private String profileName = "";
	private int level = DEFAULT_LEVEL;
	private Gender gender = Gender.UNKNOW;
	private int age = 0;
	private String gameServer = "";
	/**
	 * Updated through compareAndSet loops; it excludes the time elapsed since sessionStartTime.
	 */
	private AtomicLong gameDuration = new AtomicLong(); // 游戏总时长
	/**
	 * Stays 0 until markSessionStart runs, which happens in loadProfile (when preferences exist)
	 * and in updateGameDuration.
	 */
	private long sessionStartTime = 0; // 本次计时开始的时间

	/**
	 * Filled lazily by setProfile and replaced on a profile switch; setGameServer reports the
	 * first server set against this instance rather than against this.
	 */
	public static TDGAProfile currentProfile;

	/**
	 * 使用 profileId 在统计系统中登记一个用户并设为当前用户。如果传入的 profileId
	 * 与当前用户不同，则载入该 profileId 对应的记录并切换到该用户。
	 * 
	 * @param profileId
	 *            唯一用户 profileID，不可为空
	 */
	public static TDGAProfile setProfile(String profileId) {
		if (!WelriTixGA.isInitialized()) {
			Logger.eForDeveloper("TDGAProfile.setProfile()#SDK not initialized. ");
			return null;
		}

		if (TextUtils.isEmpty(profileId)) {
			Logger.eForDeveloper("TDGAProfile.setProfile()#profileid is null, please check it.");
			return null;
		}

		Logger.iForDeveloper("TDGAProfile.setProfile()#profileid:" + profileId);

		// The profileLoaded flag makes the stored record load at most once per process; only this
		// block holds the class lock, and the rest of the method runs outside it.
		synchronized (TDGAProfile.class) {
			if (TDGAProfile.currentProfile == null && !SdkContext.profileLoaded.get()) {
				TDGAProfile.currentProfile = TDGAProfile.getTDGProfile(WelriTixGA.context);
				SdkContext.profileLoaded.set(true);
			}
		}

		TDGAProfile ret = null;
		// Three cases. An empty stored id means no account yet, so the given id is adopted and a
		// creation is reported. A matching id keeps the profile. Any other id loads that id's
		// record, using the game server saved for it.
		if (TextUtils.isEmpty(currentProfile.profileId)) {
			currentProfile.profileId = profileId;
			ret = currentProfile;

			EventDispatcher.trackProfileCreated(ret, ProductType.GAME);
		} else if (profileId.equals(currentProfile.profileId)) {
			ret = currentProfile;
		} else {
			String gameServer = TDGAPreference.getAccountGameServer(profileId);
			ret = loadProfile(WelriTixGA.context, profileId, gameServer);

			// 与登陆第一个帐号不同,更新前一个帐号的GameDuration
			TDGAProfile.currentProfile.updateGameDuration();

			ProfileChange change = new ProfileChange();
			change.lastProfile = TDGAProfile.currentProfile;
			change.newProfile = ret;

			// The swap comes after updateGameDuration, so the old profile's play time goes to the
			// old profile's file.
			TDGAProfile.currentProfile = ret;

			EventDispatcher.trackProfileSwitched(ret, ProductType.GAME);
		}
		if (TDGAPreference.getAccountId().length() == 0){
			TDGAPreference.setAccountId(profileId);
		}
		// Writes the selected profile's fields, and records profileId as the account id that
		// getTDGProfile reads on the next start.
		saveProfile(WelriTixGA.context, ret);
		TDGAPreference.setAccountId(profileId);

		return ret;
	}

	/**
	 * Returns a new instance on each call; only setProfile caches the result in currentProfile.
	 */
	public static TDGAProfile getTDGProfile(Context context) {
		String id = TDGAPreference.getAccountId();
		String gameServer = TDGAPreference.getAccountGameServer(id);

		return loadProfile(context, id, gameServer);
	}

	private static TDGAProfile loadProfile(Context context, String id, String gameServer) {
		SharedPreferences sp = getPreferences(context, id, gameServer);

		TDGAProfile ret = new TDGAProfile();
		ret.profileId = id;
		ret.gameServer = gameServer;
		if (null != sp) {
			// valueOf throws IllegalArgumentException if the stored name matches no constant.
			ret.profileType = ProfileType.valueOf(sp.getString(KEY_PROFILE_TYPE, ProfileType.ANONYMOUS.name()));
			ret.profileName = sp.getString(KEY_PROFILE_NAME, "");
			ret.level = sp.getInt(KEY_USER_LEVEL, DEFAULT_LEVEL);
			ret.age = sp.getInt(KEY_AGE, ret.age);
			ret.gender = Gender.valueOf(sp.getString(KEY_GENDER, Gender.UNKNOW.name()));
			// Replaces the new instance's zero total with the saved total.
			long savedDuration = sp.getLong(KEY_GAME_DURATION, 0);
			long current = 0;
			do {
				current = ret.gameDuration.get();
			} while (!ret.gameDuration.compareAndSet(current, savedDuration));

			// The running session starts at load time, so time before loading is not counted.
			ret.markSessionStart();
		}

		return ret;
	}

	/**
	 * Play-time, level-up and mission snapshots are not written here; other methods write them as
	 * separate keys in the same file. apply() commits asynchronously.
	 */
	private static void saveProfile(Context context, TDGAProfile profile) {
		SharedPreferences sp = getPreferences(context, profile.profileId, profile.gameServer);
		if (null != sp) {
			Editor editor = sp.edit();
			editor.putString(KEY_PROFILE_ID, profile.profileId);
			editor.putString(KEY_PROFILE_TYPE, profile.profileType.name());
			editor.putString(KEY_PROFILE_NAME, profile.profileName);
			editor.putInt(KEY_USER_LEVEL, profile.level);
			editor.putInt(KEY_AGE, profile.age);
			editor.putString(KEY_GENDER, profile.gender.name());

			editor.apply();
		}
	}

	private static SharedPreferences getPreferences(Context context, String profileId, String gameServer) {
		StringBuilder sb = new StringBuilder();
		// The file name comes only from the encoded profile id, so a profile keeps one file across
		// game-server changes.
		sb.append(NameUtil.encode(profileId)).append("|").append(KEY_PROFILE_FILE);

		return context.getSharedPreferences(sb.toString(), Context.MODE_PRIVATE);
	}

	protected TDGAProfile() {

	}

	/**
	 * ProfileID 用于标识游戏里的唯一用户
	 */
	public final String getProfileId() {
		return profileId;
	}

	/**
	 * ProfileType定义用户的类型，例如普通注册用户、微博用户等，默认是匿名用户
	 */
	public final ProfileType getProfileType() {
		return this.profileType;
	}

	public final void setProfileType(ProfileType profileType) {
		if (profileType == null) {
			Logger.eForDeveloper("TDGAProfile.setProfileType() -> profileType can't be null");
			return;
		}

		Logger.iForDeveloper("TDGAProfile.setProfileType()#profileType:" + profileType);
		this.profileType = profileType;

		saveAndNotify();
	}

	/**
	 * ProfileName 用于标识游戏中的角色
	 */
	public final String getProfileName() {
		return this.profileName;
	}

	/**
	 * Has no null check and no equality check, so every call saves the record and sends an update
	 * event.
	 */
	public final void setProfileName(String profileName) {
		if (profileName != null) {
			Logger.iForDeveloper("TDGAProfile.setProfileName()#setProfileName:" + profileName);
		}

		this.profileName = profileName;

		saveAndNotify();
	}

	/**
	 * 用户当前等级
	 */
	public final int getLevel() {
		return this.level;
	}

	public final void setLevel(int level) {
		// An unchanged level returns early, so no save happens and no level-up event is sent.
		if (this.level == level)
			return;

		Logger.iForDeveloper("TDGAProfile.setLevel()#setLevel:" + level);
		int prevlevel = this.level;
		this.level = level;

		// Example: the snapshot was 60000 ms at the last level change and the total is now 150000
		// ms. The duration is then 90000 and the snapshot becomes 150000.
		long duration = computeLevelUpDuration();

		saveProfile(WelriTixGA.context, this);
		EventDispatcher.trackLevelUp(this, prevlevel, level, TDGAMission.currentMission, duration, ProductType.GAME);
	}

	/**
	 * 性别
	 */
	public final Gender getGender() {
		return this.gender;
	}

	public final void setGender(Gender gender) {
		if (gender == null) {
			Logger.eForDeveloper("TDGAProfile.setGender() -> gender can't be null");
			return;
		}

		Logger.iForDeveloper("TDGAProfile.setGender()#setGender:" + gender);
		this.gender = gender;

		saveAndNotify();
	}

	/**
	 * 年龄
	 */
	public final int getAge() {
		return this.age;
	}

	public final void setAge(int age) {
		if (this.age == age)
			return;

		Logger.iForDeveloper("TDGAProfile.setAge()#age:" + age);
		this.age = age;

		saveAndNotify();
	}

	/**
	 * 用户所在 GameServer
	 */
	public final String getGameServer() {
		return this.gameServer;
	}

	public final void setGameServer(String gameServer) {
		try {
			// An empty or unchanged server is ignored; any exception below is caught and printed,
			// not thrown.
			if (TextUtils.isEmpty(gameServer) || gameServer.equals(this.gameServer))
				return;

			Logger.iForDeveloper("TDGAProfile.setGameServer()#gameServer:" + gameServer);

			if (TextUtils.isEmpty(this.gameServer)) {
				// 本地首次设置GameServer的情况
				this.gameServer = gameServer;
				saveGameServer();

				EventDispatcher.trackGameServerSet(currentProfile, ProductType.GAME);
			} else {
				// The clone is taken before the assignment so lastProfile keeps the old server for
				// the change event.
				TDGAProfile lastProfile = (TDGAProfile) this.clone();
				this.gameServer = gameServer;
				onGameServerChanged(lastProfile);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	// handle the game duration.
	public final void updateGameDuration() {
		Logger.dForInternal("TDGAProfile.updateGameDuration() called.");

		Context context = WelriTixGA.getContext();
		if (context == null) {
			Logger.eForInternal("WelriTixGA.getContext() == null.");
			return;
		}

		// Folds the running session into the stored total. Example: a total of 10000 ms with a
		// session started 4000 ms ago stores 14000.
		long origin, update;
		do {
			origin = gameDuration.get();
			update = getGameDuration();
		} while (!gameDuration.compareAndSet(origin, update));

		SharedPreferences sp = getPreferences(context, profileId, gameServer);
		Editor e = sp.edit();
		e.putLong(KEY_GAME_DURATION, gameDuration.get());
		e.apply();

		// Restarting the session is required; without it the same elapsed time would be added
		// again on the next call.
		markSessionStart();
	}

	/**
	 * Stores the current total play time as this mission's start snapshot; getMissionDuration
	 * later subtracts it.
	 */
	final void setMissionStart(String missionId) {
		Context context = WelriTixGA.getContext();
		if (context == null) {
			Logger.dForInternal("WelriTixGA.getContext() == null.");
			return;
		}

		long duration = getGameDuration();
		Logger.dForInternal("TDGAProfile.setMissionStart() called. missionId=", missionId,
				"   gameduration=", String.valueOf(duration));

		SharedPreferences sp = getPreferences(context, profileId, gameServer);
		Editor e = sp.edit();
		e.putLong(KEY_MISSION_DURATION + "_" + missionId, duration);
		e.apply();
	}

	final long getMissionDuration(String missionId) {
		Logger.dForInternal("TDGAProfile.getMissionDuration() called. missionId=" + missionId);

		if (WelriTixGA.context == null) {
			Logger.dForInternal("WelriTixGA.getContext() == null.");
			return 0;
		}

		long ret = getGameDuration();
		SharedPreferences sp = getPreferences(WelriTixGA.context, profileId, gameServer);
		// With no snapshot stored, 0 is subtracted and the whole play-time total is returned.
		long missionStart = sp.getLong(KEY_MISSION_DURATION + "_" + missionId, 0);

		ret = ret - missionStart;
		return ret;
	}

	// 已累计的时长加上本次计时开始后经过的时间
	private long getGameDuration() {
		long ret = 0;

		long currentTime = System.currentTimeMillis();
		// If the clock reads at or before the session start, the running part counts as 0 and only
		// the stored total is returned.
		if (currentTime > sessionStartTime) {
			ret = currentTime - sessionStartTime;
		}

		ret = gameDuration.get() + ret;
		return ret;
	}

	private void markSessionStart() {
		sessionStartTime = System.currentTimeMillis();
	}

	// additional interface.
	@Override
	public Object clone() {
		Object o = null;
		// There's no way Cloneable is not being implemented.
		try {
			// super.clone() is shallow, so a clone shares the same gameDuration AtomicLong with
			// the original.
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			System.out.println("Cloning not allowed.");
			o = this;
		}
		return o;
	}

	// private functions.
	private long computeLevelUpDuration() {
		Logger.dForInternal("TDGAProfile.getLevelUpDuration() called.");

		Context context = WelriTixGA.getContext();
		if (context == null) {
			Logger.dForInternal("WelriTixGA.getContext() == null.");
			return 0;
		}

		long current = getGameDuration();
		SharedPreferences sp = getPreferences(context, profileId, gameServer);
		long lastMark = sp.getLong(KEY_LEVELUP_DURATION, 0);
		Editor editor = sp.edit();
		editor.putLong(KEY_LEVELUP_DURATION, current);
		editor.apply();

		return current - lastMark;
	}

	/**
	 * Shared by the setters that report a plain field update; setLevel and setGameServer send
	 * their own events instead.
	 */
	private void saveAndNotify() {
		saveProfile(WelriTixGA.context, this);

		EventDispatcher.trackProfileUpdated(this, ProductType.GAME);
	}

	/**
	 * lastProfile is a copy taken before gameServer was updated, newProfile one taken after.
	 */
	private void onGameServerChanged(TDGAProfile lastProfile) {
		try {
			saveGameServer();

			ProfileChange change = new ProfileChange();
			change.lastProfile = lastProfile;
			change.newProfile = (TDGAProfile) this.clone();

			EventDispatcher.trackProfileChanged(change, ProductType.GAME);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Also records the server in TDGAPreference under the profile id, so setProfile and getTDGProfile
	 * can find it before loading.
	 */
	private void saveGameServer() {
		// The server is written to TDGAPreference before the record is saved.
		TDGAPreference.setAccountGameServer(profileId, gameServer);
		saveProfile(WelriTixGA.context, this);
	}
}
