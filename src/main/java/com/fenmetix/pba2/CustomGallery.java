/*
 * Holds one image path and whether it is selected, unselected by default.
 */
package com.fenmetix.pba2;

public class CustomGallery {
	public String sdcardPath;
	public boolean isSelected = false;
}
