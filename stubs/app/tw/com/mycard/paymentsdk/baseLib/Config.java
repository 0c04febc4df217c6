/*
 * Stand-in for the constants of MyCard's Android pay SDK: the request code the pay screen is
 * started with and the name of the result extra (a JSON string).
 */
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
	public static final int Payment_RequestCode = 9999;
	public static final String PaySDK_Result = "PaySDK_Result";
}
