package com.quatelor.train.app.activity.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.quatelor.train.app.R;

/**
 * LoginRecyclerAdapter row of type "1": the password, or the verification code.
 */
public class PasswordHolder extends RecyclerView.ViewHolder {

	public EditText password;

	public PasswordHolder(View itemView) {
		super(itemView);
		password = (EditText) itemView.findViewById(R.id.login_item_pass_et);
	}
}
