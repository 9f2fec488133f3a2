/*
 * Builds a full-width popup showing the viewer's gold balance and a horizontal row of gift tiles,
 * taken from maps with name, price, img and id keys. Tapping a tile records its index in clickGift
 * and moves a highlight overlay onto it. The send button is enabled only when the balance in
 * LiveVideoActivity.intances covers the price. The add and send buttons report through
 * PopOnItemClick with position 0 or 1, and the callback in getUPImagePopupWindow then opens
 * recharge or starts payment before dismissing the window.
 */
package com.quatelor.train.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.lzonline.GoldRechargeActivity;
import com.quatelor.train.app.activity.lzonline.LiveVideoActivity;
import com.quatelor.train.app.activity.util.LiveVideoUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 直播页送礼物的pop窗口
 *
 */

public class LiveVideoSendGiftWindowUtils {
	/**
	 * Static and shared by all instances; the callback in getUPImagePopupWindow dismisses
	 * whichever window was built last.
	 */
	private static PopupWindow window;

	/**
	 * Root of the inflated layout; the tile listeners look up overlays through it by id.
	 */
	private static View view;

	private Context mContext;

	/**
	 * List index of the selected tile, or -1 while none is selected; it is also what the send
	 * button passes as itemID.
	 */
	private int clickGift=-1;

	private PopupWindow getPopupWindow(final Activity context,
			final Handler mHandler, final ArrayList<HashMap<String, String>> list,
			final PopOnItemClick itemClick) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加载布局
		view = inflater.inflate(R.layout.livevideo_sendgift_layout, null);
		window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		// 设置可以获得焦点

		window.setFocusable(true);

		ColorDrawable dw = new ColorDrawable(0x00000000);

		// 设置弹出窗体的背景

		window.setBackgroundDrawable(dw);

		// 设置弹出窗体动画效果
		window.setAnimationStyle(R.style.menupopwindow_anim_style);

		TextView goldTV=(TextView) view.findViewById(R.id.lvideoend_banlanceGoldTV);
		goldTV.setText(LiveVideoActivity.intances.accountGold+"");
		ImageView addBtn=(ImageView) view.findViewById(R.id.lvideo_sendgiftAddBtn);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 0 marks the add button; itemID is -1 because no gift is involved.
				itemClick.itemClick(view, 0,-1);
			}
		});
		final RelativeLayout sendBtn=(RelativeLayout) view.findViewById(R.id.lvideoend_sendGiftBtn);
		sendBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
		// Starts disabled so that send cannot fire while clickGift is still -1; only an affordable
		// tile selection enables it.
		sendBtn.setEnabled(false);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClick.itemClick(view, 1,clickGift);
			}
		});

		LinearLayout giftLayout=(LinearLayout) view.findViewById(R.id.livevideo_end_sendgiftLayout);
		giftLayout.setOrientation(LinearLayout.HORIZONTAL);
		if(list!=null && list.size()>0){
			ImageLoader imageLoader=ImageLoader.getInstance(context);
			for(int i=0;i<list.size();i++){
				final FrameLayout itemLayout=(FrameLayout) context.getLayoutInflater().inflate(R.layout.livevideo_gift_item, null);
				FrameLayout.LayoutParams itemL=new FrameLayout.LayoutParams(dp2Px(context, 100f),
						dp2Px(context, 100f));
				itemL.gravity=Gravity.CENTER;
				giftLayout.addView(itemLayout, itemL);

				TextView nameTV=(TextView) itemLayout.findViewById(R.id.lvideo_giftitemnameTV);
				nameTV.setText(list.get(i).get("name"));

				TextView priceTV=(TextView) itemLayout.findViewById(R.id.lvideo_giftpriceTV);
				int price=0;
				// A decimal part in the price is truncated: "12.5" becomes 12, while "30" parses
				// directly as 30.
				if(list.get(i).get("price").contains(".")){
					price=(int) Double.parseDouble(list.get(i).get("price"));
				}else{
					price=Integer.parseInt(list.get(i).get("price"));
				}
				priceTV.setText(price+"金币");
				// The tile id equals its list index, which the click listener reads back into
				// clickGift.
				itemLayout.setId(i);

				// 选中礼物时显示的遮罩，id为位置加100
				View vi=new View(mContext);
				vi.setBackgroundResource(R.drawable.lvideogift_click_shape);
				// Tile ids are i and overlay ids are 100 + i, so the two stay distinct only while
				// the list has at most 100 gifts.
				vi.setId(100+i);
				vi.setVisibility(View.GONE);
				ViewGroup.LayoutParams vparams=new ViewGroup.LayoutParams(dp2Px(context,100f),
						dp2Px(context, 100f));
				itemLayout.addView(vi, vparams);

				ImageView iv=(ImageView) itemLayout.findViewById(R.id.lvideo_giftitemIV);
				imageLoader.load(iv, list.get(i).get("img"), R.drawable.bg_flwor_nor);

				itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hides the previous selection's overlay first, so at most one highlight
						// is visible.
						if(clickGift!=-1){
							View views=view.findViewById(clickGift+100);
							views.setVisibility(View.GONE);
						}
						clickGift=itemLayout.getId();

						int price=0;
						if(list.get(clickGift).get("price").contains(".")){
							price=(int) Double.parseDouble(list.get(clickGift).get("price"));
						}else{
							price=Integer.parseInt(list.get(clickGift).get("price"));
						}
						// An unaffordable pick disables send and shows no overlay, yet clickGift
						// still holds the new index.
						if(LiveVideoActivity.intances.accountGold>=price){
							sendBtn.setBackgroundResource(R.drawable.lvideo_btn_shape);
							sendBtn.setEnabled(true);
							View views=view.findViewById(clickGift+100);
							views.setVisibility(View.VISIBLE);
						}else{
							sendBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
							sendBtn.setEnabled(false);
						}
					}
				});
			}
		}

		return window;
	}

	public PopupWindow getUPImagePopupWindow(Activity context, Handler handler, final ArrayList<HashMap<String, String>> list) {
		// Must run before getPopupWindow, which creates the overlay views from mContext.
		mContext=context;
		getPopupWindow(context, handler, list, new PopOnItemClick() {
			@Override
			public void itemClick(View view, int position, int itemID) {
				// Position 0 opens recharge and passes the balance as a string extra. Position 1
				// pays for list.get(clickGift) using its id, its raw price string and the session
				// sid.
				if(position==0){
					Intent intent = new Intent();
					intent.setClass(context, GoldRechargeActivity.class);
					intent.putExtra("accountGold", LiveVideoActivity.intances.accountGold+"");
					context.startActivity(intent);
					window.dismiss();
				}else if(position==1){
					LiveVideoUtil liveVideoUtil=new LiveVideoUtil(context, handler);
					liveVideoUtil.liveVideoPay(0, LiveVideoActivity.intances.sid, list.get(clickGift).get("id"), list.get(clickGift).get("price"),0);
					window.dismiss();
				}
			}
		});
		return window;
	}

	public interface PopOnItemClick {
		public void itemClick(View view, int position,int itemID);
	}

	/**
	 * Rounds to the nearest pixel: 100dp at density 1.5 gives 150 + 0.5 = 150.5, which is cast to
	 * 150.
	 */
	private int dp2Px(final Activity activity, final float dp) {
		final float scale = activity.getResources().getDisplayMetrics().density;
		return (int)(dp * scale + 0.5f);
	}
}
