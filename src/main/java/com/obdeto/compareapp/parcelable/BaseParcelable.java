/*
 * Empty abstract base for Parcelable classes; it adds no fields or methods.
 */
package com.obdeto.compareapp.parcelable;

import android.os.Parcelable;

public abstract class BaseParcelable implements Parcelable {

}
