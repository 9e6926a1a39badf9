/*
 * Shared base for reading states: it holds a loaded and a paused flag, both false until set, and
 * leaves checkState to subclasses.
 */
package com.qq.reader.readengine.kernel;

public abstract class ReadState {
    protected boolean loaded;
    private boolean paused;

    public abstract boolean checkState();

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
