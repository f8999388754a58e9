/*
 * Stand-in for the mediation host's JProtect marker annotation (the host is not served).
 */
package com.bytedance;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface JProtect {
}
