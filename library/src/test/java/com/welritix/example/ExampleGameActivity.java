/*
 * A small Activity that uses the SDK the way a game would: onCreate starts it and signs in an
 * account, and ExampleGame calls playRound and switchPlayer on it. The shop button's listener is
 * wrapped so that codeless rules can see its taps, and a tap reports an item purchase.
 */
package com.welritix.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAProfile;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.WelriTixGA;
import com.tendcloud.dot.DotOnclickListener;
import com.welritix.sdk.WelriTixSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * The example game: it starts the SDK when it opens, signs the player in, and reports one round
 * of play.
 */
public class ExampleGameActivity extends Activity {

    private TDGAAccount player;
    /**
     * Package-private so that ExampleGame can click it.
     */
    Button shop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init comes first, before any account or event call.
        WelriTixSDK.init(this, "EXAMPLE-APP-KEY", "example-store");
        player = TDGAAccount.setAccount("player-1");
        player.setAccountName("Ada");
        player.setGameServer("eu-1");
        // An instrumented build wraps the game's listeners, so saved codeless rules can match taps.
        shop = new Button(this);
        shop.setText("Shop");
        // The inner listener reports one shield bought at 80.
        shop.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TDGAItem.onPurchase("shield", 1, 80);
            }
        }));
        setContentView(shop);
    }

    /** One round: a mission with a purchase, a charge and a reward, and a level-up. */
    void playRound() {
        // The mission is begun before the events inside it and completed after them.
        TDGAMission.onBegin("forest-1");
        TDGAItem.onPurchase("sword", 1, 120);
        TDGAItem.onUse("potion", 2);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("boss", "troll");
        WelriTixGA.onEvent(this, "boss_fight", params);
        TDGAMission.onCompleted("forest-1");
        // Opens the charge that ExampleGame completes later with onChargeSuccess("order-42").
        TDGAVirtualCurrency.onChargeRequest("order-42", "gem-pack", 4.99, "USD", 500, "card");
        TDGAVirtualCurrency.onReward(50, "daily bonus");
        // Raises the account's current level by one.
        player.setLevel(player.getLevel() + 1);
    }

    /** A second player signs in through the profile API. */
    void switchPlayer() {
        TDGAProfile profile = TDGAProfile.setProfile("player-2");
        profile.setProfileName("Grace");
        profile.setAge(27);
    }
}
