package com.tendcloud.tenddata;

public class MissionEvent extends BaseEvent {
    private String gameSessionId;
    private String userId;
    private int level;
    private String gameServer;
    private String mission;
    private int preLevel;
    private int timeConsuming;

    public MissionEvent(String gameSessionId, TDGAAccount account, String mission, int preLevel, int timeConsuming) {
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
    protected void fillParams() {
        addParam(EventKeys.KEY_GAME_SESSION_ID, gameSessionId)
            .addParam(EventKeys.KEY_USER_ID, userId)
            .addParam(EventKeys.KEY_LEVEL, level)
            .addParam(EventKeys.KEY_GAME_SERVER, gameServer)
            .addParam(EventKeys.KEY_MISSION, mission)
            .addParam(EventKeys.KEY_PRE_LEVEL, preLevel)
            .addParam(EventKeys.KEY_TIME_CONSUMING, timeConsuming);
    }

}
