/*
 * Parcelable value holding a version, an integer code and a Bundle, written in the safe-parcel
 * format, where each field is tagged with a numeric id.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class a_2
  extends com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
{
  public static final Parcelable.Creator<a_2> CREATOR = new d();
  private final int a;
  private int b;
  private Bundle c;
  
  a_2(int version, int code, Bundle bundle)
  {
    this.a = version;
    this.b = code;
    this.c = bundle;
  }
  
  public int d()
  {
    return this.b;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // The header opened here must be closed by finishObjectHeader after all fields so the object's
    // length is recorded; field ids 1 to 3 must stay stable for whatever reads the parcel.
    int header = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(parcel);
    com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(parcel, 1, this.a);
    com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeInt(parcel, 2, d());
    com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeBundle(parcel, 3, this.c, false);
    com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(parcel, header);
  }
}
