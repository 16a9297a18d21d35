/*
 * Non-numeric pinpad.productState values make parseInt throw NumberFormatException.
 */
package com.landicorp.security.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the terminal's security library (_framework_security_ext): a Robolectric shadow of
 * Utils' native method. The product state is the system property pinpad.productState, PS_NORMAL
 * when unset.
 */
@Implements(Utils.class)
public class ShadowSecurityUtils {
	@Implementation
	protected static int getProductState_native() {
		return Integer.parseInt(System.getProperty("pinpad.productState", String.valueOf(Utils.PS_NORMAL)));
	}
}
