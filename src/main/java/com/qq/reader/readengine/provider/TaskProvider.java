package com.qq.reader.readengine.provider;

/**
 * The app's hold on the engine's background work. The engine runs its own threads, so nothing is
 * asked of it.
 */
public interface TaskProvider {
}
