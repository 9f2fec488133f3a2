/*
 * Builds and shows the app's custom-styled dialogs on top of AlertDialog. Each dialog is shown
 * first, then given a transparent window background and one of the app's layouts, with its buttons
 * wired to start intents, finish activities, or post what codes to a caller's Handler. The Context
 * constructor creates one shared alertDialog and progressDialog. Most instance methods refill and
 * reuse that one dialog, so a later call replaces the content and listeners of an earlier one; on
 * an instance from the no-argument constructor they do nothing because the field stays null. Other
 * methods and the static helpers build a fresh dialog per call and need no shared state.
 */
package com.quatelor.train.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.AppInfoDetailActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnlineAccountLoginActivity;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.game.server.AppDownServer;
import com.quatelor.train.app.game.util.downInfoData;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.service.MusicPlayService;
import com.quatelor.train.app.service.RhUpdateService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息提示弹出框
 */
public class DialogUtils {
	/**
	 * Shared by the methods that reuse one dialog. It is created by the Context constructor, or
	 * lazily by showDialog(String, ...), and each reuse swaps its content view and button
	 * listeners.
	 */
	private  Dialog alertDialog;//提示是非框
	/**
	 * Replaced by each showProgressDialog call, so getProgressDialog returns the most recent one
	 * for the caller to dismiss.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The shared-dialog methods use this to start intents, read resources and send statistics.
	 * showDialog(boolean, ...) casts it to Activity when isFinish is true, so it must be an
	 * Activity there.
	 */
	private Context context;
	/*当前登录界面的窗体*/
	private AlertDialog loginDialog;
	/**
	 * Only stored and returned through its accessors; no method here reads it.
	 */
	private Boolean isdoubt;
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	/**
	 * Leaves alertDialog, progressDialog and context null. That suits only the methods that build
	 * their own dialog, such as getConfigDialog.
	 */
	public DialogUtils(){

	}

	public Boolean getIsdoubt() {
		return isdoubt;
	}

	public void setIsdoubt(Boolean isdoubt) {
		this.isdoubt = isdoubt;
	}

	/**
	 * 初始化
	 * @param contexts
	 */
	public DialogUtils(Context contexts){
		// Both dialogs are built here but not shown; the show methods below display and restyle
		// alertDialog on demand.
		if(progressDialog==null){
			progressDialog=new ProgressDialog(contexts);
		}
		if(alertDialog==null){
			alertDialog=new AlertDialog.Builder(contexts).create();
		}
		this.context=contexts;
	}
	
	/**
	 * 显示进度条
	 * @param act
	 * @param title
	 * @param msg
	 */
	public void showProgressDialog(Activity act,String title,String msg){
		// ProgressDialog.show builds an indeterminate, non-cancelable dialog that is already
		// visible, and it replaces the one made in the constructor.
		this.setProgressDialog(ProgressDialog.show(act, title, msg, true,false));
		this.getProgressDialog().show();
	}

	/**
	 * 选择对话框
	 * @param activity
	 * @param isFinish
	 * @param leftTitle
	 * @param rightTitle
	 * @param content
	 * @param toIntent
	 * @param sureStr
	 */
	public void sureDialogUndo(final Activity activity,final boolean isFinish,String leftTitle,String rightTitle,String content,final Intent toIntent,String sureStr){
		// Each call builds its own dialog, so it never disturbs the shared alertDialog. Of the
		// arguments, only the content text, OK label, intent and isFinish are used.
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();// 创建
		// Showing comes before setContentView because the AlertDialog installs its own layout when
		// first shown. Replacing it afterwards keeps the custom layout in place and lets
		// findViewById find its views.
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);
		Window window = dlg.getWindow();
        // A fully transparent background lets the custom layout's own background show instead of
        // the default dialog frame.
        ColorDrawable dw = new ColorDrawable(0x00000000); 
        window.setBackgroundDrawable(dw); 
		window.setContentView(R.layout.sure_dialog);
		TextView contentTextView=(TextView)window.findViewById(R.id.dialogMessage_sure);
		contentTextView.setText(content);
		Button ok =(Button)window.findViewById(R.id.dialogbtn_ok_sure);
		ok.setText(sureStr);
		ok.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Since an Intent never equals an empty string, this reduces to a null
						// check, so OK starts toIntent only when one was given.
						if(!"".equals(toIntent)&&toIntent!=null){
							activity.startActivity(toIntent);
						}
						// OK runs in order: it starts the target, optionally finishes the
						// activity, then closes the dialog.
						if(isFinish){
							activity.finish();
						}
						dlg.dismiss();
					}
				});
	}
	
	/**
	 * 选择对话框
	 * @param context
	 * @param isFinish
	 * @param content
	 * @param toIntent
	 */
	public void sureDialog(final Context context,final boolean isFinish,String content,final Intent toIntent,String buttonStr){
		// Same flow as sureDialogUndo, but with a plain Context. When isFinish is true the context
		// is cast to Activity, so callers passing true must pass an Activity.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();// 创建
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);
		Window window = dlg.getWindow();
        ColorDrawable dw = new ColorDrawable(0x00000000); 
        window.setBackgroundDrawable(dw); 
		window.setContentView(R.layout.sure_dialog);
		TextView contentTextView=(TextView)window.findViewById(R.id.dialogMessage_sure);
		contentTextView.setText(content);
		Button ok =(Button)window.findViewById(R.id.dialogbtn_ok_sure);
		ok.setText(buttonStr);
		ok.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!"".equals(toIntent)&&toIntent!=null){
							context.startActivity(toIntent);
						}
						if(isFinish){
							((Activity)context).finish();
						}
						dlg.dismiss();
					}
				});
	}

	/**
	 * 显示提示是非框
	 * @param isFinish 确定之后是否关闭当前界面
	 * @param leftTitle
	 * @param rightTitle
	 * @param content
	 */
	public void showAlertDialog(final Activity activity,final boolean isFinish,String leftTitle,String rightTitle,String content,final Intent toIntent){
			// Does nothing on an instance made with the no-argument constructor, because the
			// shared dialog only exists after the Context constructor.
			if(alertDialog!=null){
				//提示框显示当前界面的窗体
		        alertDialog.show();
		        alertDialog.setCanceledOnTouchOutside(false);
		        Window window = alertDialog.getWindow();
		        ColorDrawable dw = new ColorDrawable(0x00000000); 
		        window.setBackgroundDrawable(dw); 
		        window.setContentView(R.layout.show_dialog);
		        //为页面内容控件赋值
		    	TextView contentTextView=(TextView)window.findViewById(R.id.dialogsMessage_show);
				contentTextView.setText(content);
				
				//确定按钮响应事件
				Button ok =(Button)window.findViewById(R.id.dialogsbtn_ok_show);
				ok.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// OK always stops music and, after any isFinish cleanup, dismisses and
						// calls System.exit(0), so the whole process ends even when isFinish is
						// false.
						MusicPlayService.stopMusic();
						
						if(!"".equals(toIntent)&&toIntent!=null){
							activity.startActivity(toIntent);
						}
						//如果关闭当前界面
						if(isFinish){
							activity.stopService(new Intent(activity, MusicPlayService.class));
							// The date saved under loginDate/lastDate is a four-digit year,
							// two-digit month and two-digit day joined by hyphens.
							SimpleDateFormat  sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
							String sysDate = sDateFormat.format(new Date());
							new SharedPreferenceUtils(activity).saveStringValue("loginDate", "lastDate", sysDate);
							MusicPlayService.cancelNotifi();
							activity.finish();
							if(AppInfoDetailActivity.instance != null){
								AppInfoDetailActivity.instance.finish();
							}
							NotificationManager notificationManager1 = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager1.cancel(0);
							// Uses the constructor's context rather than activity; both reach the
							// system NotificationManager, which cancels by id.
							NotificationManager notificationManager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager2.cancel(20019);
							// After stopping the download service, this deletes the file of every
							// entry in the in-memory download list. deleteFile's result is not
							// checked, so a path that is not an existing file is passed over.
							if(downInfoData.downGamelist.size()>0){
								activity.stopService(new Intent(activity,AppDownServer.class));
								AppDownServer.cancelNotifi();
								for(int i=0;i<downInfoData.downGamelist.size();i++){
									deleteFile(downInfoData.downGamelist.get(i).filename);
								}
							}
							//sharePreferce的history中只保留下载完成的记录
							SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(context);
							String result=shaUtils.getValue("downloadhistory", "downloadhistory", "");
							// An empty or absent history is left as it is.
							if(result!=null&&!"".equals(result)){
								JSONArray array;
								try {
									array = new JSONArray(result);
									JSONArray arraySave=new JSONArray();
									for(int i=0;i<array.length();i++){
										JSONObject itemObject = array.getJSONObject(i);
										if("100".equals(itemObject.getString("downPercent"))){
											arraySave.put(itemObject);
										}
									}
									shaUtils.saveStringValue("downloadhistory", "downloadhistory", arraySave.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						alertDialog.dismiss();
						System.exit(0);
					}
				});
				
				//取消按钮响应事件
				Button cancel =(Button)window.findViewById(R.id.dialogbtn_cancel_show);
				// Cancel only hides the shared dialog; no music, service or history change
				// happens.
				cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
			}
	}
	
	/**
	 * Returns true only when the path names an existing regular file and a delete was requested.
	 * Directories and missing paths return false, and the outcome of File.delete itself is not
	 * reported.
	 */
	public boolean deleteFile(String sPath) { 
	    boolean flag = false; 
	    File file = new File(sPath); 
	    // 路径为文件且存在则进行删除 
	    if (file.isFile() && file.exists()) { 
	        file.delete(); 
	        flag = true; 
	    } 
	    return flag; 
	}
	
	/**
	 * 提示是非框
	 * @param isFinish 确定之后是否关闭当前界面
	 * @param leftTitle
	 * @param rightTitle
	 * @param content
	 */
	public void showDialog(final boolean isFinish,String leftTitle,String rightTitle,String content,final Intent toIntent){
		// Like showAlertDialog, this reuses the shared dialog, but OK neither cleans up nor exits.
		// It uses the constructor's context, which must be an Activity when isFinish is true.
		if(alertDialog!=null){
			//提示框显示当前界面的窗体
	        alertDialog.show();
	        alertDialog.setCanceledOnTouchOutside(false);
	        Window window = alertDialog.getWindow();
	        window.setContentView(R.layout.show_dialog);
	        ColorDrawable dw = new ColorDrawable(0x00000000); 
	        window.setBackgroundDrawable(dw); 
	        //为页面内容控件赋值
	    	TextView contentTextView=(TextView)window.findViewById(R.id.dialogsMessage_show);
			contentTextView.setText(content);
			
			//确定按钮响应事件
			Button ok =(Button)window.findViewById(R.id.dialogsbtn_ok_show);
			ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MusicPlayService.stopMusic();
					// OK starts the intent when there is one, and always closes the dialog (also
					// before the screen finishes, so its window doesn't leak).
					if(!"".equals(toIntent)&&toIntent!=null){
						context.startActivity(toIntent);
					}
					alertDialog.dismiss();
					//如果关闭当前界面
					if(isFinish){
						((Activity)context).finish();
					}
				}
			});
			
			//取消按钮响应事件
			Button cancel =(Button)window.findViewById(R.id.dialogbtn_cancel_show);
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		}
	}
	
	/**
	 * 通用弹出框
	 * @param content
	 * @param handler
	 */
	public void showUniteDialog(String content,String okBtnStr,String cancelBtnStr,final Handler handler){
		// Builds a two-button prompt in the show_dialog_btn layout. The caller's handler learns
		// the choice from what 83 for OK and 31 for cancel, posted before the dialog closes.
		if(alertDialog!=null){
			
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			//提示框显示当前界面的窗体
	        Window window = alertDialog.getWindow();
	        window.setContentView(R.layout.show_dialog_btn);
	        ColorDrawable dw = new ColorDrawable(0x00000000); 
	        window.setBackgroundDrawable(dw); 
	        //为页面内容控件赋值
	    	TextView contentTextView=(TextView)window.findViewById(R.id.dialogs_btn_Message_show);
			contentTextView.setText(content);
			
			//确定按钮响应事件
			Button ok =(Button)window.findViewById(R.id.dialogs_btn_ok_show);
			ok.setText(okBtnStr);
			ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message=new Message();
					message.what=83;
					handler.sendMessage(message);
					alertDialog.dismiss();
				}
			});
			
			//取消按钮响应事件
			Button cancel =(Button)window.findViewById(R.id.dialogs_btn_cancel_show);
			cancel.setText(cancelBtnStr);
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message=new Message();
					message.what=31;
					handler.sendMessage(message);
					alertDialog.dismiss();
				}
			});
			
		}
		
	}
	
	
	/**
	 * 通用弹出框
	 * @param content
	 * @param handler
	 */
	@SuppressLint("ResourceAsColor") 
	public void showDialog(final String content,String okBtnStr,String cancelBtnStr,final Handler handler){
		// Unlike the other shared-dialog methods, this creates the dialog on demand from context.
		// It calls show only when the dialog is not already showing, so a second call while it is
		// open just refills the visible dialog.
		if(alertDialog == null){
			alertDialog=new AlertDialog.Builder(context).create();
		}
		if(!alertDialog.isShowing()){
			alertDialog.show();
		}
		alertDialog.setCanceledOnTouchOutside(false);
		//提示框显示当前界面的窗体
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.show_dialog);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        window.setBackgroundDrawable(dw); 
        //为页面内容控件赋值 
    	TextView contentTextView=(TextView)window.findViewById(R.id.dialogsMessage_show);
		contentTextView.setText(content);
		
		//确定按钮响应事件
		Button ok =(Button)window.findViewById(R.id.dialogsbtn_ok_show);
		ok.setText(okBtnStr);
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OK passes the shown text back as obj together with what 30, so the handler
				// receives which message was confirmed.
				Message message=new Message();
				message.obj=content;
				message.what=30;
				handler.sendMessage(message);
				alertDialog.dismiss();
				// Also finishes the login screen through its static instance when one is set.
				if(TrainOnlineAccountLoginActivity.intance != null){
					TrainOnlineAccountLoginActivity.intance.finish();
				}
			}
		});
		
		//取消按钮响应事件
		Button cancel =(Button)window.findViewById(R.id.dialogbtn_cancel_show);
		cancel.setText(cancelBtnStr);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel sends an empty message with what 31, the same cancel code the other
				// two-button prompts post.
				handler.sendEmptyMessage(31);
				alertDialog.dismiss();
				
			}
		});
	}
	
	
	
	/**
	 * 通用弹出框
	 * @param content
	 * @param handler
	 */
	@SuppressLint("ResourceAsColor") 
	public void showDialogBtn(final String content,String okBtnStr,String cancelBtnStr,final Handler handler){
		// Same layout and cancel code as showUniteDialog, except OK posts what 30 instead of 83.
		if(alertDialog!=null){
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			//提示框显示当前界面的窗体
	        Window window = alertDialog.getWindow();
	        window.setContentView(R.layout.show_dialog_btn);
	        ColorDrawable dw = new ColorDrawable(0x00000000); 
	        window.setBackgroundDrawable(dw); 
	        //为页面内容控件赋值
	    	TextView contentTextView=(TextView)window.findViewById(R.id.dialogs_btn_Message_show);
			contentTextView.setText(content);
			
			//确定按钮响应事件
			Button ok =(Button)window.findViewById(R.id.dialogs_btn_ok_show);
			ok.setText(okBtnStr);
			ok.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message=new Message();
					message.what=30;
					handler.sendMessage(message);
					alertDialog.dismiss();
				}
			});
			
			//取消按钮响应事件
			Button cancel =(Button)window.findViewById(R.id.dialogs_btn_cancel_show);
			cancel.setText(cancelBtnStr);
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message message=new Message();
					message.what=31;
					handler.sendMessage(message);
					alertDialog.dismiss();
				}
			});
			
		}
	}
	
	/**
	 * 发现新版本，弹出更新框
	 * @param okBt
	 * @param handler
	 */
	public void updateAppDialog(String okBt,final String url,final int type,final Handler handler){
		// Type 1 shows a single-button, non-cancelable prompt, so the back key cannot close it and
		// the user can only start the update; any other type adds a cancel button.
		if(alertDialog!=null){
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			//提示框显示当前界面的窗体
	        Window window = alertDialog.getWindow();
	        ColorDrawable dw = new ColorDrawable(0x00000000); 
	        window.setBackgroundDrawable(dw); 
	        if(type==1){
	        	window.setContentView(R.layout.show_dialog_btn_sure);
	        	TextView titleTextView=(TextView)window.findViewById(R.id.dialogs_btn_Message_show);
	        	// setCancelable(false) stays on the shared dialog after this call, so later
	        	// prompts reusing it also ignore the back key, since no method here sets it back.
	        	alertDialog.setCancelable(false);
	        	titleTextView.setText("发现新版本啦，客户端更新后才能正常使用哦！");
	        }else{
	        	window.setContentView(R.layout.show_dialog_btn);
	        	TextView titleTextView=(TextView)window.findViewById(R.id.dialogs_btn_Message_show);
	        	titleTextView.setText("发现新版本啦！");
	        	Button cancel =(Button)window.findViewById(R.id.dialogs_btn_cancel_show);
		        cancel.setText("以后再说");
		        cancel.setTextColor(context.getResources().getColor(R.color.about_title));
		        cancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Cancel records statistic pid "3", closes the dialog, then posts what 46
						// to the handler.
						sendAction("3");
				    	alertDialog.cancel();
						handler.sendEmptyMessage(46);
					}
				});
	        }
	        //确定按钮响应事件
	        Button ok =(Button)window.findViewById(R.id.dialogs_btn_ok_show);
	        ok.setText(okBt);
	        ok.setTextColor(context.getResources().getColor(R.color.about_title));
	        ok.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The statistic pid separates confirmations of the single-button prompt
						// ("1") from the two-button one ("2").
						if(type==1){
							sendAction("1");
						}else{
							sendAction("2");
						}
				    	alertDialog.cancel();
				    	// Clears the game_history database before handing url to
				    	// RhUpdateService.downNewFile with notification id 20016.
				    	context.deleteDatabase("game_history");
						RhUpdateService.downNewFile(context,url,20016,"口袋栗子",0);
					}
				});
		}
	}
	
	
	/**
	 * 用户行为统计
	 * @param pid
	 */
	private void sendAction(String pid) {
		// Every statistic from this class shares type "3" and page url /index/indexl; only pid
		// varies. It is sent through the constructor's context.
		UserActionGame userActionGame = new UserActionGame();
		userActionGame.setType("3");
		userActionGame.setPid(pid);
		userActionGame.setPageurl("/index/indexl");
		UserActionUtil.sendUserActionGame(context,userActionGame,0);
	}


	/**
	 * Single-button prompt on the shared dialog; OK cancels it and posts what 30. Like the type 1
	 * update prompt, it turns off back-key cancel on the shared dialog.
	 */
	public void sureDialog(String okBt,String str,final Handler handler){
		if(alertDialog!=null){
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(false);
			//提示框显示当前界面的窗体
	        Window window = alertDialog.getWindow();
	        ColorDrawable dw = new ColorDrawable(0x00000000); 
	        window.setBackgroundDrawable(dw); 
	        window.setContentView(R.layout.show_dialog_btn_sure);
	        TextView titleTextView=(TextView)window.findViewById(R.id.dialogs_btn_Message_show);
	        alertDialog.setCancelable(false);
	        titleTextView.setText(str);
	        //确定按钮响应事件
	        Button ok =(Button)window.findViewById(R.id.dialogs_btn_ok_show);
	        ok.setText(okBt);
	        ok.setTextColor(context.getResources().getColor(R.color.about_title));
	        ok.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alertDialog.cancel();
						handler.sendEmptyMessage(30);
					}
				});
		}
	}
	
	/**
	 * Returns an unconfigured builder; nothing else here uses it.
	 */
	public AlertDialog.Builder getDialog(Context context){
		return new AlertDialog.Builder(context);
	}
	
	/**
	 * 获取配置好的dialog
	 * @param context
	 * @param message
	 * @param confirmListener
	 * @return
	 */
	public AlertDialog getConfigDialog(Context context,String message, OnClickListener confirmListener) {
        // Builds its own dialog without touching fields, so it works on an instance from the
        // no-argument constructor, as showLoginDialog relies on.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
    	Window window = dialog.getWindow();
        ColorDrawable dw = new ColorDrawable(0x00000000); 
        window.setBackgroundDrawable(dw); 
      window.setContentView(R.layout.show_dialog);
      TextView contentTextView=(TextView)window.findViewById(R.id.dialogsMessage_show);
      contentTextView.setText(message);
        dialog.setCanceledOnTouchOutside(false);
        //确定按钮
        Button ok =(Button)window.findViewById(R.id.dialogsbtn_ok_show);
        //取消按钮
        Button cancel =(Button)window.findViewById(R.id.dialogbtn_cancel_show);
        // The caller's listener owns OK and must dismiss the returned dialog itself; only cancel
        // dismisses automatically.
        ok.setOnClickListener(confirmListener);
        cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        return dialog;
    }
	
	/**
	 * 不带取消按钮的提示框
	 * @param context
	 * @param content
	 * @return
	 */
	public AlertDialog getSingleButtonDialog(Context context,String content) {
		// The local alertDialog shadows the field, so this single-OK dialog is independent of the
		// shared one and is returned already shown.
		final AlertDialog alertDialog=new AlertDialog.Builder(context).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
		//提示框显示当前界面的窗体
        Window window = alertDialog.getWindow();
        ColorDrawable dw = new ColorDrawable(0x00000000); 
        window.setBackgroundDrawable(dw); 
        window.setContentView(R.layout.sure_dialog);
        TextView contentTextView=(TextView)window.findViewById(R.id.dialogMessage_sure);
		contentTextView.setText(content);

		
		//确定按钮响应事件
		Button ok =(Button)window.findViewById(R.id.dialogbtn_ok_sure);
		ok.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		return alertDialog;
	}
	
	/**
	 * 显示未登录弹出框
	 * @param mContext
	 */
	public void showLoginDialog(final Context mContext,String content) {
		// loginDialog is assigned when getConfigDialog returns, before any click can happen, so
		// the listener can read it to dismiss. mContext is cast to Activity for the intent.
		loginDialog=new DialogUtils().getConfigDialog(mContext, content,
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mContext.startActivity(new Intent((Activity)mContext,TrainOnlineAccountLoginActivity.class));
						loginDialog.dismiss();
					}
				});
		
	}
	
	/**
	 * 登录成功
	 * @param activity
	 * @param contentStr
	 */
	public static void loginSuccessDialog (Activity activity,String contentStr,String btnStr){
		 // Static, so it needs no instance. The dialog is not returned; with outside touches
		 // disabled, it closes through its OK button or the back key.
		 final Dialog alertDialog=new AlertDialog.Builder(activity).create();
		 alertDialog.show();
		 alertDialog.setCanceledOnTouchOutside(false);
		 //提示框显示当前界面的窗体
 		 Window window = alertDialog.getWindow();
 		 ColorDrawable dw = new ColorDrawable(0x00000000); 
 		 window.setBackgroundDrawable(dw); 
 		 window.setContentView(R.layout.show_dialog_btn_sure);
 		 TextView contentTextView=(TextView)window.findViewById(R.id.dialogs_btn_Message_show);
 		 contentTextView.setText(contentStr);
 		 Button ok =(Button)window.findViewById(R.id.dialogs_btn_ok_show);
 		 ok.setText(btnStr);
         //确定按钮响应事件
         ok.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	
	/**
	 * 显示等待dialog
	 * @param activity
	 * @param cancelable
	 * @return
	 */
	@SuppressLint("NewApi")
	public static Dialog getWaitingDialog (Activity activity,boolean cancelable){
		// Uses the Translucent_NoTitle theme. The back key can cancel it but touches outside
		// cannot, and the caller keeps the returned dialog to dismiss when the wait ends.
		final Dialog alertDialog=new AlertDialog.Builder(activity,R.style.Translucent_NoTitle).create();
		alertDialog.show();
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(false);
		//提示框显示当前界面的窗体
 		Window window = alertDialog.getWindow();
 		ColorDrawable dw = new ColorDrawable(0x00000000);
 		window.setBackgroundDrawable(dw); 
 		window.setContentView(R.layout.waiting_dialog_layout);
 		// The GIF is sized 106 by 107 dp, converted to pixels through DisplayUtils.dip2px.
 		GifView gf1 = (GifView) window.findViewById(R.id.waiting);
 		gf1.setGifImage(R.drawable.waitingimage);
 		gf1.setShowDimension(DisplayUtils.dip2px(activity, 106), DisplayUtils.dip2px(activity, 107));
 		gf1.destroyDrawingCache();
 		WindowManager.LayoutParams lp = window.getAttributes();
 		// Anchored at the top center and pushed down by 150 dp, so it sits in the upper part of
 		// the screen rather than the middle.
 		window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
 		lp.y = DisplayUtils.dip2px(activity, 150);
 		window.setAttributes(lp);
		return alertDialog;
	}
	
	@SuppressLint("NewApi")
	public static Dialog geNetExceptionDialog (Activity activity){
		// Same window setup and placement as getWaitingDialog, with the network exception layout
		// and no animation.
		final Dialog alertDialog=new AlertDialog.Builder(activity,R.style.Translucent_NoTitle).create();
		alertDialog.show();
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(false);
		//提示框显示当前界面的窗体
 		Window window = alertDialog.getWindow();
 		ColorDrawable dw = new ColorDrawable(0x00000000);
 		window.setBackgroundDrawable(dw); 
 		window.setContentView(R.layout.netexception_dialog_layout);
 		WindowManager.LayoutParams lp = window.getAttributes();
 		window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
 		lp.y = DisplayUtils.dip2px(activity, 150);
 		window.setAttributes(lp);
		return alertDialog;
	}
}
