/*
 * Drives a six-tab video pager. Each tab's fragment comes from PageFragment.newInstance with a
 * 1-based type and the tabContent string at its index. A user-action record is sent whenever
 * getItem builds a fragment. getTabView builds each tab header from the parallel title and icon
 * arrays; getPageTitle returns null, so headers come only from those views. addContent writes into
 * tabContent, which getItem reads when it builds a fragment.
 */
package com.quatelor.train.app.game.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelor.train.app.R;
import com.quatelor.train.app.pojo.UserActionGame;
import com.quatelor.train.app.util.UserActionUtil;
import com.quatelor.train.app.view.PageFragment;

public class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Indexed in parallel with imageResId; getCount uses this length, so both arrays must stay six
     * long.
     */
    private String tabTitles[] = new String[] { "全部","热门","颜值","搞笑","段子手","模仿秀"};
    private int imageResId[]=new int[]{
    		 R.drawable.icon_allvideo_nor,R.drawable.icon_hotvideo_nor,R.drawable.icon_beautifulvideo_nor,
    		 R.drawable.icon_funnyvideo_nor,R.drawable.icon_punstervideo_nor,R.drawable.icon_imitationvideo_nor};
    private Context context;
    /**
     * The constructor replaces this array with the caller's, so tabContents must hold at least six
     * entries, and addContent writes into that caller-owned array.
     */
    private String[] tabContent = new String[6];
    public SimpleFragmentPagerAdapter(FragmentManager fm, Context context, String[] tabContents) {
        super(fm);
        this.context = context;
        this.tabContent = tabContents;
    }

    @Override
    public int getCount() {
        return this.tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
    	// FragmentPagerAdapter calls getItem only when it has no fragment for a position, so the
    	// action is logged on fragment creation rather than on every tab switch.
    	UserActionGame userActionGame = new UserActionGame();
		userActionGame.setType("1002");
		userActionGame.setPid(position+"");
		userActionGame.setPageurl("/live/index");
		UserActionUtil.sendUserActionGame(context, userActionGame, 5);
    	// Positions are 0-based but the fragment type is 1-based: tab 0 yields type 1.
    	return PageFragment.newInstance(position+1, context, this.tabContent[position]);
    }
    
    public void addContent(String content, int type) {
    	this.tabContent[type] = content;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }
    
    public View getTabView(int position) {
		View v = LayoutInflater.from(context).inflate(R.layout.livevideolist_tab_item, null);
		LinearLayout layout = (LinearLayout)v.findViewById(R.id.livevideolist_tab_itemBtn);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2Px(context, 158), dp2Px(context, 55));
		layout.setLayoutParams(params);
		
		TextView tv = (TextView)v.findViewById(R.id.textView);
		tv.setText(tabTitles[position]);
		tv.setTextColor(Color.rgb(153, 153, 153));
		
		ImageView img=(ImageView)v.findViewById(R.id.imageView);
		img.setImageResource(imageResId[position]);
		return v;
	}
    
    public int dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: at density 1.5, 55 dp gives 82.5 + 0.5 = 83 px
        // and 158 dp gives 237 px.
        return (int) (dp * scale + 0.5f);
    }
}
