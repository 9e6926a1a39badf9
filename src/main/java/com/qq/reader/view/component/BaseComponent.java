/*
 * Base for view components that inflate a layout into a ViewGroup, copy their data from another
 * component of the same kind, and cache an id and a type hash. attachTo is the entry point: a
 * top-level component updates whatever component is already stored in the container's tag, or
 * makes a fresh copy, inflates it, binds it and stores it in the tag. A child always gets a fresh
 * copy. In every case the instance passed in only carries data, and the returned instance owns the
 * views. reset clears per-use state so the object can be held in a cache and reused.
 */
package com.qq.reader.view.component;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qq.reader.R;
import com.qq.reader.statistics.StatProxy;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseComponent implements Component {

    protected boolean inflated;
    private int cachedId = 0;
    private int cachedHash = 0;
    /**
     * Key under which attachTo stores the live top-level component on its container.
     */
    static final int viewTagKey = "BaseComponentImpl".hashCode();

    private ArrayList<View> childViews;

    protected ViewGroup container;
    protected ContainerComponent parent;
    private ClickListener clickListener;


    public int getId() {
        // Zero means not yet computed, since reset puts it back to 0; any nonpositive id,
        // including a real negative one, is simply recomputed on each call.
        if (cachedId <= 0) {
            cachedId = computeId();
        }
        return cachedId;
    }

    public ContainerComponent getParent() {
        return parent;
    }

    public void setParent(ContainerComponent parent) {
        this.parent = parent;
    }


    /**
     * 稳定不变的HashCode计算应该是类唯一不变的
     * 规则是：首选规范类名，为空时使用类名
     */
    public int getStableHash() {
        // A class-name hash can be negative or zero; such a value is recomputed on each call but
        // always comes out the same.
        if (cachedHash <= 0) {
            String canonicalName = getClass().getCanonicalName();
            cachedHash = (TextUtils.isEmpty(canonicalName) ? getClass().getName() : canonicalName).hashCode();
        }
        return cachedHash;
    }

    public Component attachTo(ViewGroup container) {
        // Without a parent this is a root, and the container's tag shows whether a live component
        // is already showing there.
        if (getParent() == null) {
            Component oldInstance = (Component) container.getTag(viewTagKey);
            if (oldInstance != null) {
                // The existing views are kept and refreshed from this component's data, and the
                // caller gets the old instance back rather than this one.
                oldInstance.updateWith(this);
                return oldInstance;
            } else {
                // This instance stays a data carrier; the fresh copy inflates and owns the views,
                // then binds from it.
                Component c = newInstance2();
                if (c != null) {
                    c.inflateInto(container);
                    c.bind(this);
                    container.setTag(viewTagKey, c);
                    return c;
                }
            }
        } else {
            Component newChild = newInstance2();
            if (newChild != null) {
                newChild.inflateInto(container);
                newChild.bind(this);
                return newChild;
            }
        }
        // Reached only when newInstance2 fails, or when a top-level component with no tagged
        // instance gets null from it.
        return null;
    }

    public void inflateInto(ViewGroup container) {
        // Earlier content is dropped; inflating with attach set to true returns the root passed
        // in, so container ends up as that same ViewGroup.
        container.removeAllViews();
        this.container = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(getLayoutId(), container, true);
        // The inflated children are remembered so attachViews can later move these same views into
        // another container without inflating again.
        childViews = new ArrayList<>(this.container.getChildCount());
        for (int i = 0; i < this.container.getChildCount(); i++) {
            childViews.add(this.container.getChildAt(i));
        }
        // bindViews runs before inflated is set, so view lookups see the freshly inflated
        // children.
        bindViews();
        inflated = true;
    }

    public void bind(Component component) {
        bindData(component);
    }

    public void bindData(Component component) {
        if (getContainer() != null) {
            // The listener is copied only when the data component has one; otherwise the current
            // listener and click handler are left as they are.
            if (component.getClickListener() != null) {
                setClickListener(component.getClickListener());
                getContainer().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the view-owning component, not the data carrier, and then
                        // records the click for statistics.
                        clickListener.onClick(BaseComponent.this);
                        StatProxy.onClick(v);
                    }
                });
            }
        }
    }

    public void attachViews(ViewGroup container) {
        // Only when inflateInto has remembered children are they re-added and the new container
        // adopted; otherwise nothing changes.
        if (childViews != null && childViews.size() != 0) {
            Iterator<View> it = childViews.iterator();
            while (it.hasNext()) {
                container.addView(it.next());
            }
            this.container = container;
        }
    }

    public void release() {
        if (container != null) {
            container.removeAllViews();
            container.setTag(R.string.view_holder_key, null);
            container = null;
        }
    }

    /**
     * 确保稳定的类型比较
     */
    public boolean isSameType(Component newChild2) {
        return getStableHash() == newChild2.getStableHash();
    }

    /**
     * 范围内变动通知自身再次计算ID
     * 由直接父元素操作缓存池
     * 组件自身不处理
     */
    public void invalidate() {
        // A root recomputes its own id, while a child defers to its parent, so the call climbs to
        // the root and only the root's cached id is refreshed.
        if (getParent() == null) {
            cachedId = computeId();
        } else {
            getParent().invalidate();
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ClickListener getClickListener() {

        return clickListener;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public boolean isInflated() {
        return inflated;
    }

    /**
     * childViews and cachedHash are kept; the hash depends only on the class, so it stays valid.
     */
    public void reset() {
        container = null;
        parent = null;
        cachedId = 0;
        inflated = false;
        clickListener = null;
    }
}
