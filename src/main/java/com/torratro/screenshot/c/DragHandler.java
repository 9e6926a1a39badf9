package com.torratro.screenshot.c;

/**
 * Moves a doodle element while the user drags it.
 */
public interface DragHandler {
}
