/*
 * An event built under the code "G5". At construction it copies the account's id, level and game
 * server, along with the session id, mission, previous level and time taken.
 * initializeEventCustomizeMap then writes these seven fields into the data map with chained
 * dataMapAppendItem calls under EventKeys names.
 */
package com.tendcloud.tenddata;

import com.tendcloud.tenddata.entity.EventBase;

public class LevelUpEvent extends EventBase {
    private String gameSessionId;
    private String userId;
    private int level;
    private String gameServer;
    private String mission;
    private int preLevel;
    private int timeConsuming;

    /**
     * The account fields are read now, so later changes to the account do not alter this event; a
     * null account throws NullPointerException here.
     */
    public LevelUpEvent(String gameSessionId, TDGAAccount account, String mission, int preLevel, int timeConsuming) {
        super("G5");
        this.gameSessionId = gameSessionId;
        this.userId = account.getAccountId();
        this.level = account.getLevel();
        this.gameServer = account.getGameServer();
        this.mission = mission;
        this.timeConsuming = timeConsuming;
        this.preLevel = preLevel;
        
    }

    @Override
    protected void initializeEventCustomizeMap() {
        dataMapAppendItem(EventKeys.KEY_GAME_SESSION_ID, gameSessionId)
            .dataMapAppendItem(EventKeys.KEY_USER_ID, userId)
            .dataMapAppendItem(EventKeys.KEY_LEVEL, level)
            .dataMapAppendItem(EventKeys.KEY_GAME_SERVER, gameServer)
            .dataMapAppendItem(EventKeys.KEY_MISSION, mission)
            .dataMapAppendItem(EventKeys.KEY_PRE_LEVEL, preLevel)
            .dataMapAppendItem(EventKeys.KEY_TIME_CONSUMING, timeConsuming);
    }

}
