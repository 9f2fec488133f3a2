/*
 * Implements a two-option segmented switch: a horizontal LinearLayout holding two equal-width
 * TextViews that share one text colour selector and use left and right backgrounds. init builds
 * both views; type 1 preselects the first option and any other value preselects the second.
 * Tapping the unselected option swaps the selection and reports position 0 or 1 to the registered
 * listener, while tapping the selected one does nothing. Labels come from tvStr1 and tvStr2 at
 * construction, or later from setSegmentText.
 */
package com.quatelor.train.app.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;

import org.xmlpull.v1.XmlPullParser;

public class SegmentView extends LinearLayout {

    public TextView textView1;
    public TextView textView2;
    private String tvStr1;
    private String tvStr2;
  

	
	
	public String getTvStr2() {
		return tvStr2;
	}

	public void setTvStr2(String tvStr2) {
		this.tvStr2 = tvStr2;
	}

	public String getTvStr1() {
		return tvStr1;
	}

	public void setTvStr1(String tvStr1) {
		this.tvStr1 = tvStr1;
	}

	/**
	 * tvStr1 and tvStr2 are still null here, so both labels start empty until setSegmentText is
	 * called; the first option starts selected.
	 */
	public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(1);
    }

    public SegmentView(Context context, String tvS1, String tvS2 ,int type) {
        super(context);
        setTvStr1(tvS1);
        setTvStr2(tvS2);
        init( type);
    }

    private void init(int type) {
        textView1 = new TextView(getContext());
        textView2 = new TextView(getContext());
        // A width of 0 with weight 1.0 on each view splits the width equally. The 30dp height is
        // converted to pixels by dp2Px.
        textView1.setLayoutParams(new LinearLayout.LayoutParams(0, (int) this
                .dp2Px(getContext(), 30), 1.0f));
        textView2.setLayoutParams(new LinearLayout.LayoutParams(0, (int) this
                .dp2Px(getContext(), 30), 1.0f));
        textView1.setText(getTvStr1());
        textView2.setText(getTvStr2());
        // If the colour selector fails to parse, the error is swallowed and the default text
        // colours remain; the parser is closed in either case.
        XmlPullParser xrp = this.getResources().getXml(
                R.drawable.seg_text_color_selector);
        try {
            ColorStateList csl = ColorStateList.createFromXml(
                    this.getResources(), xrp);
            textView1.setTextColor(csl);
            textView2.setTextColor(csl);
        } catch (Exception e) {

        } finally {
            ((XmlResourceParser) xrp).close();
        }
        textView1.setGravity(Gravity.CENTER);
        textView2.setGravity(Gravity.CENTER);
        textView1.setPadding(3, 6, 3, 6);
        textView2.setPadding(3, 6, 3, 6);
        // Must run after both TextViews exist, since it sets the size on each.
        setSegmentTextSize(14);

        this.setBackgroundResource(R.drawable.seg_layout);
        if(type == 1){
    	textView1.setSelected(true);
    	textView2.setSelected(false);
        }else{
         textView1.setSelected(false);
     	textView2.setSelected(true);
        }
        textView1.setBackgroundResource(R.drawable.seg_left);
        textView2.setBackgroundResource(R.drawable.seg_right);

        // Clears any children first, so the layout holds exactly the two options even when laid
        // out from XML.
        this.removeAllViews();
        this.addView(textView1);
        this.addView(textView2);
        invalidate();

        textView1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selection guard means a repeated tap on the active option fires no callback.
                if(!textView1.isSelected()){
                	textView1.setSelected(true);
                    textView2.setSelected(false);
                	if (listener != null) {
                    listener.onSegmentViewClick(v, 0);
                }
            } 
            }
        });
        textView2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!textView2.isSelected()){
                	textView2.setSelected(true);
                	textView1.setSelected(false);
                	if(listener!=null) {
            		listener.onSegmentViewClick(v, 1);
            		}	
                  }
                
             }


        });

    }

    /**
     * The value is in dp (COMPLEX_UNIT_DIP), so the text scales with screen density.
     */
    public void setSegmentTextSize(int dp) {
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    /**
     * Adding 0.5 rounds the result when callers cast it to int. For example, 30dp at density 1.5
     * gives 45.5, which truncates to 45; at density 2.75 it gives 83.0, which becomes 83.
     */
    private static float dp2Px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (dp * scale + 0.5f);
    }

    /**
     * May be null, in which case taps only change the selection.
     */
    private onSegmentViewClickListener listener;

    public void setOnSegmentViewClickListener(
            onSegmentViewClickListener listener) {
        this.listener = listener;
    }

    public interface onSegmentViewClickListener {
        public void onSegmentViewClick(View v, int position);
    }

    /**
     * Any position other than 0 or 1 is ignored, and the selection is left unchanged.
     */
    public void setSegmentText(CharSequence text, int position) {
        if (position == 0)
            textView1.setText(text);
        if (position == 1)
            textView2.setText(text);
    }

}
