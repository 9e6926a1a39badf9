/*
 * Plain holder for two integer bounds, start and end, with no checks.
 */
package com.qq.reader.module.audio.model;

public class ProgressRange {

    public int start;

    public int end;

}
