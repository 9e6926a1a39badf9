package com.qq.reader.common.widget;

public class ImageUtil {
}
