package com.valnevo.Lib;

/**
 * The host activity that runs a plugin activity (see DLProxyActivity).
 */
public interface IDLProxyActivity {
}
