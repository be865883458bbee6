/*
 * Contract for retrieving the object held at a given integer position.
 */
package com.tallevex.meditation.music.customView;

public interface ObjectAtPositionInterface {
    Object getObjectAtPosition(int position);
}
