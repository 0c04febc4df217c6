/*
 * Stand-in for the GATA analytics SDK's constants (not served by any registry): the regions
 * initGATA accepts.
 */
package com.gata.android.gatasdkbase;

public class GATAConstant {

	public enum GATACountry {
		GATA_EUROPE
	}
}
