/*
 * Plain holder pairing one ImageView with one TextView, with no behavior.
 */
package com.cysanex.getajob.display;

import android.widget.ImageView;
import android.widget.TextView;

class DropDownHolder {
  public ImageView imageView;
  public TextView textView;
}
