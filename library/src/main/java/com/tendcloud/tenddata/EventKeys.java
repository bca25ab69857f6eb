/*
 * Holds the shared constants: the SDK version strings, the log tag used with android.util.Log, and
 * the key names that events use when filling their data maps, as AccountEvent does. Changing a key
 * string changes that field's name in every stored or uploaded event that uses it.
 */
package com.tendcloud.tenddata;

public final class EventKeys {
    
    /**
     * AppInfoPayload sends this value under the sdkVersion key.
     */
    public static final String SDK_VERSION = "2.0.2";

    public static final String SDK_VERSION_STRING = "2.0.2";

    /**
     * Package-private; ControllerHandler uses it as the tag for its log calls.
     */
    static final String LOG_TAG = "TDGA";

    public static final String KEY_GAME_SESSION_ID = "gameSessionID";
    public static final String KEY_USER_ID = "userID";
    public static final String KEY_LEVEL = "level";
    public static final String KEY_SEX = "sex";
    public static final String KEY_ACCOUNT_TYPE = "accountType";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_GAME_SERVER = "gameServer";
    public static final String KEY_AGE = "age";
    public static final String KEY_PRE_LEVEL = "preLevel";
    public static final String KEY_GAME_SESSION_START = "gameSessionStart";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_VIRTUAL_CURRENCY_AMOUNT = "virtualCurrencyAmount";
    public static final String KEY_CURRENCY_TYPE = "currencyType";
    public static final String KEY_REASON = "reason";
    public static final String KEY_INTERVAL = "interval";
    public static final String KEY_MISSION = "mission";
    public static final String KEY_STATUS = "status";
    public static final String KEY_CAUSE = "cause";
    public static final String KEY_TIME_CONSUMING = "timeConsuming";
    public static final String KEY_ACTION_ID = "actionID";
    public static final String KEY_ACTION_DATA = "actionData";
    public static final String KEY_ORDER_ID = "orderId";
    public static final String KEY_IAP_ID = "iapId";
    public static final String KEY_CURRENCY_AMOUNT = "currencyAmount";
    public static final String KEY_PAYMENT_TYPE = "paymentType";
    /**
     * These two keys are all lower case, unlike the camelCase keys above, and must stay spelled
     * exactly as they are here.
     */
    public static final String KEY_ITEM_ID = "itemid";
    public static final String KEY_ITEM_NUMBER = "itemnumber";
}
