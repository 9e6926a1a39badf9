package com.qq.reader.common.utils;

import com.qq.reader.framework.mark.Mark;

import java.io.File;

public class MarkUtils {

    /**
     * A local book (type 2) whose file is gone.
     */
    public static boolean isAbnormalBook(Mark mark) {
        return mark.getType() == 2 && !new File(mark.getBookPath()).exists();
    }
}
