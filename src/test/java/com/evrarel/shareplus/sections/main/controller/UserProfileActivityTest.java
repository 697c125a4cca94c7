/*
 * Tests the profile screen against the stored user info. The name field keeps only as much as
 * still fits the hotspot name. An avatar pick is saved at once and the name is saved on back, and
 * both survive encoding into the hotspot name and reopening the screen. An empty name is refused
 * with a toast, the old name is kept, and the screen still closes.
 */
package com.evrarel.shareplus.sections.main.controller;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.wifi.params.WifiParams;
import com.evrarel.shareplus.modules.wifi.params.WifiSsidUtil;
import com.evrarel.shareplus.sections.main.avatar.AvatarListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

    private static UserProfileActivity open() {
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void typedNameAndPickedAvatarAreSavedAndComeBack() {
        UserInfo before = UserInfoHelper.getCurrentUserInfo();
        UserProfileActivity activity = open();
        EditText edit = activity.findViewById(R.id.edtUserName);
        // The stored name shows cut to what fits the hotspot name.
        assertTrue(before.name.startsWith(edit.getText().toString()));

        // Type a long name key by key: the field keeps only what fits the hotspot name.
        String typed = "Grandmother Wilhelmina";
        edit.setText("");
        // Appending one character at a time sends each keystroke through the field's limit, as
        // typing would.
        for (char c : typed.toCharArray()) edit.getText().append(c);
        String shown = edit.getText().toString();
        // The kept text is the longest prefix that fits: it is valid, and the same prefix one
        // character longer is not.
        assertTrue(shown.length() > 0 && typed.startsWith(shown));
        assertTrue(WifiSsidUtil.isSsidLengthValid(shown));
        assertFalse(WifiSsidUtil.isSsidLengthValid(typed.substring(0, shown.length() + 1)));

        // Pick another avatar in the first row.
        RecyclerView grid = activity.findViewById(R.id.rcvAvatarList);
        // Takes the next avatar after the current one, wrapping within the first four; for index 3
        // the pick is (3 + 1) % 4 = 0, and an avatar not in the list (index -1) also gives 0.
        int pick = (UserInfoHelper.getAvatarList().indexOf(before.avatar) + 1) % 4;
        grid.findViewHolderForAdapterPosition(pick).itemView.performClick();
        String avatar = (String) UserInfoHelper.getAvatarList().get(pick);
        // The pick is saved as soon as it is clicked, before the screen is left.
        assertEquals(avatar, UserInfoHelper.getCurrentUserInfo().avatar);

        activity.onBackPressed();
        UserInfo after = UserInfoHelper.getCurrentUserInfo();
        assertEquals(shown, after.name);
        assertEquals(before.userId, after.userId);
        // Encoding name and avatar into a hotspot name and parsing it back must give the same two
        // values.
        WifiParams hotspot = WifiSsidUtil.parseSsid(WifiSsidUtil.encodeDoName(after.name, after.avatar));
        assertEquals(shown, hotspot.name);
        assertEquals(avatar, hotspot.avatar);

        UserProfileActivity again = open();
        assertEquals(shown, ((EditText) again.findViewById(R.id.edtUserName)).getText().toString());
        AvatarListAdapter adapter = (AvatarListAdapter) ((RecyclerView) again.findViewById(R.id.rcvAvatarList)).getAdapter();
        // The reopened grid already has the saved avatar selected, which shows as setSelectedItem
        // returning false for it.
        assertFalse(adapter.setSelectedItem(avatar));
    }

    @Test
    public void emptyNameIsRefused() {
        String name = UserInfoHelper.getCurrentUserInfo().name;
        UserProfileActivity activity = open();
        ((EditText) activity.findViewById(R.id.edtUserName)).setText("");
        // Leaving with an empty name shows the failure toast and keeps the stored name, yet the
        // screen still finishes.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.user_edit_failure), ShadowToast.getTextOfLatestToast());
        assertEquals(name, UserInfoHelper.getUserName(RuntimeEnvironment.getApplication()));
        assertTrue(activity.isFinishing());
    }
}
