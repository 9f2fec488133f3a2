/*
 * Shows the trainonline_newphone layout and sets the sign button's label.
 */
package com.quatelor.train.app.activity.lzonline;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.pojo.LoginItem;

import java.util.List;

public class TrainOnlineNewPhoneActivity extends Activity {

	private TextView signTV;
	private List<LoginItem> items;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainonline_newphone);
		initView();
	}

	public void initView() {
		// Finds the login_signTV view in the new-phone layout.
		signTV = (TextView)findViewById(R.id.login_signTV);
		
		signTV.setText("下一步");
	}
}
