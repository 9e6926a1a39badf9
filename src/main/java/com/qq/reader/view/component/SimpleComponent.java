/*
 * Leaf component with no child slots whose id is just its type hash, so any two instances of one
 * class have equal ids. updateWith rebinds when the kinds match and otherwise asks the parent to
 * swap it out.
 */
package com.qq.reader.view.component;

public abstract class SimpleComponent extends BaseComponent {

    @Override
    public int computeId() {
        return getStableHash();
    }

    @Override
    public void updateWith(Component newChild) {
        if (newChild == null) {
            throw new NullPointerException("newComponent is null");
        }
        if (isSameType(newChild)) {
            bind(newChild);
        } else {
            // Requires a parent: getParent must not be null when the kinds differ.
            getParent().swapChild(this, newChild);
        }
    }

    @Override
    public int getSlotCount() {
        return 0;
    }

    @Override
    public Component getSlot(int index) {
        return null;
    }

    @Override
    public Component newInstance2() {
        try {
            return (Component) getClass().newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
