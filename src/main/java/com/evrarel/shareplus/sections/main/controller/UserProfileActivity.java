/*
 * Lets the user edit the display name and choose an avatar. The activity itself acts as the text
 * watcher, focus listener and input filter for the name field. onCreate builds the views and then
 * loadUserInfo fills them from UserInfoHelper. The filter limits input length as it is typed,
 * while onTextChanged trims text that WifiSsidUtil rejects. afterTextChanged tracks whether the
 * name differs from the loaded one, and onBackPressed saves it only when it is changed and not
 * empty. An avatar is saved as soon as a new one is picked.
 */
package com.evrarel.shareplus.sections.main.controller;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ImageHelper;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.wifi.params.WifiSsidUtil;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.main.avatar.AvatarListAdapter;
import com.evrarel.shareplus.widgets.recyclerview.OnItemClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserProfileActivity extends BaseActivity
        implements OnItemClickListener, TextWatcher, View.OnFocusChangeListener, InputFilter {

    /**
     * Weighted length limit used by filter, where each matched Chinese character counts as two.
     */
    public static int maxLength = 16;
    private ImageView avatarView;
    private AvatarListAdapter avatarAdapter;
    private EditText userNameEdit;

    private boolean nameChanged = false;
    private String originalName = "";
    private String currentName = "";

    /**
     * Counts the characters in the CJK range U+4E00 to U+9FA5. The pattern has no groups, so
     * groupCount is 0 and the inner loop adds exactly one per match. For example, "ab中文" returns
     * 2.
     */
    private int countChineseChars(String sequence){
        String regex = "[\\u4e00-\\u9fa5]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(sequence);
        int len = 0;

        while (matcher.find()) {
            for (int j = 0; j <= matcher.groupCount(); j++) {
                len++;
            }
        }

        return len;
    }

    private void initAvatarList(){
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcvAvatarList);
        if (recyclerView == null) return;

        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        ImageHelper.attachScrollListener(recyclerView);

        avatarAdapter = new AvatarListAdapter();
        recyclerView.setAdapter(avatarAdapter);

        avatarAdapter.setOnItemClickListener(this);
    }

    private void loadUserInfo(){
        UserInfo userInfo = UserInfoHelper.getCurrentUserInfo();
        originalName = userInfo.name;

        String imageUrl = UserInfoHelper.buildAvatarUrl(userInfo.avatar);
        ImageHelper.displayPlainImage(imageUrl, avatarView);

        userNameEdit.setText(originalName);
        userNameEdit.setText(userNameEdit.getText());
        Editable spanText = userNameEdit.getText();
        // Places the cursor after the loaded name instead of at the start.
        Selection.setSelection(spanText, spanText.length());

        avatarAdapter.setSelectedItem(userInfo.avatar);
    }

    private void initInputView(){
        avatarView = (ImageView) findViewById(R.id.rivUserAvatar);
        userNameEdit = (EditText) findViewById(R.id.edtUserName);
        userNameEdit.addTextChangedListener(this);
        userNameEdit.setOnFocusChangeListener(this);
        // setFilters replaces any filters already on the field, so this weighted filter is the
        // only one applied.
        userNameEdit.setFilters(new InputFilter[] { this });
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) return;

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((view) -> onBackPressed());
    }

    @Override
    public void afterTextChanged(Editable editable) {
        currentName = userNameEdit.getText().toString();
        // The name is compared with the name loaded in loadUserInfo, so typing back to the
        // original clears the flag. invalidateOptionsMenu then rebuilds the menu for the new
        // state.
        nameChanged = !originalName.equals(currentName);
        invalidateOptionsMenu();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onItemClick(View view, int position) {
        String avatar = avatarAdapter.getItem(position);
        // The avatar is saved and redisplayed only when setSelectedItem returns true.
        if (avatarAdapter.setSelectedItem(avatar)) {
            UserInfoHelper.setUserAvatar(this, avatar);
            String imageUrl = UserInfoHelper.buildAvatarUrl(avatar);
            ImageHelper.displayPlainImage(imageUrl, avatarView);
        }
    }

    // Keeps the name within maxLength, where Chinese characters count twice.
    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned target, int targetStart, int targetEnd) {
        // Weighted lengths of the current text, less the span the insertion replaces, and of the
        // insertion. With maxLength 16, a 14-character Latin name plus "中文" gives 14 + 4 = 18,
        // which is over the limit.
        String kept=target.subSequence(0,targetStart).toString()+target.subSequence(targetEnd,target.length());
        int stringLength=kept.length()+countChineseChars(kept);
        int length=source.toString().length()+countChineseChars(source.toString());
        if((stringLength+length)>maxLength){
            if(stringLength<maxLength){
                int prefixLength=0;
                int end=0;
                // Grows the accepted prefix one character at a time. Continuing the example, "中"
                // weighs 2, and 14 + 2 = 16 ends the loop, so "中" is kept. With 15 existing
                // characters, "中" would give 17, end falls back to 0, and the loop stops because
                // 15 + 2 is not below 16. The result is then "".
                while(prefixLength+stringLength<maxLength){
                    end++;
                    String prefix=source.subSequence(0,end).toString();
                    prefixLength=prefix.length()+countChineseChars(prefix);
                    if(stringLength+prefixLength>maxLength){
                        end--;
                    }
                }
                return end == 0 ? "" : source.subSequence(0, end).toString();
            }
            else {
                // The text is already at or over the limit, so the insertion is rejected entirely.
                return "";
            }

        }
        return  source;
    }

    @Override
    public void onBackPressed() {

        // An empty name is never saved. The toast reports the failure and the stored name stays
        // unchanged.
        if (TextUtils.isEmpty(currentName)) {
            showDefToast(R.string.user_edit_failure, Toast.LENGTH_LONG);
            nameChanged = false;
        }else if (nameChanged) {
            UserInfoHelper.setUserName(this, currentName);
            originalName = currentName;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // initInputView and initAvatarList must run before loadUserInfo. They assign the views and
        // the adapter that it writes into.
        initToolbar();
        initInputView();
        initAvatarList();

        loadUserInfo();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        userNameEdit.setCursorVisible(hasFocus);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Editable editable = userNameEdit.getText();

        String currentText = userNameEdit.getText().toString();
        if (TextUtils.isEmpty(currentText)) return;

        // Drop the last character typed (the last of the text when none was) when the name is no
        // longer valid
        if (!WifiSsidUtil.isSsidLengthValid(currentText)) {
            int typedEnd = count > 0 ? start + count : currentText.length();
            int selectionEnd = Math.min(Selection.getSelectionEnd(editable), typedEnd - 1);
            String text = currentText.substring(0, typedEnd - 1) + currentText.substring(typedEnd);
            userNameEdit.setText(text);
            editable = userNameEdit.getText();
            // The cursor is restored, at most to the dropped character's place, and clamped to the
            // shorter text. setText notifies this watcher again, so trimming repeats until the text
            // passes the check or becomes empty.
            Selection.setSelection(editable, (selectionEnd > editable.length()) ? editable.length() : selectionEnd);
        }
    }
}
