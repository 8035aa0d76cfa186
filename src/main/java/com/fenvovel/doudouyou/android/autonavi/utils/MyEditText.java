package com.fenvovel.doudouyou.android.autonavi.utils;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.fenvovel.doudouyou.android.autonavi.utility.GroupMember;

import java.util.ArrayList;

/**
 * EditText with group chat @-mentions. It keeps the members picked for "@nickname ", and its own
 * key listener (getOnKeyListener) deletes a whole mention with one backspace. A screen that sets
 * its own key listener passes the keys on to getOnKeyListener().
 */
public class MyEditText extends EditText {

	private ArrayList<GroupMember> groupMemberList = new ArrayList<GroupMember>();

	private View.OnKeyListener mentionKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN
					|| getSelectionStart() != getSelectionEnd()) {
				return false;
			}
			Editable text = getText();
			int end = getSelectionStart();
			for (GroupMember member : groupMemberList) {
				String mention = "@" + member.getMemberNickname() + " ";
				int start = end - mention.length();
				if (start >= 0 && text.subSequence(start, end).toString().equals(mention)) {
					text.delete(start, end);
					groupMemberList.remove(member);
					return true;
				}
			}
			return false;
		}
	};

	public MyEditText(Context context) {
		super(context);
		setOnKeyListener(mentionKeyListener);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnKeyListener(mentionKeyListener);
	}

	public View.OnKeyListener getOnKeyListener() {
		return mentionKeyListener;
	}

	public void addGroupMemberList(GroupMember member) {
		groupMemberList.add(member);
	}

	public ArrayList<GroupMember> getGroupMemberList() {
		return groupMemberList;
	}

	public void removeGroupMemberList() {
		groupMemberList.clear();
	}
}
