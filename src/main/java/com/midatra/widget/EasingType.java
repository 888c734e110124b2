/*
 * Lists the easing directions ElasticInterpolator chooses among: easing in, easing out, or both.
 */
package com.midatra.widget;

public class EasingType {
	public enum Type{
		IN, OUT, INOUT
	}
}
