/*
 * Holds the icon, text and type icon views of one login list row.
 */
package com.weldeza;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderLoginList {

    ImageView imageView;
    TextView textView;
    ImageView imageType;
}
