/*
 * Parcelable creator for TadLocItem; the untyped interface methods delegate to typed helpers that
 * build an item from a Parcel or allocate an array.
 */
package com.tencent.tads.data;

import android.os.Parcel;
import android.os.Parcelable;

final class LocItemCreator
  implements Parcelable.Creator
{
  @Override
  public Object createFromParcel(Parcel source)
  {
    return createLocItem(source);
  }

  @Override
  public Object[] newArray(int size)
  {
    return newLocItemArray(size);
  }

  public TadLocItem createLocItem(Parcel source)
  {
    return new TadLocItem(source);
  }

  public TadLocItem[] newLocItemArray(int size)
  {
    return new TadLocItem[size];
  }
}
