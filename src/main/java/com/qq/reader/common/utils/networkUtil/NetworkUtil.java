package com.qq.reader.common.utils.networkUtil;

public class NetworkUtil {
}
