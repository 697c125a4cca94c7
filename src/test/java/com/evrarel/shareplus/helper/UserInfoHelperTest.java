/*
 * Checks three things. The application Robolectric creates has already set up the singleton and a
 * local user identity. A repeated ensure call leaves that identity unchanged. A user serialized by
 * getSummary comes back equal through fromJson.
 */
package com.evrarel.shareplus.helper;

import android.content.Context;

import com.evrarel.shareplus.application.BasicApplication;
import com.evrarel.shareplus.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserInfoHelperTest {

    @Test
    public void startedAppHasStoredIdentityThatSurvivesJson() {
        Context app = RuntimeEnvironment.getApplication();
        // Same instance, not just equal: the static accessor must return the object Robolectric
        // started.
        assertSame(app, BasicApplication.getInstance());
        assertTrue(UserInfoHelper.isLoggedIn(app));

        UserInfo me = UserInfoHelper.getCurrentUserInfo();
        assertFalse(me.userId.isEmpty());
        assertFalse(me.name.isEmpty());
        // The stored avatar must be one of the helper's offered choices.
        assertTrue(UserInfoHelper.getAvatarList().contains(me.avatar));

        // A second start keeps the same identity.
        UserInfoHelper.ensureUserInfo(app);
        assertEquals(me.userId, UserInfoHelper.getCurrentUserId());

        UserInfo back = UserInfo.fromJson(me.getSummary());
        assertEquals(me.userId, back.userId);
        assertEquals(me.name, back.name);
        assertEquals(me.avatar, back.avatar);
        assertEquals(me.ipAddress, back.ipAddress);
        assertEquals(me, back);
        // Empty input must yield an empty name rather than throw.
        assertEquals("", UserInfo.fromJson("").name);
    }
}
