/*
 * Renders a list of orders, each a string map, as rows whose label, button texts, colours and
 * actions depend on the row's "orderStatus" value, and sends taps to other screens or to an order
 * cancellation. getView binds one row and wires its listeners. Those listeners reach the helpers
 * at the bottom: detail, goods page and refund each check the network first, while pay and cancel
 * do not. Pay, detail and refund set the isRefuse field on the static TrainOnMyOrderActivity
 * instance before starting their activity, so that activity must exist when a row is tapped. The
 * Handler passed in goes to the network prompt dialog and to MyOrderUtil when an order is
 * cancelled.
 */
package com.quatelor.train.app.game.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.activity.lzonline.ApplyForRefundActivity;
import com.quatelor.train.app.activity.lzonline.OrderDetailActivity;
import com.quatelor.train.app.activity.lzonline.TrainOnMyOrderActivity;
import com.quatelor.train.app.activity.util.MyOrderUtil;
import com.quatelor.train.app.config.Constants;
import com.quatelor.train.app.db.SharedPreferenceUtils;
import com.quatelor.train.app.util.DialogUtils;
import com.quatelor.train.app.util.GetUserInfo;
import com.quatelor.train.app.util.ImageLoader;
import com.quatelor.train.app.view.RoundZDYImageView;
import com.quatelor.train.app.wxapi.WXEntryActivity;
import com.quatelor.train.app.wxapi.WXPayEntryActivity;

import java.util.HashMap;
import java.util.List;

/**
 * @Description:未完成订单列表适配器
 */
public class MyorderImcompleteAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, start activities and build dialogs, so it must be able to start
     * activities and show dialogs.
     */
    Context context;
    /**
     * Row data read by key on every bind and click; getView calls toString on each value it reads,
     * so every key it uses must be present in each map.
     */
    List<HashMap<String, String>> data;
    Handler mHandler;
    /**
     * Built on the first showDialog call and reused after that, so only one cancel confirmation
     * exists per adapter.
     */
    private Dialog alertDialog;

    public MyorderImcompleteAdapter(Context context, List<HashMap<String, String>> data, Handler mHandler) {
        this.context = context;
        this.data = data;
        this.mHandler = mHandler;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map, so callers of getItem get an Integer and
        // must look the row up in data themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.myorder_imcompletelist_item, null);
            viewHolder = new ViewHolder();
            viewHolder.typeNameTV = (TextView) convertView.findViewById(R.id.imcom_item_typenameTV);
            viewHolder.resultTV = (TextView) convertView.findViewById(R.id.imcom_item_resultTV);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.imcom_item_nameTV);
            viewHolder.datenameTV = (TextView) convertView.findViewById(R.id.imcom_item_datenameTV);
            viewHolder.dateTV = (TextView) convertView.findViewById(R.id.imcom_item_dateTV);
            viewHolder.numTV = (TextView) convertView.findViewById(R.id.imcom_item_numTV);
            viewHolder.priceTV = (TextView) convertView.findViewById(R.id.imcom_item_priceTV);
            viewHolder.sureBtn = (TextView) convertView.findViewById(R.id.imcom_item_sureBtnTV);
            viewHolder.cancleBtn = (TextView) convertView.findViewById(R.id.imcom_item_cancleBtnTV);
            viewHolder.iconRIV = (RoundZDYImageView) convertView.findViewById(R.id.imcom_item_iconRIV);
            viewHolder.detailBtn = (RelativeLayout) convertView
                    .findViewById(R.id.imcom_item_detailBtn);
            viewHolder.btnLayout = (LinearLayout) convertView.findViewById(R.id.imcom_item_btnLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Listeners are set again on every bind so that a recycled row captures its new position
        // instead of the old one.
        viewHolder.detailBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toDetali(position);
            }
        });
        viewHolder.typeNameTV.setText(data.get(position).get("goodsStr").toString());
        viewHolder.nameTV.setText(data.get(position).get("goodsName").toString());
        viewHolder.datenameTV.setText(data.get(position).get("goingStr").toString() + "：");
        // GetUserInfo.StrToDate converts the raw goingTime string, and the appended empty string
        // turns its result into text for setText.
        viewHolder.dateTV.setText(GetUserInfo.StrToDate(data.get(position).get("goingTime").toString()) + "");
        viewHolder.numTV.setText(data.get(position).get("goodsNum").toString());
        viewHolder.priceTV.setText(data.get(position).get("totalPrice").toString());
        // Later branches compare this against "1" to decide whether the "buy again" button is
        // shown.
        final String status = data.get(position).get("status").toString();

        ImageLoader il = ImageLoader.getInstance(context);
        // The app logo drawable is passed in place of a goods image for this row.
        il.load(viewHolder.iconRIV, data.get(position).get("goodsImageUrl").toString(), R.drawable.platform_app_logo);
        // Status "1" shows both buttons: pay and cancel order. Both are forced visible because a
        // recycled row may have had them hidden.
        if ("1".equals(data.get(position).get("orderStatus").toString())) {
            viewHolder.resultTV.setText("待付款");
            viewHolder.sureBtn.setText("立即支付");
            viewHolder.sureBtn.setTextColor(Color.rgb(230, 45, 45));
            viewHolder.sureBtn.setBackgroundResource(R.drawable.myorder_imitem_shopbtn);
            viewHolder.cancleBtn.setText("取消订单");
            viewHolder.cancleBtn.setVisibility(View.VISIBLE);
            viewHolder.sureBtn.setVisibility(View.VISIBLE);
            viewHolder.btnLayout.setVisibility(View.VISIBLE);
            viewHolder.sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the payment screen opens, the same as in toDetali and toRefund.
                    TrainOnMyOrderActivity.instance.isRefuse = 1;
                    Intent intents = new Intent();
                    // The payment screen gets the goods name twice, once as productName and once
                    // as productDetail, along with the price, order number and goods id.
                    intents.setClass(context, WXPayEntryActivity.class);
                    intents.putExtra("productName", data.get(position).get("goodsName")
                            .toString());
                    intents.putExtra("prices", data.get(position).get("totalPrice")
                            .toString());
                    intents.putExtra("orderNum", data.get(position).get("orderNum")
                            .toString());
                    intents.putExtra("goodsId", data.get(position).get("goodsId")
                            .toString());
                    intents.putExtra("productDetail", data.get(position).get("goodsName")
                            .toString());
                    context.startActivity(intents);
                }
            });
            viewHolder.cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation before cancelling. The cancel request itself is made
                    // inside showDialog.
                    showDialog(data.get(position).get("orderNum")
                            .toString());
                }
            });

        } else if ("2".equals(data.get(position).get("orderStatus").toString())) {
            viewHolder.resultTV.setText("已付款待出票");
            // Any status other than exactly "1" hides "buy again" here, while the refund button
            // stays visible.
            if (status == null || "".equals(status) || !"1".equals(status)) {
                viewHolder.sureBtn.setVisibility(View.GONE);
            } else {
                viewHolder.sureBtn.setVisibility(View.VISIBLE);
            }
            viewHolder.sureBtn.setText("再次购买");
            viewHolder.sureBtn.setTextColor(Color.rgb(255, 137, 51));
            viewHolder.sureBtn.setBackgroundResource(R.drawable.valicode_usebtn);
            viewHolder.cancleBtn.setText("退款");
            viewHolder.cancleBtn.setVisibility(View.VISIBLE);
            viewHolder.btnLayout.setVisibility(View.VISIBLE);
            viewHolder.sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toWxDeatil(position);
                }
            });
            viewHolder.cancleBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toRefund(position);
                }
            });
        } else if ("3".equals(data.get(position).get("orderStatus").toString())) {
            viewHolder.resultTV.setText("已出票");
            // Same rule as the previous branch: "buy again" appears only when status is "1", and
            // refund stays available.
            if (status == null || "".equals(status) || !"1".equals(status)) {
                viewHolder.sureBtn.setVisibility(View.GONE);
            } else {
                viewHolder.sureBtn.setVisibility(View.VISIBLE);
            }
            viewHolder.sureBtn.setText("再次购买");
            viewHolder.sureBtn.setTextColor(Color.rgb(255, 137, 51));
            viewHolder.sureBtn.setBackgroundResource(R.drawable.valicode_usebtn);
            viewHolder.cancleBtn.setText("退款");
            viewHolder.cancleBtn.setVisibility(View.VISIBLE);
            viewHolder.btnLayout.setVisibility(View.VISIBLE);
            viewHolder.sureBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    toWxDeatil(position);
                }
            });
            viewHolder.cancleBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    toRefund(position);
                }
            });
        } else if ("4".equals(data.get(position).get("orderStatus").toString())) {
            viewHolder.resultTV.setText("已付款出票失败");
            // Same layout as statuses 2 and 3. Only the result label differs.
            if (status == null || "".equals(status) || !"1".equals(status)) {
                viewHolder.sureBtn.setVisibility(View.GONE);
            } else {
                viewHolder.sureBtn.setVisibility(View.VISIBLE);
            }
            viewHolder.sureBtn.setText("再次购买");
            viewHolder.sureBtn.setTextColor(Color.rgb(255, 137, 51));
            viewHolder.sureBtn.setBackgroundResource(R.drawable.valicode_usebtn);
            viewHolder.cancleBtn.setText("退款");
            viewHolder.cancleBtn.setVisibility(View.VISIBLE);
            viewHolder.btnLayout.setVisibility(View.VISIBLE);
            viewHolder.sureBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    toWxDeatil(position);
                }
            });
            viewHolder.cancleBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    toRefund(position);
                }
            });
        } else if ("6".equals(data.get(position).get("orderStatus").toString())) {
            viewHolder.resultTV.setText("退款中");
            // Under status "6" the refund button is always hidden. When status is not "1", the
            // whole button row is hidden instead of just the button.
            if (status == null || "".equals(status) || !"1".equals(status)) {

                viewHolder.btnLayout.setVisibility(View.GONE);
            } else {
                // The layout is made visible again here because a recycled row may have had it
                // hidden by the branch above.
                viewHolder.btnLayout.setVisibility(View.VISIBLE);
                viewHolder.sureBtn.setVisibility(View.VISIBLE);
            }
            viewHolder.sureBtn.setText("再次购买");
            viewHolder.sureBtn.setTextColor(Color.rgb(255, 137, 51));
            viewHolder.sureBtn.setBackgroundResource(R.drawable.valicode_usebtn);
            viewHolder.cancleBtn.setVisibility(View.GONE);
            viewHolder.sureBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    toWxDeatil(position);
                }
            });
        }
        return convertView;
    }

    /**
     * Builds the cancel confirmation in a reused dialog. Every call installs new button listeners,
     * so the confirm button always cancels the orderNum from the latest call. Pressing confirm
     * runs MyOrderUtil.cancelOrder with the adapter's Handler, which presumably receives the
     * result, and then closes the dialog.
     */
    public void showDialog(final String orderNum) {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(context).create();
        }
        alertDialog.show();
        // The dialog can only be closed through its buttons, not by touching outside it.
        alertDialog.setCanceledOnTouchOutside(false);
        Window window = alertDialog.getWindow();
        // The custom layout is set after show(), so it replaces the content the AlertDialog
        // installs when shown.
        window.setContentView(R.layout.show_dialog_btn);
        TextView text = (TextView) window.findViewById(R.id.dialogs_btn_Message_show);
        text.setText("是否取消该订单");
        // This button has the "ok" id but the cancel label, and it only closes the dialog.
        Button btnL = (Button) window.findViewById(R.id.dialogs_btn_ok_show);
        btnL.setText("取消");
        btnL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // This button has the "cancel" id but carries the confirm label and performs the
        // cancellation.
        Button btnR = (Button) window.findViewById(R.id.dialogs_btn_cancel_show);
        btnR.setText("确定");
        btnR.setTextColor(Color.rgb(139, 139, 139));
        btnR.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyOrderUtil myOrderUtil = new MyOrderUtil(context, mHandler);
                myOrderUtil.cancelOrder(orderNum);
                alertDialog.dismiss();
            }
        });
    }

    /**
     * @Description:未完成订单列表item ViewHolder类
     */
    class ViewHolder {

        TextView typeNameTV;
        TextView resultTV;
        TextView nameTV;
        TextView datenameTV;
        TextView dateTV;
        TextView numTV;
        TextView priceTV;
        TextView sureBtn;
        TextView cancleBtn;
        RoundZDYImageView iconRIV;
        RelativeLayout detailBtn;
        LinearLayout btnLayout;
    }


    /**
     * Opens the order detail screen for the row's order number. It also passes the user guid
     * stored under "userinfo"/"guid" in shared preferences, or an empty string if none is stored.
     * With no network, it shows a prompt instead and opens nothing.
     */
    private void toDetali(int position) {
        GetUserInfo getUserInfo = new GetUserInfo();
        if (!getUserInfo.checkNet(context)) {
            DialogUtils dialogUtils = new DialogUtils(context);
            dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
        } else {
            TrainOnMyOrderActivity.instance.isRefuse = 1;

            Intent intent = new Intent();
            SharedPreferenceUtils shaUtils = new SharedPreferenceUtils(context);
            intent.putExtra("orderNum", data.get(position).get("orderNum")
                    .toString());
            intent.putExtra("userGuid", shaUtils.getValue("userinfo", "guid", ""));
            intent.setClass(context, OrderDetailActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the goods page in WXEntryActivity. For example, a goodsId of "42" gives the URL
     * GOODS_DETAIL_URL + "?id=42", and the goods id is also passed on its own. Unlike the other
     * helpers, it does not set isRefuse.
     */
    private void toWxDeatil(int position) {
        GetUserInfo getUserInfo = new GetUserInfo();
        if (!getUserInfo.checkNet(context)) {
            DialogUtils dialogUtils = new DialogUtils(context);
            dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
        } else {
            Intent intent = new Intent();
            intent.putExtra("title", "商品详情");
            intent.putExtra("url", Constants.GOODS_DETAIL_URL + "?id=" + data.get(position).get("goodsId")
                    .toString());
            intent.putExtra("id", data.get(position).get("goodsId")
                    .toString());
            intent.putExtra("viewtype", "3");
            intent.setClass(context, WXEntryActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the refund request screen for the row's order, passing the order's full totalPrice as
     * the refund amount. With no network, it shows the prompt instead.
     */
    private void toRefund(int position) {
        GetUserInfo getUserInfo = new GetUserInfo();
        if (!getUserInfo.checkNet(context)) {
            DialogUtils dialogUtils = new DialogUtils(context);
            dialogUtils.showDialog("您的网络没有开启，请开启网络", "设置", "取消", mHandler);
        } else {
            TrainOnMyOrderActivity.instance.isRefuse = 1;

            Intent intent = new Intent();
            intent.putExtra("orderNum", data.get(position).get("orderNum")
                    .toString());
            intent.putExtra("refundMoney", data.get(position).get("totalPrice")
                    .toString());
            intent.setClass(context, ApplyForRefundActivity.class);
            context.startActivity(intent);
        }
    }
}
