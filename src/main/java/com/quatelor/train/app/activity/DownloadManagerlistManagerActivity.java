/*
 * Manages the same map instance as DownloadManagerActivity.toUpdateApps, so any removal here also
 * changes the parent's update list. DownloadManagerActivity.onCreate must therefore run first,
 * because it creates that map. Clicks on the finish, update, delete and check-all controls go to
 * listener objects that receive this activity. The confirm and option dialogs share the single
 * dialog field, while showSureDialog builds its own dialog each call. onActivityResult uses
 * packageName and selectedKey to drop an entry whose package is no longer installed.
 */
package com.quatelor.train.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.game.adapter.ManagerListAdapter;
import com.quatelor.train.app.util.FileUtil;

import java.util.Map;

public class DownloadManagerlistManagerActivity extends Activity{
	
	/**
	 * A reference to the parent's static map, not a copy.
	 */
	Map<Integer,Map<String,String>> toUpdateApps;
	ManagerListAdapter adapter;
	String packageName;
	int selectedCount = 0;
	String appName,appType;
	/**
	 * Paired with packageName. onActivityResult removes this key when that package is not
	 * installed.
	 */
	int selectedKey;
	/**
	 * Shared by showConfirmDialog and showOptionDialog. It is created in onCreate, so neither
	 * method works before that.
	 */
	Dialog dialog;
	
	@SuppressLint("NewApi")
	@SuppressWarnings("unused")
	public void showConfirmDialog(String msg) {
		// The window content is replaced only after show(), so the custom layout supersedes the
		// default AlertDialog content.
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.show_dialog);
		TextView txt_msg = (TextView) window.findViewById(R.id.dialogsMessage_show);
		txt_msg.setText(msg);
		Button btn_ok =  (Button) window.findViewById(R.id.dialogsbtn_ok_show);
		btn_ok.setOnClickListener(new ConfirmDialogOkListener(this));
		Button btn_cancel = (Button) window.findViewById(R.id.dialogbtn_cancel_show);
		btn_cancel.setOnClickListener(new ConfirmDialogCancelListener(this));
	}
	
	@SuppressLint("NewApi")
	@SuppressWarnings("unused")
	public void showOptionDialog(String msg) {
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.show_dialog);
		TextView txt_msg = (TextView) window.findViewById(R.id.dialogsMessage_show);
		txt_msg.setText(msg);
		Button btn_ok =  (Button) window.findViewById(R.id.dialogsbtn_ok_show);
		btn_ok.setOnClickListener(new OptionDialogOkListener(this));
		Button btn_cancel = (Button) window.findViewById(R.id.dialogbtn_cancel_show);
		btn_cancel.setOnClickListener(new OptionDialogCancelListener(this));
	}
	/**
	 * 显示只有确定按钮的提示框
	 * @param msg 提示内容
	 */
	public void showSureDialog(String msg) {
		// A new dialog on each call, handed to the OK listener so that it can act on this exact
		// instance.
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.sure_dialog);
		TextView txt_msg = (TextView) window.findViewById(R.id.dialogMessage_sure);
		txt_msg.setText(msg);
		Button btn_ok =  (Button) window.findViewById(R.id.dialogbtn_ok_sure);

		btn_ok.setOnClickListener(new SureDialogOkListener(this, dialog));
	}
	//检查应用是否安装
	public boolean isInstalled(String packageName) {
		// A null or empty name returns false without a lookup. A name that is not found is logged,
		// not thrown.
		boolean b = false;
        if (packageName != null) {
            if (!"".equals(packageName)) {
                try {
                	PackageManager pm = getPackageManager();
                	pm.getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);          
                	b = true;
                } catch (PackageManager.NameNotFoundException e) {
                	FileUtil.writeExceptionLog("NameNotFoundException：\n", e);
                }
            }
        }
        return b;
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null packageName also counts as not installed, so selectedKey is removed in that case
        // too.
        if (!isInstalled(packageName)) {
        	DownloadManagerlistManagerActivity.this.toUpdateApps.remove(selectedKey);
        	adapter.notifyDataSetChanged();   
        }
    }

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download_list_manager);

        //提示框
        dialog = new AlertDialog.Builder(this).create();

        // Reads the parent's static map. It is null if DownloadManagerActivity has not been
        // created.
        toUpdateApps=DownloadManagerActivity.toUpdateApps;
		// The check-all row appears only when there are entries, and the empty view only when
		// there are none.
		if (toUpdateApps.size() != 0) {
			findViewById(R.id.checkAllLayout).setVisibility(View.VISIBLE);
		}
        View isNothing=findViewById(R.id.isNothing);
		if (toUpdateApps.size() == 0) {
			isNothing.setVisibility(View.VISIBLE);
		} else {
			isNothing.setVisibility(View.GONE);
		}
		//完成事件
		findViewById(R.id.aboutFinishLayout).setOnClickListener(new ManagerFinishClickListener(this));
		//升级点击事件
		((TextView)findViewById(R.id.updateBtn)).setOnClickListener(new ManagerUpdateClickListener(this));
		//删除事件
		((TextView)findViewById(R.id.deleteBtn)).setOnClickListener(new ManagerDeleteClickListener(this));
		// 全选列表中需要升级或者更新的应用
		((CheckBox)findViewById(R.id.checkAll)).setOnCheckedChangeListener(new ManagerCheckAllListener(this));
		//列表初始化
		ListView listView = (ListView) findViewById(R.id.managerListView);
		// The adapter wraps the shared map, so removals from it need only notifyDataSetChanged.
		adapter = new ManagerListAdapter(this,toUpdateApps);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
    }
}
