/*
 * Blocking deque whose offer and remove both work at the head, so queued items come out
 * newest-first.
 */
package com.qq.reader.imageloader.core.assist.deque;

import com.tencent.matrix.trace.core.MethodBeat;

import java.util.concurrent.LinkedBlockingDeque;

public class LIFOLinkedBlockingDeque<T>
  extends LinkedBlockingDeque<T>
{
  private static final long serialVersionUID = -4114786347960826192L;
  
  public LIFOLinkedBlockingDeque() {}
  
  @Override
  public boolean offer(T item)
  {
    MethodBeat.i(28295);
    // Inserting at the head rather than the tail means the next remove returns this item.
    boolean offered = super.offerFirst(item);
    MethodBeat.o(28295);
    return offered;
  }
  
  @Override
  public T remove()
  {
    MethodBeat.i(28296);
    T item = super.removeFirst();
    MethodBeat.o(28296);
    return item;
  }
}
