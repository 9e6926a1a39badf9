/*
 * Switch for IO monitoring, registered under the "io" type tag.
 */
package com.tencent.matrix.model;

/**
 * IO监控开关
 */

public class IOMatrixConfig extends MatrixConfig {

    public IOMatrixConfig() {
        super(MatrixConfig.TAG_IO);
    }
}
