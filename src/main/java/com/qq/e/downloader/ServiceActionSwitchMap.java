/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.qq.e.downloader;

class ServiceActionSwitchMap {
}
