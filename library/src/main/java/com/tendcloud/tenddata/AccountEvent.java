/*
 * Snapshots a TDGAAccount, the game session id and an interval when the event is built, then
 * writes them into the event's data map under the EventKeys names. The "G3" code passed to
 * EventBase marks this kind of event.
 */
package com.tendcloud.tenddata;

import com.tendcloud.tenddata.entity.EventBase;

public class AccountEvent extends EventBase {
    private String gameSessionId;
    private String userId;
    private int level;
    private int gender;
    private String gameServer;
    private int age;
    private int interval;
    private String accountName;
    private int accountType;

    /**
     * Every account field is copied now, so later changes to the account do not change this event.
     * The account, its gender and its account type must be non-null, or the constructor throws.
     */
    public AccountEvent(String gameSessionId, TDGAAccount account, int interval) {
        super("G3");
        this.gameSessionId = gameSessionId;
        this.userId = account.getAccountId();
        this.level = account.getLevel();
        this.gender = account.getGender().index();
        this.accountType = account.getAccountType().index();
        this.gameServer = account.getGameServer();
        this.accountName = account.getAccountName();
        this.age = account.getAge();
        this.interval = interval;
        
    }

    @Override
    protected void initializeEventCustomizeMap() {
        // The chained appends rely on dataMapAppendItem returning the same object. Gender and
        // account type are written as the ints from index().
        dataMapAppendItem(EventKeys.KEY_GAME_SESSION_ID, gameSessionId)
            .dataMapAppendItem(EventKeys.KEY_USER_ID, userId)
            .dataMapAppendItem(EventKeys.KEY_LEVEL, level)
            .dataMapAppendItem(EventKeys.KEY_SEX, gender)
            .dataMapAppendItem(EventKeys.KEY_ACCOUNT, accountName)
            .dataMapAppendItem(EventKeys.KEY_ACCOUNT_TYPE, accountType)
            .dataMapAppendItem(EventKeys.KEY_GAME_SERVER, gameServer)
            .dataMapAppendItem(EventKeys.KEY_AGE, age)
            .dataMapAppendItem(EventKeys.KEY_INTERVAL, interval);
    }

}
