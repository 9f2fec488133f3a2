/*
 * An AlertDialog that lets the viewer pick a gift from the active live screen:
 * LiveVideoActivity.intances when set, otherwise LiveVideoEndActivity.instance. onCreate builds
 * one tile per gift. Tapping a tile highlights it and, when that screen's balance covers the
 * price, enables send and writes the gift's price and id into that activity's fields. Both buttons
 * share clickListener, which passes the tapped view's resource id to the OnCustomDialogListener
 * and dismisses. The receiver therefore tells add from send by id and reads the chosen gift from
 * the activity.
 */
package com.quatelor.train.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.lzonline.LiveVideoActivity;
import com.quatelor.train.app.activity.lzonline.LiveVideoEndActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 直播送礼物对话框
 *
 */
public class LvideoSendGiftDialog extends AlertDialog {
	/**
	 * 监听器
	 */
	private OnCustomDialogListener customDialogListener;

	/**
	 * 当前activity
	 */
	private Activity context;

	/**
	 * Index of the highlighted tile in the copied list, or -1 until the first tap.
	 */
	private int clickGift=-1;

	/**
	 * 构建方法
	 *
	 * @param context
	 */
	public LvideoSendGiftDialog(Context context) {
		// Theme 0 leaves the theme to AlertDialog's default for the given context.
		this(context, 0);
	}

	/**
	 * 构建方法
	 *
	 * @param mContext
	 * @param theme
	 */
	public LvideoSendGiftDialog(Context mContext, int theme) {
		super(mContext, theme);
		// The inflater, image loader and dp conversion all use this activity, so one of the two
		// static references must be set when the dialog is built.
		if(LiveVideoActivity.intances!=null){
			context=LiveVideoActivity.intances;
		}else{
			context=LiveVideoEndActivity.instance;
		}
	}

	/**
	 * 监听接口
	 *
	 */
	public interface OnCustomDialogListener {
		/**
		 * Receives the id of the tapped button, either R.id.lvideo_sendgiftAddBtn or
		 * R.id.lvideoend_sendGiftBtn.
		 */
		public void back(int type);
	}

	public OnCustomDialogListener getCustomDialogListener() {
		return customDialogListener;
	}

	/**
	 * Must be set before either button is tapped, because clickListener calls through it with no
	 * null check.
	 */
	public void setCustomDialogListener(
			OnCustomDialogListener customDialogListener) {
		this.customDialogListener = customDialogListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livevideo_sendgift_layout);


		TextView goldTV=(TextView) findViewById(R.id.lvideoend_banlanceGoldTV);
		if(LiveVideoActivity.intances!=null){
			goldTV.setText(LiveVideoActivity.intances.accountGold+"");
		}else{
			goldTV.setText(LiveVideoEndActivity.instance.goldCount+"");
		}
		ImageView addBtn=(ImageView) findViewById(R.id.lvideo_sendgiftAddBtn);
		addBtn.setOnClickListener(clickListener);

		final RelativeLayout sendBtn=(RelativeLayout) findViewById(R.id.lvideoend_sendGiftBtn);
		sendBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
		// Stays disabled until an affordable gift is tapped, so send never reports without a
		// recorded selection.
		sendBtn.setEnabled(false);
		sendBtn.setOnClickListener(clickListener);

		LinearLayout giftLayout=(LinearLayout) findViewById(R.id.livevideo_end_sendgiftLayout);
		giftLayout.setOrientation(LinearLayout.HORIZONTAL);

		// Copies the activity's giftList, so tile ids index this dialog's own snapshot.
		final ArrayList<HashMap<String, String>> list = new ArrayList<>();
		if(LiveVideoActivity.intances!=null){
			list.addAll(LiveVideoActivity.intances.giftList);
		}else{
			list.addAll(LiveVideoEndActivity.instance.giftList);
		}
		if(list!=null && list.size()>0){
			ImageLoader imageLoader=ImageLoader.getInstance(context);
			for(int i=0;i<list.size();i++){
				final FrameLayout itemLayout=(FrameLayout) context.getLayoutInflater().inflate(R.layout.livevideo_gift_item, null);
				FrameLayout.LayoutParams itemL=new FrameLayout.LayoutParams(dp2Px(context, 90f),
						dp2Px(context, 100f));
				itemL.gravity=Gravity.CENTER;
				giftLayout.addView(itemLayout, itemL);

				TextView nameTV=(TextView) itemLayout.findViewById(R.id.lvideo_giftitemnameTV);
				nameTV.setText(list.get(i).get("name"));

				TextView priceTV=(TextView) itemLayout.findViewById(R.id.lvideo_giftpriceTV);
				int price=0;
				// A decimal price is truncated, so "9.9" shows as 9.
				if(list.get(i).get("price").contains(".")){
					price=(int) Double.parseDouble(list.get(i).get("price"));
				}else{
					price=Integer.parseInt(list.get(i).get("price"));
				}
				priceTV.setText(price+"金币");
				itemLayout.setId(i);

				// 选中礼物时显示的遮罩，id为位置加100
				View vi=new View(context);
				vi.setBackgroundResource(R.drawable.lvideogift_click_shape);
				vi.setId(100+i);
				vi.setVisibility(View.GONE);
				ViewGroup.LayoutParams vparams=new ViewGroup.LayoutParams(dp2Px(context,90f),
						dp2Px(context, 100f));
				itemLayout.addView(vi, vparams);

				ImageView iv=(ImageView) itemLayout.findViewById(R.id.lvideo_giftitemIV);
				imageLoader.load(iv, list.get(i).get("img"), R.drawable.bg_flwor_nor);

				itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the old highlight, found by clickGift + 100, so that only one
						// overlay shows.
						if(clickGift!=-1){
							View views=findViewById(clickGift+100);
							views.setVisibility(View.GONE);
						}
						clickGift=itemLayout.getId();

						int price=0;
						if(list.get(clickGift).get("price").contains(".")){
							price=(int) Double.parseDouble(list.get(clickGift).get("price"));
						}else{
							price=Integer.parseInt(list.get(clickGift).get("price"));
						}
						// The live screen is checked first. If it exists but its balance is short,
						// the end screen's balance is tried next, and send is disabled only when
						// neither passes.
						if(LiveVideoActivity.intances!=null &&  LiveVideoActivity.intances.accountGold>=price){
								sendBtn.setBackgroundResource(R.drawable.lvideo_btn_shape);
								sendBtn.setEnabled(true);
								View views=findViewById(clickGift+100);
								views.setVisibility(View.VISIBLE);
								//记录对象
								LiveVideoActivity.intances.giftPrice=price;
								LiveVideoActivity.intances.giftid=list.get(clickGift).get("id");
								// itemGift records the index only for the live screen; the end
								// screen gets the price and id alone.
								LiveVideoActivity.intances.itemGift=clickGift;
						}else if(LiveVideoEndActivity.instance!=null && LiveVideoEndActivity.instance.goldCount>=price){
								sendBtn.setBackgroundResource(R.drawable.lvideo_btn_shape);
								sendBtn.setEnabled(true);
								View views=findViewById(clickGift+100);
								views.setVisibility(View.VISIBLE);
								//记录对象
								LiveVideoEndActivity.instance.giftPrice=price;
								LiveVideoEndActivity.instance.giftid=list.get(clickGift).get("id");
						}else{
							sendBtn.setBackgroundResource(R.drawable.trainonline_btn_shape);
							sendBtn.setEnabled(false);
						}
					}
				});
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Passes the button id rather than gift data, then always dismisses; the chosen gift
			// is read from the activity fields set on tap.
			getCustomDialogListener().back(view.getId());
			dismiss();
		}
	};

	/**
	 * Multiplying by density, adding 0.5 and casting rounds to the nearest pixel: 90dp at density
	 * 1.5 is 135.5, giving 135.
	 */
	private int dp2Px(final Activity activity, final float dp) {
		final float scale = activity.getResources().getDisplayMetrics().density;
		return (int)(dp * scale + 0.5f);
	}
}
