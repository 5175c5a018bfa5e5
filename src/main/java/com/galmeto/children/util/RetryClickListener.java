/*
 * Marker type for dialog click callbacks, which Util.showRetryDialog attaches to its retry button.
 */
package com.galmeto.children.util;

import android.content.DialogInterface;

public interface RetryClickListener extends DialogInterface.OnClickListener {

}
