package com.qq.reader.plugin.tts.model;

/**
 * What a read-aloud state was entered with, kept on the state.
 */
public class StateData {
}
