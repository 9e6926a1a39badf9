/*
 * Parcelable creator that rebuilds TadOrder objects; the typed helpers declare TadPojo but
 * construct a TadOrder and allocate a TadOrder array.
 */
package com.tencent.tads.data;

import android.os.Parcel;
import android.os.Parcelable;

final class OrderCreator
  implements Parcelable.Creator
{
  @Override
  public Object createFromParcel(Parcel source)
  {
    return createOrder(source);
  }

  @Override
  public Object[] newArray(int size)
  {
    return newOrderArray(size);
  }

  public TadPojo createOrder(Parcel source)
  {
    return new TadOrder(source);
  }

  public TadPojo[] newOrderArray(int size)
  {
    return new TadOrder[size];
  }
}
