package nl.talnotec.privateapp.core;

/**
 * A screen part that ShareUtils can share as an image.
 */
public interface SharableView {
    SharableViewHolder getViewHolder();
}
