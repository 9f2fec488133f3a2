/*
 * Looks up the row's account field and code text once, in the constructor, so the adapter binds
 * them without repeating findViewById.
 */
package com.quatelor.train.app.activity.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quatelor.train.app.R;

/**
 * LoginRecyclerAdapter row of type "0": the phone number and the 获取验证码 button.
 */
public class MessageHolder extends RecyclerView.ViewHolder {

	public TextView code;
	public EditText account;

	public MessageHolder(View itemView) {
		super(itemView);
		// Each cast fails if the inflated layout changes these views' types.
		account = (EditText) itemView.findViewById(R.id.login_item_msg_account_et);
		code = (TextView) itemView.findViewById(R.id.login_item_msg_code_tv);
	}
}
