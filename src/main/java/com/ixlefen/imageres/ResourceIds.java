/*
 * Holds one hard-coded int id constant, grouped under ImageIds.
 */
package com.ixlefen.imageres;

public final class ResourceIds {
    public static final class ImageIds {
        /**
         * img border
         */
        public static final int img_border = 2130839107;
    }
}
