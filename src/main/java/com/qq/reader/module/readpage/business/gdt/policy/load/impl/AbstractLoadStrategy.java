/*
 * Gives each strategy subclass one LoadState that shouldLoad updates and returns, so callers keep
 * seeing the same instance.
 */
package com.qq.reader.module.readpage.business.gdt.policy.load.impl;

import com.qq.reader.module.readpage.business.gdt.policy.load.LoadState;
import com.qq.reader.module.readpage.business.gdt.policy.load.LoadStrategy;

public abstract class AbstractLoadStrategy implements LoadStrategy {

    LoadState state = new LoadState();
}
