/*
 * Maps profile calls onto TDGAAccount. Each method first makes the profile's id the current
 * account through setAccount, then copies the relevant profile fields onto that account. None of
 * the methods here read the ProductType argument. When setAccount returns null, the update methods
 * stop without changing anything.
 */
package com.tendcloud.tenddata.game;

import android.text.TextUtils;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAProfile;

/**
 * Reports profile calls. A profile is the account API's player under another name, so each call
 * is handed on to {@link TDGAAccount}: the same player is current for every event, and the account
 * API sends the events.
 */
public final class EventDispatcher {

	private EventDispatcher() {
	}

	public static void trackProfileCreated(TDGAProfile profile, ProductType type) {
		TDGAAccount.setAccount(profile.getProfileId());
	}

	public static void trackProfileSwitched(TDGAProfile profile, ProductType type) {
		TDGAAccount.setAccount(profile.getProfileId());
	}

	/**
	 * Hands on each field that differs from the account's, so one change sends one update.
	 */
	public static void trackProfileUpdated(TDGAProfile profile, ProductType type) {
		TDGAAccount account = TDGAAccount.setAccount(profile.getProfileId());
		if (account == null) {
			return;
		}
		TDGAAccount.AccountType accountType = toAccountType(profile.getProfileType());
		if (accountType != null && accountType != account.getAccountType()) {
			account.setAccountType(accountType);
		}
		if (!TextUtils.equals(profile.getProfileName(), account.getAccountName())) {
			account.setAccountName(profile.getProfileName());
		}
		// Gender is mapped by constant name; a profile gender whose name is missing from
		// TDGAAccount.Gender throws IllegalArgumentException here, while an unknown account type
		// falls back to null.
		TDGAAccount.Gender gender = TDGAAccount.Gender.valueOf(profile.getGender().name());
		if (gender != account.getGender()) {
			account.setGender(gender);
		}
		// Age is set without a comparison, so every update call passes it on.
		account.setAge(profile.getAge());
	}

	/**
	 * Only the new level is applied; prevLevel, missionId and duration are not used here.
	 */
	public static void trackLevelUp(TDGAProfile profile, int prevLevel, int level, String missionId,
			long duration, ProductType type) {
		TDGAAccount account = TDGAAccount.setAccount(profile.getProfileId());
		if (account != null) {
			account.setLevel(level);
		}
	}

	public static void trackGameServerSet(TDGAProfile profile, ProductType type) {
		TDGAAccount account = TDGAAccount.setAccount(profile.getProfileId());
		if (account != null) {
			account.setGameServer(profile.getGameServer());
		}
	}

	/**
	 * Only the new profile is used; it becomes current, and then its game server is applied.
	 */
	public static void trackProfileChanged(TDGAProfile.ProfileChange change, ProductType type) {
		trackGameServerSet(change.newProfile, type);
	}

	/**
	 * The account type of the same name; null for a profile type the account API lacks.
	 */
	private static TDGAAccount.AccountType toAccountType(TDGAProfile.ProfileType profileType) {
		try {
			return TDGAAccount.AccountType.valueOf(profileType.name());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
