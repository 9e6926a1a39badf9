/*
 * Orders Runnables so that PriorityExecutor.PriorityTask instances with higher priority come
 * first; compare casts both arguments to Runnable and hands them to comparePriority.
 */
package com.tencent.adcore.utility;

import java.util.Comparator;

final class PriorityComparator implements Comparator<Object> {
    public int compare(Object paramObject1, Object paramObject2) {
        return comparePriority((Runnable) paramObject1, (Runnable) paramObject2);
    }

    public int comparePriority(Runnable paramRunnable1, Runnable paramRunnable2) {
        //优先级大的排前面
        if ((paramRunnable1 instanceof PriorityExecutor.PriorityTask)) {
            if ((paramRunnable2 instanceof PriorityExecutor.PriorityTask))
                return ((PriorityExecutor.PriorityTask) paramRunnable2).getPriority() - ((PriorityExecutor.PriorityTask) paramRunnable1).getPriority();
            // A Runnable that is not a PriorityTask counts as priority 0, so the result is always
            // p2 minus p1. For example, a task of priority 5 against a plain Runnable gives -5,
            // which puts the task first.
            return 0 - ((PriorityExecutor.PriorityTask) paramRunnable1).getPriority();
        }
        if ((paramRunnable2 instanceof PriorityExecutor.PriorityTask))
            return ((PriorityExecutor.PriorityTask) paramRunnable2).getPriority() + 0;
        return 0;
    }
}
