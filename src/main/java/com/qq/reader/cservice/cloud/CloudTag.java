/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.qq.reader.cservice.cloud;

public abstract interface CloudTag {}
