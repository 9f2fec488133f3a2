/*
 * Lists the gift packs shown on the app-detail screen and handles claiming them. Each HashMap row
 * supplies name, details, getstatus, isfree, flag and id, and getView binds those values to a
 * recycled row through Holder. Tapping the claim label opens the login screen when no user is
 * logged in. Otherwise it shows a waiting dialog and hands the request, mHandler and the tapped
 * view to GameListServiceUtil. mHandler closes that dialog, then either relabels the view and
 * opens showGiftPackDialog with the returned carnum code, or toasts a failure message.
 */
package com.quatelor.train.app.game.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.AppInfoDetailActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnInNewActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineAccountLoginActivity;
import com.quatelor.train.app.activity.util.GameListServiceUtil;
import com.quatelor.train.app.activity.util.TrainOnlineLoginUtils;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.util.ShowMessage;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PrerogativeGiftPackAdapter extends BaseAdapter {

	 List<HashMap<String, String>> gameGiftPackList;
	 AppInfoDetailActivity mContext;
	 /**
	  * A single Holder reference shared across calls; getView reassigns it for whichever row it is
	  * binding, so listeners must not rely on it later.
	  */
	 Holder holder;
	 
	 public PrerogativeGiftPackAdapter(List<HashMap<String, String>> list,AppInfoDetailActivity context) {
		 this.gameGiftPackList=list;
		 this.mContext=context;
	 }


	@Override
	 public int getCount() {
		  return gameGiftPackList.size();
	 }

	 @Override
	 public Object getItem(int position) {
		  return null;
	 }

	 @Override
	 public long getItemId(int position) {
		  return 0;
	 }

	 @Override
	 public View getView(final int position, View convertView, ViewGroup parent) {

		  // Only freshly inflated rows look up their views; recycled rows reuse the Holder stored
		  // in their tag, so every setter below must reset state the previous row may have left.
		  if (convertView == null) {
		   convertView = LayoutInflater.from(mContext).inflate(R.layout.giftpack_prerogative_item, null);
		   holder=new Holder();
		   holder.qualificationTV=(TextView)convertView.findViewById(R.id.gamequalification);
		   holder.nameTV=(TextView)convertView.findViewById(R.id.gamename);
		   holder.contentTV=(TextView)convertView.findViewById(R.id.giftpack_content);
		   holder.moreTV=(TextView)convertView.findViewById(R.id.mort_text);
		   holder.getGiftPackTV=(TextView)convertView.findViewById(R.id.get_giftpack_tv);
		   holder.isOverFlagTV=(TextView)convertView.findViewById(R.id.over_flag_tv);
		   convertView.setTag(holder);
		  }else{
		   holder=(Holder)convertView.getTag();
		  }
		  
		  holder.nameTV.setText(gameGiftPackList.get(position).get("name"));
		  
		  if ("1".equals(gameGiftPackList.get(position).get("getstatus"))) {
			  holder.getGiftPackTV.setText("已领取");
		  }else{
			  holder.getGiftPackTV.setText("领取");
		  }
		  
		  final String content=gameGiftPackList.get(position).get("details");
		  
		  // Details longer than ten characters are cut to their first nine and the "more" link is
		  // shown: a 15-character text displays 9 characters plus the link, while a 10-character
		  // text displays in full with the link hidden.
		  if (!TextUtils.isEmpty(content)&&content.length()>10) {
			  holder.moreTV.setVisibility(View.VISIBLE);
			  // setFlags replaces all paint flags with underline only, which is why anti-aliasing
			  // is switched back on right after.
			  holder.moreTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			  holder.moreTV.getPaint().setAntiAlias(true);
			  holder.contentTV.setText("礼包内容:" + content.substring(0, 9));
		  }else{
			  holder.moreTV.setVisibility(View.GONE);
			  holder.contentTV.setText("礼包内容:" + content);
		  }
		  
		  if ("1".equals(gameGiftPackList.get(position).get("isfree"))) {
			  holder.qualificationTV.setText("领取资格:" + "免费");
		  } else {
			  holder.qualificationTV.setText("领取资格:" + "有偿");
		}
		  
		  // Only flag "1" shows the claim label; any other value, including a missing key, shows
		  // the over marker instead.
		  if ("1".equals(gameGiftPackList.get(position).get("flag"))) {
			  holder.isOverFlagTV.setVisibility(View.GONE);
			  holder.getGiftPackTV.setVisibility(View.VISIBLE);
		  }else{
			  holder.getGiftPackTV.setVisibility(View.GONE);
			  holder.isOverFlagTV.setVisibility(View.VISIBLE);
		  }
		  
		  holder.moreTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View morev) {
				morev.setVisibility(View.GONE);
				// The content view is found through the tapped link's parent rather than the
				// shared holder, so the full text lands in the row that was tapped; this needs
				// both views under the same parent.
				TextView contentTV=(TextView)((View)morev.getParent()).findViewById(R.id.giftpack_content);
				contentTV.setText("礼包内容:" + content);
			}
		});
		  
		 holder.getGiftPackTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				if (!TrainOnlineLoginUtils.isUserLogin(mContext)) {
					intent.setClass(mContext, TrainOnlineAccountLoginActivity.class);
					mContext.startActivity(intent);
					
				} else {
					mContext.showWaitingDialog(mContext, false);
					GameListServiceUtil gameListServiceUtil = new GameListServiceUtil(mContext, mHandler);
					// The pack id is appended as a query parameter, e.g. id 42 gives
					// GET_GIFTPACK_URL?ajax=1&packid=42; the tapped view is passed along so the
					// reply can relabel it.
					gameListServiceUtil.getGameGiftPack(Constants.GET_GIFTPACK_URL+"?ajax=1&packid="+gameGiftPackList.get(position).get("id"), mContext,v);
				}
			}
		});
		 
		  return convertView;
	 }
	 
	 private class Holder{
		  TextView qualificationTV,nameTV,contentTV,moreTV,isOverFlagTV,getGiftPackTV; 
		  
	 }

	 /**
	  * Created with no Looper argument, so it binds to the thread that builds the adapter and
	  * handleMessage runs there.
	  */
	 Handler mHandler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				
				// The waiting dialog is closed for every message, before the code is checked.
				mContext.cancelWaitingDialog();
				
				switch(msg.what){
				
				case 109://领取礼包成功
					// For a success message, obj is an Object array whose element 0 is the JSON
					// reply and element 1 the view to mark as claimed.
					String giftpackResult = (String) ((Object[])msg.obj)[0];
					
					try {

						if (((Object[])msg.obj)[1]!=null) {
							((TextView)((Object[])msg.obj)[1]).setText("已领取");
						}
						// A reply that does not parse, or lacks carnum, is caught below, so no
						// dialog appears.
						JSONObject json = new JSONObject(giftpackResult);
                        showGiftPackDialog(json.getString("carnum"));
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				case 110://领取礼包失败
					
					String result = null;
					try {

						// The cast sits in the try so a non-String obj leaves result null and
						// falls through to the default text.
						result = (String) msg.obj;
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (TextUtils.isEmpty(result)) {

						result = "领取礼包失败,请重试！";

					}
					
					// Both spellings of the expired-login text trigger an automatic re-login, and
					// the toast then shows the generic retry text instead of the server's.
					if (result.contains("登录失效")||result.contains("登陆失效")) {
						
						TrainOnInNewActivity.instance.autoLogin();
						result = "领取礼包失败,请重试！";
					}
					ShowMessage.showToast(mContext, result);
					
					break;
				}
			};
	    };
	    
		private void showGiftPackDialog(final String code){
			final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
			// The dialog is shown before setContentView on its window, so the custom layout
			// replaces the content AlertDialog installs when it is shown.
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			Window window=alertDialog.getWindow();
			window.setContentView(R.layout.giftpack_dialog);
			LinearLayout copyBtn=(LinearLayout)window.findViewById(R.id.giftpack_copyBtn);
			ImageView closeBtn=(ImageView)window.findViewById(R.id.giftpack_closeBtn);
			final RelativeLayout dialogLayout = (RelativeLayout) window.findViewById(R.id.giftpack_dialog_layout);
			TextView view=(TextView)window.findViewById(R.id.giftpack_title_tv);
			TextView giftCode=(TextView)window.findViewById(R.id.giftpack_code_tv);
			
			giftCode.setText(code);
			
			copyBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    
                	android.text.ClipboardManager cm = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
	                  cm.setText(code);
	                  
	                  final Toast toast = Toast.makeText(mContext, "礼包码已复制", Toast.LENGTH_SHORT);
	        			int[] location = new int[2];
	        			dialogLayout.getLocationOnScreen(location);
	        			// The toast sits 30 px below the dialog's bottom edge: a dialog whose top
	        			// is at y 400 with height 300 puts it at y 730.
	        			toast.setGravity(Gravity.TOP, 0, location[1] + dialogLayout.getHeight() + 30);
	        			toast.show();
	        			// The background thread waits three seconds, then dismisses on the UI
	        			// thread; the isShowing check covers a dialog already closed by the close
	        			// button.
	        			new Thread(new Runnable() {

	        				@Override
	        				public void run() {

	        					try {
	        						Thread.sleep(3000);

	        						mContext.runOnUiThread(new Runnable() {

	        							@Override
	        							public void run() {
	        								if (alertDialog != null && alertDialog.isShowing()) {
	        									alertDialog.dismiss();

	        								}

	        							}
	        						});
	        					} catch (InterruptedException e) {
	        						e.printStackTrace();
	        					}
	        				}
	        			}).start();
                }
            });
			
			closeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		}

}
