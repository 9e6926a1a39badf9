package com.tencent.tads.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for TadCacheSplash; the untyped interface methods delegate to typed helpers
 * that build an item from a Parcel or allocate an array.
 */
final class SplashCacheCreator
  implements Parcelable.Creator
{
  @Override
  public Object createFromParcel(Parcel source)
  {
    return createSplash(source);
  }

  @Override
  public Object[] newArray(int size)
  {
    return newSplashArray(size);
  }

  public TadCacheSplash createSplash(Parcel source)
  {
    return new TadCacheSplash(source);
  }

  public TadCacheSplash[] newSplashArray(int size)
  {
    return new TadCacheSplash[size];
  }
}
