/*
 * Holds a mutable width and height that can be built from either Android camera size type or
 * another Size. Sizes are ordered by area. Helpers test emptiness and containment, and rotate and
 * scale the size in place.
 */
package com.renvebex.sdk.utils;

import android.annotation.TargetApi;
import android.hardware.Camera;

import java.util.Comparator;

public class Size implements Comparable<Size> {

	public int width,height;
	
	public Size() {
		width = 0;
		height = 0;
	}
	public Size(Camera.Size s){
		this.width = s.width;
		this.height = s.height;
	}
	@TargetApi(21)
	public Size(android.util.Size s) {
		this.width = s.getWidth();
		this.height = s.getHeight();
	}
	public Size(int w, int h) {
		this.width = w;
		this.height = h;
	}
	public Size(Size src) { 
		this.width = src.width;
		this.height = src.height;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof Size) {
			Size s = (Size)o;
			return (width == s.width && height==s.height);
		}
		return false;
	}

	@Override
	public String toString() {
		return String.valueOf(width) + " x " + String.valueOf(height); 
	}
	
	/**
	 * Orders by area alone, so two different shapes with equal area compare as 0 even though
	 * equals is false. For example, 640 x 480 (area 307200) against 1280 x 720 (area 921600) gives
	 * -1.
	 */
	@Override
	public int compareTo(Size aSize) {
		return Long.signum(getArea() - aSize.getArea());
	}
	
	public long getArea() {
		return width*height;
	}
	/**
	 * True if either side is 0, while isZero needs both to be 0.
	 */
	public boolean isEmpty() { 
		return (width == 0 || height  == 0);
	}
	public boolean isZero() { 
		return (width == 0 && height == 0);
	}
	
	/**
	 * Compares each side separately without rotating, so 480 x 640 is not inscribed in 640 x 480.
	 */
	public boolean isInscribedIn(Size size) { 
		return (width <= size.width && height <= size.height);
	}
	
	public void rotate() {
		int tmp = width;
		width = height;
		height = tmp;
	}
	
	/**
	 * Rounds each side to the nearest int, so 641 x 481 scaled by 0.5 becomes 321 x 241.
	 */
	public void scale(float s) {
		width = Math.round(width*s);
		height = Math.round(height*s);
	}

	public static Comparator<Size> areaComparator = new Comparator<Size> () {
		@Override
		public int compare(Size lhs, Size rhs) {
			return lhs.compareTo(rhs);
		}
	};
	
}
