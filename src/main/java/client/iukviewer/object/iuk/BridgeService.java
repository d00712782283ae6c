/*
 * Routes replies from the camera's native library to a single registered screen. The library calls
 * the static entry points, and each one reads the one shared listener field and forwards the
 * values if a listener is set. Registering a new listener replaces the old one, so only the last
 * screen to register hears anything.
 */
package client.iukviewer.object.iuk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bridge between the camera's native library and the screens: the library hands its replies to
 * the static entry points below, which pass them on to the screen that registered itself.
 */
public class BridgeService extends Service {

	/**
	 * Shared by all entry points, and static, so it holds its screen until something sets it
	 * again.
	 */
	private static PlaySettingInterface playSettingInterface;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * A null interface stops the replies from reaching any screen.
	 */
	public static void setPlaySettingInterface(PlaySettingInterface settingInterface) {
		playSettingInterface = settingInterface;
	}

	/**
	 * The camera's video parameters, the reply to system parameters type 2.
	 */
	public static void CallBack_CameraParams(String did, int resolution, int brightness,
			int contrast, int hue, int saturation, int flip, int fram, int ircut, int enc_bitrate) {
		// Read into a local once, so a listener cleared between the null check and the call cannot
		// cause a NullPointerException.
		PlaySettingInterface settingInterface = playSettingInterface;
		if (settingInterface != null) {
			settingInterface.callBackCameraParamNotify(did, resolution, brightness, contrast, hue,
					saturation, flip, fram, ircut, enc_bitrate);
		}
	}

	/**
	 * The camera's light state, the reply to system parameters type 65.
	 */
	public static void CallBack_Net(String did, int net_enable) {
		PlaySettingInterface settingInterface = playSettingInterface;
		if (settingInterface != null) {
			// Only the value goes on; which camera sent it is not passed along.
			settingInterface.callBackNet(net_enable);
		}
	}

	/**
	 * A reply to a CGI message sent through TransferMessage.
	 */
	public static void CallBack_CrossChannal(String did, String log) {
		PlaySettingInterface settingInterface = playSettingInterface;
		if (settingInterface != null) {
			settingInterface.callbackCrossChannal(log);
		}
	}

	public interface PlaySettingInterface {
		void callBackCameraParamNotify(String did, int resolution, int brightness, int contrast,
				int hue, int saturation, int flip, int fram, int ircut, int enc_bitrate);

		void callBackNet(int net_enable);

		void callbackCrossChannal(String log);
	}
}
