/*
 * Holds the one nickname input of its row, found once when the holder is built.
 */
package com.quatelor.train.app.activity.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quatelor.train.app.R;
import com.quatelor.train.app.view.ClearEditText;

/**
 * LoginRecyclerAdapter row of type "4": the new nickname.
 */
public class ModifyNameHolder extends RecyclerView.ViewHolder {

	public ClearEditText name;

	public ModifyNameHolder(View itemView) {
		super(itemView);
		// Null if the inflated layout lacks this id.
		name = (ClearEditText) itemView.findViewById(R.id.login_item_name_et);
	}
}
