/*
 * Stand-in for the GDT ad SDK's ad content (com.qq.e.comm.pi.AdData): what a filled native ad
 * shows. The stand-in fills no ad, so nothing implements it.
 */
package com.qq.e.comm.pi;

public interface AdData {
    String getDesc();
}
