/*
 * Holds page layers in insertion order and relays menu and popup flags, draw calls and handler
 * messages to each layer in that order. The handler built here calls back into this manager, so
 * every message it receives reaches every layer.
 */
package com.qq.reader.module.readpage.readerui.layer.overlay;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;

import com.qq.reader.readengine.kernel.PageLine;
import com.qq.reader.readengine.model.IBook;
import com.tencent.util.WeakReferenceHandler;

import java.util.ArrayList;
import java.util.List;

public class LayerManager implements Handler.Callback {
    private Handler handler = new WeakReferenceHandler(this);
    /**
     * Returned as is by getLayers, so callers share and can change this list.
     */
    protected List<PageLayer> layers = new ArrayList<PageLayer>();

    public Handler getHandler() {
        return handler;
    }

    public void addLayer(PageLayer layer) {
        layers.add(layer);
    }

    public List<PageLayer> getLayers() {
        return layers;
    }

    /**
     * The boxed flag is unboxed once per layer, so a null argument throws NullPointerException
     * unless the list is empty.
     */
    public void setAllMenuShown(Boolean menuShown) {
        for (PageLayer layer : layers) {
            layer.setMenuShown(menuShown);
        }
    }

    public void setAllPopupShown(boolean popupShown) {
        for (PageLayer layer : layers) {
            layer.setPopupShown(popupShown);
        }
    }

    public void draw(Canvas canvas, PageLine line, IBook bookAccessor) {
        for (PageLayer layer : layers) {
            layer.draw(canvas, line, bookAccessor);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        for (PageLayer layer : layers) {
            layer.handleLayerMessage(msg);
        }
        // What each layer returns is ignored, and false is returned whatever the layers do.
        return false;
    }
}
