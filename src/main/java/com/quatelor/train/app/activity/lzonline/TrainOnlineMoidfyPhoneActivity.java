/*
 * Builds the change-phone screen as a RecyclerView of LoginItem rows. initType asks MyTypeFactory
 * for a LoginType and takes its selfType list, and onCreate gives that list and the "next" button
 * to LoginRecyclerAdapter. initView and initType must both run before the adapter is built,
 * because it needs both signTV and items.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.LoginType;
import com.quatelor.train.app.activity.util.MyTypeFactory;
import com.quatelor.train.app.activity.util.TypeFactory;
import com.quatelor.train.app.game.adapter.LoginRecyclerAdapter;
import com.quatelor.train.app.pojo.LoginItem;

import java.util.List;

public class TrainOnlineMoidfyPhoneActivity extends Activity{

	private TextView signTV;
	private List<LoginItem> items;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainonline_modifyphone);
		initView();
		initType();
		// 新手机号和验证码两行由 LoginRecyclerAdapter 显示
		RecyclerView recyclerView = (RecyclerView)findViewById(R.id.login_recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		LoginRecyclerAdapter adapter = new LoginRecyclerAdapter(items, this);
		// signTV is cast to Button, so login_signTV in the layout must be a Button or this line
		// throws ClassCastException.
		adapter.setSignTV((Button)signTV);
		recyclerView.setAdapter(adapter);
	}

	public void initView(){
		signTV = (TextView)findViewById(R.id.login_signTV);
		signTV.setText("下一步");
	}
	
	private void initType(){
		TypeFactory factory = new MyTypeFactory();
		LoginType type = factory.createType(LoginType.class);
		items = type.selfType();
	}

}
