package com.qq.reader.readengine.kernel;

/**
 * Holds settings, which stay null until a subclass assigns the protected field.
 */
public abstract class SettingsHolder
{
    protected PageLine settings;

    public PageLine getSettings()
    {
        return this.settings;
    }
}
