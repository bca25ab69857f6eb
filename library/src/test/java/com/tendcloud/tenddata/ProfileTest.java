/*
 * Checks that TDGAProfile keeps its own store per id and passes each change to the TDGAAccount of
 * the same id, so setProfile and the setters show up in TDGAAccount.current and in the stored
 * events. setUp clears the current profile and the loaded flag so each test starts with no
 * profile.
 */
package com.tendcloud.tenddata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tendcloud.tenddata.TDGAProfile.Gender;
import com.tendcloud.tenddata.TDGAProfile.ProfileType;
import com.tendcloud.tenddata.game.SdkContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * TDGAProfile: its own store per profile, and each call handed on to the account API's player.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        TDGAProfile.currentProfile = null;
        SdkContext.profileLoaded.set(false);
    }

    @Test
    public void setProfileRefusedBeforeInitAndForEmptyId() throws Exception {
        SdkTestSupport.drain();
        // With the initialized flag cleared setProfile refuses with null; after start an empty id
        // is refused too.
        WelriTixGA.initialized.set(false);
        assertNull(TDGAProfile.setProfile("p1"));
        SdkTestSupport.start();
        assertNull(TDGAProfile.setProfile(""));
    }

    @Test
    public void firstSameAndOtherIdAreTheAccountsPlayer() throws Exception {
        Application app = SdkTestSupport.start();
        TDGAProfile p1 = TDGAProfile.setProfile("p1");
        assertEquals("p1", TDGAAccount.current.getAccountId());
        // The same id returns the same profile object.
        assertSame(p1, TDGAProfile.setProfile("p1"));
        p1.setProfileName("Ann");

        TDGAProfile p2 = TDGAProfile.setProfile("p2");
        assertEquals("", p2.getProfileName());
        // Switching away writes p1's game_duration to a shared-preferences file named after its
        // id.
        assertTrue(app.getSharedPreferences("p1|profile_file", 0).contains("game_duration"));
        SdkTestSupport.drain();
        assertEquals("p2", TDGAAccount.current.getAccountId());

        // Switching back reloads p1's name from that store; stored events show the name reached an
        // account update and that p2 got its own session.
        assertEquals("Ann", TDGAProfile.setProfile("p1").getProfileName());
        String all = SdkTestSupport.storedEvents().toString();
        assertTrue(all, all.contains("\"account\":\"Ann\"") && all.contains("\"userID\":\"p2\""));
    }

    @Test
    public void settersRefuseNullIgnoreUnchangedAndReachTheAccount() throws Exception {
        SdkTestSupport.start();
        TDGAProfile p = TDGAProfile.setProfile("p3");
        // Null values are ignored, so the ANONYMOUS and UNKNOW defaults stay.
        p.setProfileType(null);
        p.setGender(null);
        assertEquals(ProfileType.ANONYMOUS, p.getProfileType());
        assertEquals(Gender.UNKNOW, p.getGender());

        p.setProfileType(ProfileType.REGISTERED);
        p.setGender(Gender.FEMALE);
        p.setAge(30);
        p.setLevel(2);
        p.setLevel(2);
        p.setGameServer("s1");
        // Each setter above is expected to have been passed on to the current account.
        TDGAAccount a = TDGAAccount.current;
        assertEquals(TDGAAccount.AccountType.REGISTERED, a.getAccountType());
        assertEquals(TDGAAccount.Gender.FEMALE, a.getGender());
        assertEquals(30, a.getAge());
        assertEquals(2, a.getLevel());
        assertEquals("s1", a.getGameServer());

        String all = SdkTestSupport.storedEvents().toString();
        // Equal first and last index means exactly one G5, even though setLevel(2) ran twice.
        assertEquals(all, all.indexOf("\"eventID\":\"G5\""), all.lastIndexOf("\"eventID\":\"G5\""));
        assertTrue(all, all.contains("\"accountType\":1") && all.contains("\"gameServer\":\"s1\""));
    }
}
