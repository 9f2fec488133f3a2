/*
 * Holds the phone-number input of one login row.
 */
package com.quatelor.train.app.activity.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.quatelor.train.app.R;

/**
 * LoginRecyclerAdapter row of type "2": the phone number (账号).
 */
public class AccountHolder extends RecyclerView.ViewHolder {

	public EditText account;

	public AccountHolder(View itemView) {
		super(itemView);
		// Looked up once when the holder is created, so the view is not searched again on each
		// bind.
		account = (EditText) itemView.findViewById(R.id.login_item_account_et);
	}
}
