/*
 * Lists the device accounts as a JSON array of name and type objects, returning it empty when
 * there is no context or no GET_ACCOUNTS permission. Any failure while reading is swallowed, and
 * accounts added before it stay in the array.
 */
package com.welritix.android.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The accounts on the device, read only with the GET_ACCOUNTS permission.
 */
public final class UserProfile {

	private UserProfile() {
	}

	/**
	 * Each account as {"name", "type"}; an empty array without a context or the permission.
	 */
	public static JSONArray getAccountsAsJson(Context context) {
		JSONArray accounts = new JSONArray();
		if (context == null || !Utils.hasPermission(context, "android.permission.GET_ACCOUNTS")) {
			return accounts;
		}
		try {
			for (Account account : AccountManager.get(context).getAccounts()) {
				accounts.put(new JSONObject().put("name", account.name).put("type", account.type));
			}
		} catch (Exception e) {
		}
		return accounts;
	}
}
