/*
 * Component whose child components are shown in slots: each slot is a view id in the layout, and
 * child i is inflated into the view of slot i. A view-owning container and a data container are
 * matched slot by slot in bind and updateWith, with slotOffset rotating which data child lands in
 * which slot. When a child's kind changes, swapChild replaces it, first trying a cached component
 * of the wanted kind. Removed children that were inflated go into that cache for later reuse.
 */
package com.qq.reader.view.component;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class ContainerComponent extends BaseComponent {

    /**
     * 数据窗口偏移起始位，也是视图插槽的起始0点
     */
    private int slotOffset = 0;
    /**
     * 视图区域对应的Id列表
     */
    private int[] slotIds;
    /**
     * Detached, already inflated children waiting to be reused; its size comes from getCacheSize.
     */
    private ComponentCache cache;
    private ArrayList<Component> children;

    protected ContainerComponent() {
        // getSlotIds runs inside this constructor, before subclass field initializers, so
        // overrides must not depend on subclass fields.
        slotIds = getSlotIds();
        children = new ArrayList<>();
        cache = new ComponentCache(getCacheSize());
    }

    /**
     * 视图插槽对应的Id列表
     */
    protected abstract int[] getSlotIds();

    @Override
    public int computeId() {
        StringBuilder idBuilder = new StringBuilder();
        // The id string is the type hash followed by the ids of the children in the slot window;
        // e.g. hash 7 with child ids 3 and 5 gives "7[3,5]", and its string hash becomes the id.
        idBuilder.append(getStableHash()).append("[");
        // 当前所有子元素的数量
        final int N = getSlotCount();
        int i;
        for (i = 0; i < getSlotIdCount(); i++) {
            // The window starts at slotOffset and wraps; e.g. 2 slots, 3 children and offset 2
            // pick children 2 and 0.
            final int childIndex = (i + slotOffset) % N;
            if (i == 0) {
                idBuilder.append(children.get(childIndex).computeId());
            } else {
                idBuilder.append(",").append(children.get(childIndex).computeId());
            }
        }
        idBuilder.append("]");
        return idBuilder.toString().hashCode();
    }

    /**
     * 重复添加时不做检查，用户状态必须自行保证
     */
    public void addChild(Component child) {
        child.setParent(this);
        children.add(child);
    }

    private void insertChild(int pos, Component child, ViewGroup container) {
        // An inflated, cached component already has views, so they are moved into the container.
        // Otherwise attachTo builds a fresh view-owning copy, and that copy is what gets inserted.
        if (child.isInflated()) {
            child.attachViews(container);
        } else {
            child = child.attachTo(container);
        }
        child.setParent(this);
        children.add(pos, child);
    }

    private int removeChild(Component child) {
        // The index is read before removal so that insertChild can put the replacement in the same
        // position.
        int idx = children.indexOf(child);
        children.remove(child);
        child.setParent(null);
        child.release();
        // release clears the container but not the inflated flag, so only components that once had
        // views go to the cache; the others are reset at once.
        if (child.isInflated()) {
            cache.put(child);
        } else {
            child.reset();
        }
        return idx;
    }

    /**
     * 忽略缓存的直接替换
     *
     * @param oldChild old one
     * @param newChild new one
     */
    private void replaceChild(Component oldChild, Component newChild) {
        // The container must be read before removeChild, because release clears it.
        ViewGroup container = oldChild.getContainer();
        int idx = removeChild(oldChild);
        insertChild(idx, newChild, container);
    }

    public void inflateInto(ViewGroup container) {
        super.inflateInto(container);
        final int N = children.size();
        // Inflates child i into the view with slot id i, for as many children as both the slot
        // list and the child list allow.
        for (int i = 0; (i < getSlotIdCount() || getSlotIdCount() < 0) && i < N; i++) {
            ViewGroup child = container.findViewById(slotIds[i]);
            // findViewById also matches the view itself, so a slot id equal to the container's own
            // id would hand back the container, and the child's inflate would clear it.
            if (child == container) {
                throw new RuntimeException(getClass().getSimpleName() + ": Duplicate id with container");
            }
            Component subComponent = children.get(i);
            subComponent.inflateInto(child);
        }
    }

    @Override
    public void bindViews() {
        // 需要子类自己实现，在这里绑定控件与数据的关系
    }

    /**
     * 通过一次方法调用，实现view content type = data structure 的绑定状态
     */
    public void bind(Component component) {
        super.bind(component);
        // Children are bound only when the carrier is of the same kind. Slot i takes the carrier's
        // child at (carrier offset + i) mod its child count; e.g. offset 1 with 3 children maps
        // slots 0 and 1 to children 1 and 2.
        if (isSameType(component)) {
            ContainerComponent newChild = (ContainerComponent) component;
            final int N_1 = newChild.getSlotCount();
            final int N_0 = getSlotIdCount();
            for (int i = 0; i < N_0; i++) {
                int childIndex = (newChild.slotOffset + i) % N_1;
                Component myChild = getSlot(i);
                Component child = newChild.getSlot(childIndex);
                myChild.bind(child);
            }
        }
    }

    /**
     * 通过一次方法调用与解析视图，实现view content type = data structure 的绑定状态
     */
    @Override
    public void bindData(Component component) {
        super.bindData(component);
    }

    public void updateWith(Component newComponent) {
        if (newComponent == null) {
            throw new NullPointerException("[newComponent] is null");
        }
        // Equal ids mean the same type and the same child ids, so a plain bind is enough.
        if (getId() == newComponent.getId()) {
            bind(newComponent);
            return;
        }
        if (isSameType(newComponent)) {
            // 类型相同处理上下文绑定
            bindData(newComponent);
            // 子组件绑定新数据
            final int N_NEW = newComponent.getSlotCount();
            final int N_OLD = getSlotCount();
            // Uses this container's own offset with the new child count, and each child decides
            // for itself whether to rebind or be swapped, which can replace the entry at index i.
            for (int i = 0; i < N_OLD; i++) {
                Component thisChild = getSlot(i);
                int newChildIndex = (slotOffset + i) % N_NEW;
                Component newChild = newComponent.getSlot(newChildIndex);
                thisChild.updateWith(newChild);
            }
        } else {
            // A root of another kind is rebuilt in place: its views and tag are cleared, the new
            // component attaches itself to the same container, and this instance is reset.
            if (getParent() == null) {
                // 类型不同，IR重建
                container.removeAllViews();
                container.setTag(viewTagKey, null);
                newComponent.attachTo(container);
                reset();
            } else {
                // A child of another kind asks its parent to put the new component in its place.
                getParent().swapChild(this, newComponent);
            }
        }
    }

    /**
     * 不同类型直接替换
     *
     * @param oldChild  old child
     * @param newChild2 new child
     */
    void swapChild(Component oldChild, Component newChild2) {
        Component newFromOld = null;
        if (isCacheEnabled()) {
            // Looks only for a cached component of the new component's kind, so that component's
            // existing views can be reused.
            newFromOld = cache.pollByHash(newChild2.getStableHash());
        }
        if (newFromOld != null) {
            // hash相同，从二级缓存中取一个相同type数据绑定
            replaceChild(oldChild, newFromOld);
            // Bound after insertion, so the reused component already sits in the slot with this
            // container as parent when its data and children are updated.
            newFromOld.updateWith(newChild2);
        } else {
            // 未命中缓存，直接替换
            replaceChild(oldChild, newChild2);
            // 自己的id已经发生了变化，但当前并没有改变自身所在缓存池，这样下次查询是就找不到自己
            invalidate();
        }
    }

    protected boolean isCacheEnabled() {
        return true;
    }

    /**
     * 实际子元素数量
     */
    public int getSlotCount() {
        // Null after reset, which is reported as zero.
        return children == null ? 0 : children.size();
    }

    /**
     * 直接返回实际子元素
     */
    public Component getSlot(int index) {
        // An index at or past the end returns null rather than throwing.
        return (children != null && index < children.size()) ? children.get(index) : null;
    }

    protected int getCacheSize() {
        return 10;
    }

    private int getSlotIdCount() {
        if (slotIds == null) {
            throw new NullPointerException(getClass().getSimpleName() + ": slotIdArray is null");
        }
        return slotIds.length;
    }


    @Override
    public void reset() {
        super.reset();
        Iterator<Component> it = children.iterator();
        while (it.hasNext()) {
            it.next().reset();
        }
        children.clear();
        // Children, slot ids and cache are all dropped, so after reset getSlotIdCount throws and
        // getSlotCount returns 0.
        children = null;
        slotIds = null;
        slotOffset = 0;
        cache.clear();
        cache = null;
    }

    @Override
    public Component newInstance2() {
        try {
            // Requires a reachable no-argument constructor; on failure the error is printed and
            // null is returned. Children are copied by kind through their own newInstance2,
            // without data, up to the smaller of the slot count and the child count.
            ContainerComponent newInstance = (ContainerComponent) getClass().newInstance();
            int count = Math.min(getSlotIdCount(), getSlotCount());
            for (int i = 0; i < count; i++) {
                newInstance.addChild(getSlot(i).newInstance2());
            }
            return newInstance;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

}
