/*
 * ArrayAdapter subclass that only forwards its constructor arguments, binding an array of any
 * element type to a layout resource.
 */
package com.pelrotia.app.grade5.math.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

public class GenericArrayAdapter<T> extends ArrayAdapter<T> {

  public GenericArrayAdapter(Context context, int resource, T[] objects) {
    super(context, resource, objects);
  }

}
