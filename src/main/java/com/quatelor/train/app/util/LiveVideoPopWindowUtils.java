/*
 * Builds a focusable, full-width popup with a transparent background that holds the comment box
 * for the live page. getUPImagePopupWindow inflates a fresh layout and window on each call and
 * stores both in static fields. A TextWatcher keeps a running count of Chinese characters in the
 * instance field enums, and trims input once length plus that count exceeds total. Pressing send
 * or Enter filters the text, posts it to the caller's Handler as message what 3, logs a user
 * action and dismisses the window.
 */
package com.quatelor.train.app.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.lzonline.LiveVideoActivity;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.filter.FilterService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 直播页发送评论的输入pop窗口
 *
 */

public class LiveVideoPopWindowUtils {
	/**
	 * Static, so all instances share it; the send listener dismisses whichever window was built
	 * last.
	 */
	private static PopupWindow window;

	/**
	 * Root of the most recently inflated layout, also shared by all instances.
	 */
	private static View view;

	/**
	 * 全部字数上限(包括中文、英文、数字、符号等)
	 */
	private float total = 20;
	/**
	 * 中文字数
	 */
	private float enums = 0;
	/**
	 * 输入前的字
	 */
	private String beforeStr = "";

	private PopupWindow getPopupWindow(final Context context,
			final Handler mHandler) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加载布局
		view = inflater.inflate(R.layout.livevideo_popwindow, null);
		window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		// 设置可以获得焦点

		window.setFocusable(true);

		ColorDrawable dw = new ColorDrawable(0x00000000);

		// 设置弹出窗体的背景

		window.setBackgroundDrawable(dw);

		// 设置弹出窗体动画效果
		window.setAnimationStyle(R.style.menupopwindow_anim_style);

		final EditText editText=(EditText)view.findViewById(R.id.lvideo_sendET);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Soft keyboards report IME_ACTION_SEND and may pass a null event, so the
				// Enter-key test checks for null first.
				if (actionId == EditorInfo.IME_ACTION_SEND ||
						(event!=null&&event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					DeviceUtil.closeKey(LiveVideoActivity.intances);
					FilterService filterService=new FilterService();

					String str=editText.getText().toString();
					str=filterService.filter(str);
					// The receiver tells this message apart by what == 3 and reads the filtered
					// comment from obj.
					Message message = mHandler.obtainMessage();
					message.what =3;
					message.obj=str;
					mHandler.sendMessage(message);
					// Clearing and then disabling leaves the field empty and unable to take input
					// while the window closes.
					editText.setText("");
					editText.setEnabled(false);

					UserActionGame userActionGame = new UserActionGame();
					userActionGame.setType("1003");
					userActionGame.setPid(LiveVideoActivity.intances.id);
					userActionGame.setPageurl("/live/detail");
					UserActionUtil.sendUserActionGame(context,userActionGame,5);
					window.dismiss();

					// Returning true consumes the action; any other action returns false and keeps
					// default handling.
					return true;
				}
				return false;
			}
		});
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});
		editText.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		editText.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;

			private int selectionStart;

			private int selectionEnd;

			private int changeStart;

			private int changeBefore;

			private int changeCount;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Snapshot of the old text, because afterTextChanged must see which characters a
				// replacement removed and the Editable no longer holds them.
				beforeStr = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the change span for afterTextChanged, which receives no start, before or
				// count of its own.
				temp = s;
				changeStart = start;
				changeBefore = before;
				changeCount = count;
			}

			@Override
			public void afterTextChanged(Editable s) {
				String afterStr = s.toString();
				// Adds one to enums for each Chinese character in the inserted span from
				// changeStart to changeStart + changeCount.
				if (changeCount > 0) {
					String inputStr = afterStr.substring(changeStart, changeStart + changeCount);
					if (inputStr.length() > 0) {
						for (int i = 0; i < inputStr.length(); i++) {
							String sp = inputStr.substring(i, i + 1);
							String regEx = "[\u4e00-\u9fa5]";// 正则表达式，用来判断是否包含中文
							Pattern pat = Pattern.compile(regEx);
							Matcher matcher = pat.matcher(sp);
							if(matcher.find())
								enums ++;
						}
					}
				}
				// Subtracts one for each Chinese character in the replaced span taken from
				// beforeStr. This keeps enums equal to the Chinese characters now in the field:
				// replacing "你a" with "b" gives +0 and then -1.
				if (changeBefore > 0) {
					String inputStr =beforeStr.substring(changeStart, changeStart + changeBefore);
					if (inputStr.length() > 0) {
						for (int i = 0; i < inputStr.length(); i++) {
							String sp = inputStr.substring(i, i + 1);
							String regEx = "[\u4e00-\u9fa5]";// 正则表达式，用来判断是否包含中文
							Pattern pat = Pattern.compile(regEx);
							Matcher matcher = pat.matcher(sp);
							if(matcher.find())
								enums --;
						}
					}
				}
			// 中文字符按两个字计入上限
			float inputlen = s.length();
			float slen = inputlen+enums;
			float f = total-slen;
			selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// Effective length is characters plus the Chinese count, so "ab你好" measures 4 + 2
				// = 6. Ten Chinese characters reach exactly 20 and pass; an eleventh gives 11 + 11
				// = 22 > 20.
				if (temp.length() + enums > total) {
				// Deleting from s re-enters this watcher, and its removal branch lowers enums for
				// the character taken out.
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionEnd;
				editText.setText(s);
				editText.setSelection(tempSelection);
			}
		}
		});
		return window;
	}

	/**
	 * Each call builds a new window; the returned value is the static field that getPopupWindow
	 * has just assigned.
	 */
	public PopupWindow getUPImagePopupWindow(Context context, Handler handler) {
		getPopupWindow(context, handler);
		return window;
	}


	public interface PopOnItemClick {
		public void itemClick(View v, int position);
	}
}
