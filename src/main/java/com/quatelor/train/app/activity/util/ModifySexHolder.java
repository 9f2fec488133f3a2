package com.quatelor.train.app.activity.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quatelor.train.app.R;

/**
 * LoginRecyclerAdapter row of type "3": one sex choice (男 at position 0, 女 after).
 */
public class ModifySexHolder extends RecyclerView.ViewHolder {

	public CheckBox sex;
	public TextView sexTv;

	public ModifySexHolder(View itemView) {
		super(itemView);
		sex = (CheckBox) itemView.findViewById(R.id.login_item_sex_cb);
		sexTv = (TextView) itemView.findViewById(R.id.login_item_sex_tv);
	}
}
