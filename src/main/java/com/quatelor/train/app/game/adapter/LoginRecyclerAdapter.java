/*
 * Drives a RecyclerView of login and profile-edit rows, where each LoginItem's type string picks
 * one of five row layouts. onCreateViewHolder builds the holder and attaches text watchers. The
 * watchers keep the account, password and code fields up to date, and they enable or disable the
 * sign button passed in through setSignTV. onBindViewHolder sets input modes and hints, forwards
 * clicks to the ItemClickListener, and pre-checks the sex boxes from saved preferences. The host
 * reads the collected values back through the getters, and it calls beginTimer to request a code
 * and start a 60-second countdown on the code view.
 */
package com.quatelor.train.app.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.util.AccountHolder;
import com.quatelor.train.app.activity.util.MessageHolder;
import com.quatelor.train.app.activity.util.ModifyNameHolder;
import com.quatelor.train.app.activity.util.ModifySexHolder;
import com.quatelor.train.app.activity.util.PasswordHolder;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.pojo.LoginItem;
import com.quatelor.train.app.pojo.PhoneCode;
import com.quatelor.train.app.util.DeviceUtil;
import com.quatelor.train.app.view.ClearEditText;

import java.util.List;

public class LoginRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public static final int GETCODE_FAILT_EMPTY = -22;
    public static final int GETCODE_FAILT_WRONG = -113;
    public static final int GETCODE_FAILT_OFTEN = -1000;
    public static final int GETCODE_FAILT_SEND = -48;
    public static final int GETCODE_FAILT_REPEAT = -12;
    public static final int GETCODE_FAILT_WRONGNET = -9;
    public static final int GETCODE_SUCCESS = 1;
    public static final int GETCODE_NETWRONG = -135;
	
    /**
     * Layout resource ids double as view types, so onCreateViewHolder can pass viewType straight
     * to inflate.
     */
    public static final int LAYOUT_MSG = R.layout.trainonline_baselogin_activity_item_msg;
    public static final int LAYOUT_PASS = R.layout.trainonline_baselogin_activity_item_pass;
    public static final int LAYOUT_MODIFY_SEX = R.layout.trainonline_baselogin_activity_item_sex;
    public static final int LAYOUT_MODIFY_NAME = R.layout.trainonline_baselogin_activity_item_name;
    public static final int LAYOUT_ACCOUNT = R.layout.trainonline_baselogin_activity_item_account;

    public List<LoginItem> data;
    /**
     * When cmode is 4 or 5, the LAYOUT_PASS row holds a password (masked, 6-14 chars, with
     * passEditWatcher). Any other value turns it into a code field (4 chars, with
     * codeEditWatcher). The value is also sent with the phone number in beginTimer.
     */
    private int cmode;
	private Context context;
	private LayoutInflater inflater;
	private Handler mHandler;
	private TrainOnlineLoginUtils loginUtils;
	/**
	 * Holds the most recently started countdown; it is null until beginTimer has run once.
	 */
	private CountDownTimer codeTimer;
	private String UserAccount;// 保存用户账号
	private String UserPass;// 保存用户密码
	private String UserCode;// 保存用户验证码
	/**
	 * Every watcher calls this button without a null check, so setSignTV must be called before the
	 * user can type in any row.
	 */
	private Button signTV; // 登陆按钮
	private String modifySex;
	private String modifyName;
	private CheckBox femaleCB;
	private CheckBox maleCB;
	private ClearEditText nameET;
	/**
	 * Each holder field keeps only the last holder created for its layout; a new
	 * onCreateViewHolder call of the same type replaces it.
	 */
	private AccountHolder accountHolder;
	private MessageHolder messageHolder;
	private ModifyNameHolder nameHolder;
	private PasswordHolder passwordHolder;
	private ModifySexHolder sexHolder;
	public LoginRecyclerAdapter(List<LoginItem> objects, Context context, Handler handler, int mode) {
		
		this.data = objects;
		this.context = context;
		mHandler = handler;
		cmode = mode;
		inflater = LayoutInflater.from(context);
	}
	/**
	 * Leaves data null, so setData must be called before the RecyclerView asks for getItemCount.
	 */
	public LoginRecyclerAdapter(Context context, Handler handler) {
		
		this.context = context;
		mHandler = handler;
		inflater = LayoutInflater.from(context);
	}
	public LoginRecyclerAdapter(List<LoginItem> objects, Context context) {
		
		this.data = objects;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	public LoginRecyclerAdapter(List<LoginItem> objects, Context context, Handler handler) {
		
		this.data = objects;
		this.context = context;
		mHandler = handler;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		
		return data.size();
	}

	@Override
	public int getItemViewType(int position) {
		
		// Types "0" to "4" map to a layout; any other string gives 0, which onCreateViewHolder
		// treats as no row.
		int viewType = 0;
		LoginItem item = data.get(position);
		if (item.getType().equals("0")) {
			viewType = LAYOUT_MSG;
		} else if(item.getType().equals("1")) {
			viewType = LAYOUT_PASS;
		} else if(item.getType().equals("2")) {
			viewType = LAYOUT_ACCOUNT;
		} else if(item.getType().equals("3")) {
			viewType = LAYOUT_MODIFY_SEX;
		} else if(item.getType().equals("4")) {
			viewType = LAYOUT_MODIFY_NAME;
		} 
		else{
			viewType = 0;
		}
		return viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// A view type of 0 returns a null holder without inflating anything.
		if(viewType==0){
			return holder;
		}
		View w = inflater.inflate(viewType, parent, false);
		// A new helper is made for each created holder, and beginTimer uses whichever one was made
		// last. So at least one holder must exist before a code is requested.
		loginUtils = new TrainOnlineLoginUtils(context, mHandler);
		switch (viewType) {
		case LAYOUT_PASS:
			passwordHolder = new PasswordHolder(w);
			// Watchers are attached here rather than in onBindViewHolder, because this runs once
			// per view while binding repeats on recycling and would stack extra watchers.
			if (cmode == 4 || cmode == 5) {
				passwordHolder.password.addTextChangedListener(new passEditWatcher(passwordHolder.password));
			} else {
				passwordHolder.password.addTextChangedListener(new codeEditWatcher(passwordHolder.password));
			}
			holder = passwordHolder;
			break;
		case LAYOUT_MSG:
			messageHolder = new MessageHolder(w);
			messageHolder.account.addTextChangedListener(new MsgEditWatcher(messageHolder.account));
			holder = messageHolder;
			break;
		case LAYOUT_MODIFY_SEX:
			sexHolder = new ModifySexHolder(w);
			  holder = sexHolder;
			break;
		case LAYOUT_MODIFY_NAME:
			nameHolder = new ModifyNameHolder(w);
			final ClearEditText nameEdit = nameHolder.name;
			nameEdit.addTextChangedListener(new TextWatcher() {
				@Override//修改用户姓名
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Copies the name on every edit, so getModifyName always reflects the latest
					// text.
					modifyName = nameEdit.getText().toString();
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			  holder = nameHolder;
			break;
		case LAYOUT_ACCOUNT:
			accountHolder = new AccountHolder(w);
			accountHolder.account.addTextChangedListener(new AccountEditWatcher(accountHolder.account));
			  holder = accountHolder;
			break;
		default:
			break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		LoginItem item = data.get(position);
		SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(context);

		// The type is worked out again from the item at this position, and it must match the
		// holder created for it, because the casts below depend on that.
		switch (getItemViewType(position)) {
		case LAYOUT_ACCOUNT:
			((AccountHolder) viewHolder).account.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case LAYOUT_MSG:
			((MessageHolder) viewHolder).code.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(listener!=null){
						listener.codeClick(((MessageHolder) viewHolder).code, ((MessageHolder) viewHolder).account);
					}
				}
			});
			((MessageHolder) viewHolder).account.setInputType(InputType.TYPE_CLASS_PHONE);
			((MessageHolder) viewHolder).account.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(listener!=null){
						listener.itemClick(v);
					}
				}
			});
			break;
		case LAYOUT_MODIFY_NAME:
			// Kept so the host can reach the name field through getNameET.
			nameET = ((ModifyNameHolder) viewHolder).name;
			break;
		case LAYOUT_PASS:
			// In modes 4 and 5 the field is masked as a password; otherwise it only gets the
			// verification-code hint.
			if (cmode == 4 || cmode == 5) {
				((PasswordHolder) viewHolder).password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				((PasswordHolder) viewHolder).password.setHint("请输入验证码");
			}
			((PasswordHolder) viewHolder).password.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(listener!=null){
						listener.subItemClick(v);
					}
				}
			});
			break;
		case LAYOUT_MODIFY_SEX://修改用户性别
			// Reads the saved sex from the "userinfo" preferences. The default is empty, so when
			// nothing is saved neither box is pre-checked.
			String sexStr = shaUtils.getValue("userinfo", "sexStr", "");
			// The row at position 0 is taken as the male box and every other sex row as the female
			// box. Only the second row relabels its text view; the first keeps its layout text.
			if (position == 0) {
				maleCB = ((ModifySexHolder) viewHolder).sex;
				
				if (sexStr.equals("男")) {
					maleCB.setChecked(true);
					if (femaleCB != null) {
						femaleCB.setChecked(false);
					}
				}
				// The box is pre-checked before its listener is attached, so the preset does not
				// run the new handler on this box.
				maleCB.setOnCheckedChangeListener(new femaleCheckChanger()); 
			} else {
				femaleCB = ((ModifySexHolder) viewHolder).sex;
				
				if (sexStr.equals("女")) {
					femaleCB.setChecked(true);
					if (maleCB != null) {
						maleCB.setChecked(false);
					}
				}
				femaleCB.setOnCheckedChangeListener(new maleCheckChanger());
				((ModifySexHolder) viewHolder).sexTv.setText("女");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only an 11-character number goes on. In that case the countdown starts first and then the
	 * code request is sent, using the current cmode. Any other length only shows a toast.
	 */
	protected void beginTimer(TextView mTextView, EditText editText) {
		if (editText.getText().toString().length() == 11) {
			StartTimeer(mTextView, 60 * 1000, 1000);
			loginUtils.getCode(new PhoneCode(editText.getText().toString(), cmode));
		} else {
			Toast.makeText(context, "手机号码格式不正确,请重新输入", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Replaces codeTimer with a new running timer and blocks clicks on the view until onFinish
	 * re-enables it.
	 */
	private void StartTimeer(final TextView textView, long countTime, long interval) {
		codeTimer = new CountDownTimer(countTime, interval) {
			public void onTick(long millisUntilFinished) {
				// Shows whole seconds left; for example, 42500 ms remaining gives 42500 / 1000 =
				// 42, shown as "42s".
				textView.setText(millisUntilFinished / 1000 + "s");
			}

			public void onFinish() {
				textView.setClickable(true);
				textView.setEnabled(true);
				textView.setText("获取验证码");
			}
		}.start();
		textView.setClickable(false);
	}
	
	/**
	 * Attached to the female box, this makes the male box the opposite of the female state.
	 */
	public class maleCheckChanger implements CompoundButton.OnCheckedChangeListener{//女

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			maleCB.setChecked(!isChecked);
		}
		
	}
	/**
	 * Attached to the male box, it records modifySex from the male state and then sets the female
	 * box to the opposite. For example, checking male sets "男" and unchecks female. That fires
	 * maleCheckChanger with false, which sets male to true again; because male is already checked,
	 * no further event follows.
	 */
	public class femaleCheckChanger implements CompoundButton.OnCheckedChangeListener{//男

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				modifySex = "男";
			}else{
				modifySex = "女";
			}
			
			femaleCB.setChecked(!isChecked);
		}
		
	}
	
	public class passEditWatcher implements TextWatcher {//密码
		private EditText mEditText;

		public passEditWatcher(EditText editText) {
			this.mEditText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Below 6 characters the sign button is disabled, and from 6 to 14 it is enabled.
			// Above 14 the text is cut back instead.
			if (s.length() < 6) {
				signTV.setClickable(false);
				signTV.setBackgroundColor(Color.parseColor("#E7E5EA"));
			} else if (s.length() > 14) {
				mEditText.clearFocus();
				// Calling setText runs this watcher again with 14 characters, so the else branch
				// then enables the button.
				mEditText.setText(mEditText.getText().subSequence(0, 14));
				Toast.makeText(context, "密码为6-14位", Toast.LENGTH_SHORT).show();
				DeviceUtil.hideSoftKeyBoard((Activity) context);
			} else {
				signTV.setClickable(true);
				signTV.setBackgroundColor(Color.parseColor("#39aaf1"));
			}
			if (mEditText.getText() == null || "".equals(mEditText.getText())) {

			} else {
				// Stores the current text as the password that getUserPass returns.
				UserPass = mEditText.getText().toString();
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		
	}

	/**
	 * Caps the code at 4 characters. It never touches the sign button, so in code mode the button
	 * state comes from the phone-number watchers.
	 */
	public class codeEditWatcher implements TextWatcher {//验证码
		private EditText mEditText;

		public codeEditWatcher(EditText editText) {
			this.mEditText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 4) {
				mEditText.clearFocus();
				// Cutting the text to 4 characters runs the watcher again with a length of 4,
				// which passes this check.
				mEditText.setText(mEditText.getText().subSequence(0, 4));
				Toast.makeText(context, "验证码为4位数字", Toast.LENGTH_SHORT).show();
				DeviceUtil.hideSoftKeyBoard((Activity) context);
			}
			if (mEditText.getText() == null || "".equals(mEditText.getText())) {

			} else {
				UserCode = mEditText.getText().toString();
			}
		}

		
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		
	}
	

	class MsgEditWatcher implements TextWatcher {//手机号码
		private EditText mEditText;

		public MsgEditWatcher(EditText editText) {
			this.mEditText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Exactly 11 characters enables the button and fewer disables it. Going over 11 cuts
			// the text back to 11, and the repeated callback then enables the button.
			if (s.length() == 11) {
				signTV.setClickable(true);
				signTV.setBackgroundColor(Color.parseColor("#39aaf1"));
			} else if (s.length() < 11) {
				signTV.setClickable(false);
				signTV.setBackgroundColor(Color.parseColor("#E7E5EA"));
			} else if (s.length() > 11) {
				mEditText.clearFocus();
				mEditText.setText(mEditText.getText().subSequence(0, 11));
				Toast.makeText(context, "手机号码最多为11位", Toast.LENGTH_SHORT).show();
				DeviceUtil.hideSoftKeyBoard((Activity) context);
			}
			if (mEditText.getText() == null || "".equals(mEditText.getText().toString()) ) {

			} else {
				UserAccount = mEditText.getText().toString();
			}
		}

		
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		
	}

	/**
	 * Like MsgEditWatcher, but in modes 4 and 5 it also takes the password into account.
	 */
	class AccountEditWatcher implements TextWatcher {//手机号码
		private EditText mEditText;

		public AccountEditWatcher(EditText editText) {
			this.mEditText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// For example, with cmode 4 and UserPass "abc" (3 chars), an 11-digit number still
			// leaves the button disabled. If UserPass is null, the password is not checked.
			if (s.length() == 11 && !((cmode == 4 || cmode == 5) && UserPass != null && UserPass.length() < 6)) {
				signTV.setClickable(true);
				signTV.setBackgroundColor(Color.parseColor("#39aaf1"));
			} else if (s.length() <= 11) {
				signTV.setClickable(false);
				signTV.setBackgroundColor(Color.parseColor("#E7E5EA"));
			} else if (s.length() > 11) {
				mEditText.clearFocus();
				mEditText.setText(mEditText.getText().subSequence(0, 11));
				Toast.makeText(context, "手机号码最多为11位", Toast.LENGTH_SHORT).show();
				DeviceUtil.hideSoftKeyBoard((Activity) context);
			}
			if (mEditText.getText() == null || "".equals(mEditText.getText())) {

			} else {
				UserAccount = mEditText.getText().toString();
			}
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}

		
	}

	/**
	 * These values are filled in by the watchers and stay null until the first edit, unless set
	 * directly.
	 */
	public String getUserAccount() {
		return UserAccount;
	}

	public void setUserAccount(String userAccount) {
		UserAccount = userAccount;
	}
	public String getUserPass() {
		return UserPass;
	}

	public void setUserPass(String userPass) {
		UserPass = userPass;
	}

	public String getUserCode() {
		return UserCode;
	}

	public void setUserCode(String userCode) {
		UserCode = userCode;
	}
	public String getModifySex(){
		return modifySex;
	}
	public String getModifyName(){
		return modifyName;
	}
	public ClearEditText getNameET(){
		return nameET;
	}
	public CountDownTimer getCodeTimer() {
		return codeTimer;
	}

	public void setSignTV(Button signTV) {
		this.signTV = signTV;
	}
	
	public void setData(List<LoginItem> data){
		this.data = data;
	}
	
	public void setCmode(int cmode){
		this.cmode = cmode;
	}
	
	/**
	 * Stops the given timer straight away and restores the view without waiting for onFinish. The
	 * view gets a retry label instead of the label onFinish would show.
	 */
	public void resetTimer(CountDownTimer codeTimer, TextView codeTV) {
		codeTimer.cancel();
		codeTV.setText("重新获取");
		codeTV.setEnabled(true);
		codeTV.setClickable(true);
	}

	/**
	 * codeClick comes from the message row's code view, itemClick from its phone field, and
	 * subItemClick from the password/code field.
	 */
	public interface ItemClickListener{
		public void codeClick(TextView codeView, EditText accountView);
		public void itemClick(View view);
		public void subItemClick(View view);
	}
	/**
	 * Stays null until setListener is called, and every click handler checks for null, so clicks
	 * are ignored until then.
	 */
	private ItemClickListener listener;
	
	public void setListener(ItemClickListener l){
		listener = l;
	}
}
