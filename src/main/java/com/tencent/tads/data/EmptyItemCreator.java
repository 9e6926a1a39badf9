/*
 * Parcelable creator for TadEmptyItem; the untyped interface methods delegate to typed helpers
 * that build an item from a Parcel or allocate an array.
 */
package com.tencent.tads.data;

import android.os.Parcel;
import android.os.Parcelable;

final class EmptyItemCreator
  implements Parcelable.Creator
{
  @Override
  public Object createFromParcel(Parcel source)
  {
    return createEmptyItem(source);
  }

  @Override
  public Object[] newArray(int size)
  {
    return newEmptyItemArray(size);
  }

  public TadEmptyItem createEmptyItem(Parcel source)
  {
    return new TadEmptyItem(source);
  }

  public TadEmptyItem[] newEmptyItemArray(int size)
  {
    return new TadEmptyItem[size];
  }
}
