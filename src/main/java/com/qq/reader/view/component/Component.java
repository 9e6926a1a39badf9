/*
 * Contract for a tree of view components in which one instance owns inflated views and another
 * instance of the same kind carries data. bind and updateWith copy the carrier's data into the
 * view owner, and getStableHash decides whether two components are the same kind. Slots expose
 * child components by index.
 */
package com.qq.reader.view.component;

import android.view.ViewGroup;

public interface Component {
    int computeId();

    Component getSlot(int index);

    /**
     * 为新组件计算其HashCode，该规则用于缓存
     */
    int getStableHash();

    int getId();

    int getLayoutId();

    void inflateInto(ViewGroup container);

    void bindViews();

    /**
     * 新创建时会收到一般调用，存在缓存时旧的View的创建只在inflate时完成
     * 但是之后的view都不会被inflate方法调用，而是通过此方法附加到所属容器中
     */
    void attachViews(ViewGroup container);

    /**
     * 释放成员变量中的组件
     * 核心是释放view持有的container
     * 方便被gc之后整个组件可以被释放
     * 释放之后就不要再处理视图相关逻辑
     */
    void release();

    /**
     * 组件进入缓存池之前需要重设的内容
     * 核心目的是重置所有中间变量以免重启时出错
     * 其中就包括所有子组件的reset()函数
     */
    void reset();

    void bind(Component component);

    /**
     * 返回一个自己的新对象，不需要传递数据
     * 如果需要传递数据，请使用，attachTo
     */
    Component newInstance2();

    void updateWith(Component component);

    Component attachTo(ViewGroup container);

    void setParent(ContainerComponent parent);

    ViewGroup getContainer();

    ClickListener getClickListener();

    interface ClickListener {
        void onClick(Component component);
    }

    boolean isInflated();

    int getSlotCount();
}
