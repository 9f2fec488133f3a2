package com.quatelor.train.app.view;

/** 
 * wheelview的接口
 */
public interface WheelAdapter {

    /**
     * 获取数据的数量
     * @return
     */
    int getItemsCount();

    /**
     * 获取一个数据
     * @param index 索引
     * @return
     */
    String getItem(int index);
    
    /**
     * 获取最大的长度
     * @return
     */
    int getMaximumLength();
}
