package com.tendcloud.tenddata;

public class AccountEvent extends BaseEvent {
    private String gameSessionId;
    private String userId;
    private int level;
    private int gender;
    private String gameServer;
    private int age;
    private int interval;
    private String accountName;
    private int accountType;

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
    protected void fillParams() {
        addParam(EventKeys.KEY_GAME_SESSION_ID, gameSessionId)
            .addParam(EventKeys.KEY_USER_ID, userId)
            .addParam(EventKeys.KEY_LEVEL, level)
            .addParam(EventKeys.KEY_SEX, gender)
            .addParam(EventKeys.KEY_ACCOUNT, accountName)
            .addParam(EventKeys.KEY_ACCOUNT_TYPE, accountType)
            .addParam(EventKeys.KEY_GAME_SERVER, gameServer)
            .addParam(EventKeys.KEY_AGE, age)
            .addParam(EventKeys.KEY_INTERVAL, interval);
    }

}
