/*
 * Bundles one TextView and two ImageView references in package-visible fields, with no behaviour
 * of its own.
 */
package com.weldeza.login_new;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderLoginList {
    TextView textView;
    ImageView imageView;
    ImageView imageType;
}
