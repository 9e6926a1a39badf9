package com.qq.reader.view;

/**
 * 数据布局联动的接口
 * 
 */
public interface ViewDataBinder<T extends StatisticsSource> {
    /**
     * 实现类视图展示以及统计信息逻辑
     *
     * @param data 传入的Data与Binder强相关
     */
    void setViewData(T data);

}
