package com.qq.reader.common.utils;

public class Utility {
}
