/*
 * Gives the view that ShareUtils draws into a PNG.
 */
package nl.talnotec.privateapp.core;

import android.view.View;

public interface SharableViewHolder {
    View getSharableView();
}
