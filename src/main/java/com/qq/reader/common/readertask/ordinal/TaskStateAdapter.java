/*
 * Lets subclasses implement only onStateChanged by giving onStart an empty body.
 */
package com.qq.reader.common.readertask.ordinal;

public abstract class TaskStateAdapter implements TaskStateListener
{

    @Override
    public void onStart()
    {
    }
}
