/*
 * Holds the camera login as public static fields that any code can read or change.
 */
package object.p2pipcam.system;

/**
 * The camera login that the CGI messages carry.
 */
public class SystemValue {
	public static String logUser = "admin";
	public static String logPwd = "";
}
