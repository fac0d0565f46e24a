/*
 * Converts an Android camera size list or array into a list of Size objects.
 */
package com.renvebex.sdk.utils;

import android.annotation.TargetApi;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class SizeArrayList extends ArrayList<Size> {
	public SizeArrayList(){
		
	}
	public SizeArrayList(List<Camera.Size> list) {
		// A null source leaves the list empty rather than throwing.
		if (list != null) {
			for (Camera.Size cs : list) {
				add(new Size(cs));
			}
		}
	}
	@TargetApi(21)
	public SizeArrayList(android.util.Size[] list) {
		if (list != null) {
			for (android.util.Size cs : list) {
				add(new Size(cs));
			}
		}
	}
}
