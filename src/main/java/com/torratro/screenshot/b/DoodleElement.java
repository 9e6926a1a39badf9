/*
 * Supplies the shared state and event plumbing for elements drawn on a doodle view. Subclasses
 * keep selection, timestamp, matrices and bounds in protected fields and call the final notify
 * methods, which forward each event to every registered listener in list order. The touch, drag
 * and reset hooks do nothing by default, so subclasses override only what they support.
 */
package com.torratro.screenshot.b;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.torratro.screenshot.c.DragHandler;
import com.torratro.screenshot.ui.TorraTroDoodleView;

import java.util.List;

/**
 * Base for items on a TorraTroDoodleView. It holds selection state, a timestamp and transform
 * matrices, and fans change events out to listeners.
 */
public abstract class DoodleElement implements Touchable {
    ///////////////////////////////////////////////////////////////////////////
    // fields
    ///////////////////////////////////////////////////////////////////////////

    protected TorraTroDoodleView view;
	
	/**
	 * Changed through setSelected so that listeners hear only real transitions.
	 */
	protected boolean selected;

	protected long timestamp;

    /**
     * The matrices and bounds are left null here, so subclasses must create them before use.
     */
    protected Matrix transformMatrix;
	
	protected Matrix savedMatrix;
	
	protected Matrix inverseMatrix;
	
	protected RectF bounds;

	/**
	 * May be null or empty; every notify method checks both before iterating.
	 */
	protected List<Listener> listeners;

    ///////////////////////////////////////////////////////////////////////////
    // methods
    ///////////////////////////////////////////////////////////////////////////

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean value) {
        // An equal value returns early without notifying, so repeated calls with the same value
        // fire no event; on a change, the new state is passed as the update argument.
        if (this.selected != value) {
            this.selected = value;

            this.notifySelectionChanged(this, this.selected);
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public DragHandler getDragHandler() {
        // Returns null by default when the element has no drag handling; overriding subclasses
        // supply a handler.
        return null;
    }

    public boolean handleTouchEvent(MotionEvent ev) {
        // Returning false reports the event as not consumed by this element.
        return false;
    }

    public void reset() {

    }

    ///////////////////////////////////////////////////////////////////////////
    // internal interfaces
    ///////////////////////////////////////////////////////////////////////////

    public interface Listener {
		/**
		 * Each callback receives the element the event concerns and a boolean whose meaning is set
		 * by the caller; setSelected passes the new selection state.
		 */
		void onShown(DoodleElement item, boolean update);
		
		void onHidden(DoodleElement item, boolean update);
		
		void onMoved(DoodleElement item, boolean update);

		void onSelectionChanged(DoodleElement item, boolean update);
		
		void onResized(DoodleElement item, boolean update);
		
		void onRotated(DoodleElement item, boolean update);
		
		void onDeleted(DoodleElement item, boolean update);
	}
	
	///////////////////////////////////////////////////////////////////////////
	// listeners
	///////////////////////////////////////////////////////////////////////////
	
	protected final void notifyShown(DoodleElement item, boolean update) {
		// The item is forwarded as given rather than this, so an element can report events on
		// behalf of another; every notify method below uses the same null-and-empty guard.
		if (this.listeners != null && this.listeners.size() > 0) {
			for (Listener listener : this.listeners) {
				listener.onShown(item, update);
			}
		}
	}
	
	protected final void notifyHidden(DoodleElement item, boolean update) {
		if (this.listeners != null && this.listeners.size() > 0) {
			for (Listener listener : this.listeners) {
				listener.onHidden(item, update);
			}
		}
	}
	
	protected final void notifyMoved(DoodleElement item, boolean update) {
		if (this.listeners != null && this.listeners.size() > 0) {
			for (Listener listener : this.listeners) {
				listener.onMoved(item, update);
			}
		}
	}
	
	protected final void notifySelectionChanged(DoodleElement item, boolean update) {
		if (this.listeners != null && this.listeners.size() > 0) {
			for (Listener listener : this.listeners) {
				listener.onSelectionChanged(item, update);
			}
		}
	}	
	protected final void notifyResized(DoodleElement item, boolean update) {
		if (this.listeners != null && this.listeners.size() > 0) {
			for (Listener listener : this.listeners) {
				listener.onResized(item, update);
			}
		}
	}

	protected final void notifyRotated(DoodleElement item, boolean update) {
		if (this.listeners != null && this.listeners.size() > 0) {
			for (Listener listener : this.listeners) {
				listener.onRotated(item, update);
			}
		}
	}
	
	protected final void notifyDeleted(DoodleElement item, boolean update) {
		if (this.listeners != null && this.listeners.size() > 0) {
			for (Listener listener : this.listeners) {
				listener.onDeleted(item, update);
			}
		}
	}
}
