/*
 * Collects a person's name, phone number and ID number and sends them to the server, either to add
 * a new contact or, when started with isEditPerson true, to update an existing one.
 * afterTextChanged enables the confirm area only while all three fields pass validation. sureBtn
 * stores the request parameters in the map field and hands them to WxentrayUtil.getData, whose
 * result reaches handler as SCUCCES or FAIL. On success, handler copies the submitted values out
 * of map into the static lists of TrainOnlineOrderEditActivity and SelectPersonActivity, then sets
 * SelectPersonActivity.needRefresh to true.
 */
package com.quatelor.train.app.activity.lzonline;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.BaseActivity;
import com.quatelor.train.app.activity.util.WxentrayUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.Person;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.OrderUtils;
import com.quatelor.train.app.util.ShowMessage;
import com.quatelor.train.app.util.TimeOutRequestUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加常用联系人
 */
public class AddPersonActivity extends BaseActivity implements TextWatcher {
	private EditText personNameEt, IDNumberEt, phoneNumEt;
	private TextView sure_tv, titleTv;
	private LinearLayout sureLayout;
	/**
	 * Codes that WxentrayUtil.getData is told to post to handler for success or failure; they must
	 * match the cases in handleMessage.
	 */
	private static final int SCUCCES = 1, FAIL = 0;
	private boolean isEditPerson;// 是否编辑联系人，默认否
	/**
	 * Indexes both TrainOnlineOrderEditActivity.list and SelectPersonActivity.backupList, so the
	 * same person must sit at this index in both; it is read from the intent only in edit mode and
	 * stays 0 when adding.
	 */
	private int position;// 编辑联系人时列表绑定的标识
	private boolean isClickable;
	private SharedPreferenceUtils sharedPreferenceUtils;
	/**
	 * Holds the parameters of the last submit; the success branch reads name, phone and ID from
	 * here rather than from the fields, so the lists get exactly the trimmed values that were
	 * sent.
	 */
	Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int titleHight = 0;
		// On API 21 and later the layout draws under a transparent status bar; on older versions
		// the title bar is instead set to 55 dp tall.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
		} else {
			titleHight = GetUserInfo.dp2Px(this, 55);
		}
		setContentView(R.layout.activity_add_person);
		if (titleHight > 0) {
			RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.aboutTitleLayout);
			ViewGroup.LayoutParams params = titleLayout.getLayoutParams();
			params.height = titleHight;
			titleLayout.setLayoutParams(params);
		}
		// Must be read before init(), which branches on it.
		isEditPerson = getIntent().getBooleanExtra("isEditPerson", false);
		init();
	}

	private void init() {
		titleTv = (TextView) findViewById(R.id.title_name);
		personNameEt = (EditText) findViewById(R.id.person_name_et);
		phoneNumEt = (EditText) findViewById(R.id.phone_number_et);
		IDNumberEt = (EditText) findViewById(R.id.id_number_et);
		sureLayout = (LinearLayout) findViewById(R.id.sureLayout);
		sure_tv = (TextView) findViewById(R.id.sure_tv);
		if (isEditPerson) {// 编辑联系人 title使用另一组字符串
			titleTv.setText(getResources().getString(R.string.edit_person));
			position = getIntent().getIntExtra("position", 0);
			// Prefills the form from the person at position, which must be within the list's
			// bounds.
			personNameEt.setText(TrainOnlineOrderEditActivity.list.get(position).getName());
			phoneNumEt.setText(TrainOnlineOrderEditActivity.list.get(position).getTeles());
			IDNumberEt.setText(TrainOnlineOrderEditActivity.list.get(position).getIdNumber());
			sure_tv.setTextColor(0xffffffff);
		} else {// 添加联系人
			// A new contact starts with the confirm area grey and not clickable until
			// afterTextChanged sees valid input; in edit mode the text is white and clickability
			// is left unchanged here.
			sureLayout.setClickable(false);
			titleTv.setText(getResources().getString(R.string.add_person));
			sure_tv.setTextColor(Color.GRAY);
		}
		// One listener serves all three fields, because afterTextChanged re-checks every field
		// whichever one changed.
		personNameEt.addTextChangedListener(this);
		IDNumberEt.addTextChangedListener(this);
		phoneNumEt.addTextChangedListener(this);
		sharedPreferenceUtils = new SharedPreferenceUtils(this);
	}

	// 返回
	public void goBack(View v) {
		// Leaving without saving sets needRefresh to false.
		SelectPersonActivity.needRefresh = false;
		onBackPressed();
	}

	// 添加/编辑联系人 保存
	public void sureBtn(View v) {
		// Disabled before sending so a second tap cannot resubmit; only handler turns it back on.
		sureLayout.setClickable(false);
		TimeOutRequestUtils.showTimeOutDialog(this, handler);
		showWaitingDialog(this, false);
		String url = Constants.ADD_PERSON_URL;
		map = new HashMap<String, String>();
		map.put("ticketGetterName", personNameEt.getText().toString().trim());
		map.put("phone", phoneNumEt.getText().toString().trim());
		map.put("papersNum", IDNumberEt.getText().toString().trim());
		map.put("userGuid", sharedPreferenceUtils.getValue("userinfo", "guid", ""));
		map.put("papersType", "1");// 身份证1
		// 增加接口版本号
		map.put("version", GetUserInfo.getVersionForNet(this));
		if (isEditPerson) {// 编辑联系人
			// Editing adds the server id from the personId extra, or 0 if that extra is absent,
			// and switches to the edit URL; the other parameters are the same as for adding.
			map.put("ticketGetterId", getIntent().getIntExtra("personId", 0) + "");
			url = Constants.EDIT_PERSON_URL;
		}
		WxentrayUtil.getData(url, map, handler, this, SCUCCES, FAIL);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// The waiting dialog is closed for every message, including codes that neither
				// case handles.
				cancelWaitingDialog();
				switch (msg.what) {
				case SCUCCES:
					isLoadFinish = true;
					if (isEditPerson) {// 编辑联系人 修改页面显示信息
						// Both static lists are updated at the same position, with the person
						// marked selected and given ID type 1.
						TrainOnlineOrderEditActivity.list.get(position).setName(map.get("ticketGetterName"));
						TrainOnlineOrderEditActivity.list.get(position).setIdNumber(map.get("papersNum"));
						TrainOnlineOrderEditActivity.list.get(position).setIDType(1);
						TrainOnlineOrderEditActivity.list.get(position).setSelected(true);
						TrainOnlineOrderEditActivity.list.get(position).setTeles(map.get("phone"));
						SelectPersonActivity.backupList.get(position).setName(map.get("ticketGetterName"));
						SelectPersonActivity.backupList.get(position).setIdNumber(map.get("papersNum"));
						SelectPersonActivity.backupList.get(position).setIDType(1);
						SelectPersonActivity.backupList.get(position).setSelected(true);
						SelectPersonActivity.backupList.get(position).setTeles(map.get("phone"));
					} else {// 新增联系人
						Person person = new Person();
						person.setName(map.get("ticketGetterName"));
						person.setIdNumber(map.get("papersNum"));
						person.setIDType(1);
						person.setSelected(true);
						person.setTeles(map.get("phone"));
						// getPerson is called on TrainOnlineOrderEditActivity only when a live
						// instance exists.
						if (TrainOnlineOrderEditActivity.instance != null) {
							TrainOnlineOrderEditActivity.instance.getPerson();
						}
						person = new Person();
						person.setName(map.get("ticketGetterName"));
						person.setIdNumber(map.get("papersNum"));
						person.setIDType(1);
						person.setSelected(false);
						person.setTeles(map.get("phone"));
						// The new contact goes in at index 0, unselected, so it comes first in
						// backupList.
						SelectPersonActivity.backupList.add(0, person);
					}
					SelectPersonActivity.needRefresh = true;
					ShowMessage.showToast(AddPersonActivity.this, "提交成功！");
					sureLayout.setClickable(true);
					onBackPressed();
					break;
				case FAIL:
					sureLayout.setClickable(true);
					isLoadFinish = true;
					SelectPersonActivity.needRefresh = false;
					Toast.makeText(AddPersonActivity.this, "提交失败，请重试！", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Any exception, such as an out-of-range index on the static lists, is printed and
				// swallowed; the waiting dialog has already been closed.
				e.printStackTrace();
			}
		}
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Input counts as valid when OrderUtils.isMobileNum accepts the trimmed phone, the trimmed
		// ID is exactly 18 characters and the name is not empty; for example, a 17-character ID
		// keeps the button grey and not clickable. The name check uses the untrimmed text.
		if (OrderUtils.isMobileNum(phoneNumEt.getText().toString().trim()) 
				&& IDNumberEt.getText().toString().trim().length() == 18
				&& !TextUtils.isEmpty(personNameEt.getText().toString())) {
			sure_tv.setTextColor(0xffffffff);
			sureLayout.setClickable(true);
		} else {
			sure_tv.setTextColor(Color.GRAY);
			sureLayout.setClickable(false);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
