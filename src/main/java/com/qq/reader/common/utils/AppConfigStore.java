package com.qq.reader.common.utils;

public class AppConfigStore {
}
