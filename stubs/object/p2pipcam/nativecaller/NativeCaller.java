/*
 * STAND-IN, not the camera maker's library: the camera and its native P2P library are a device
 * that can't be had here. This class plays both for the app's screens. It keeps each camera's
 * settings by its did, answers through BridgeService's entry points as the native library does,
 * and converts YUV420 frames to RGB565 for the players. Only the members the app calls are here.
 */
package object.p2pipcam.nativecaller;

import java.util.HashMap;
import java.util.Map;

import client.iukviewer.object.iuk.BridgeService;

public class NativeCaller {

	/** One camera's settings, starting from the factory values. */
	private static class Camera {
		int resolution = 0;
		int brightness = 128;
		int contrast = 128;
		int hue = 128;
		int saturation = 128;
		int flip = 0;
		int frame = 25;
		int ircut = 0;
		int bitrate = 1024;
		int light = 0;
		int language = 2;

		void resetVideo() {
			Camera factory = new Camera();
			resolution = factory.resolution;
			brightness = factory.brightness;
			contrast = factory.contrast;
			hue = factory.hue;
			saturation = factory.saturation;
			flip = factory.flip;
			frame = factory.frame;
			ircut = factory.ircut;
			bitrate = factory.bitrate;
		}
	}

	private static final Map<String, Camera> cameras = new HashMap<String, Camera>();

	private static synchronized Camera camera(String did) {
		Camera camera = cameras.get(did);
		if (camera == null) {
			camera = new Camera();
			cameras.put(did, camera);
		}
		return camera;
	}

	/** Type 2 answers with the video parameters, 65 with the light state. */
	public static void PPPPGetSystemParams(String did, int type) {
		Camera c = camera(did);
		if (type == 2) {
			BridgeService.CallBack_CameraParams(did, c.resolution, c.brightness, c.contrast, c.hue,
					c.saturation, c.flip, c.frame, c.ircut, c.bitrate);
		} else if (type == 65) {
			BridgeService.CallBack_Net(did, c.light);
		}
	}

	/** 0 resolution, 1 brightness, 2 contrast, 5 flip, 6 frame rate, 7 factory video settings, 13 bitrate. */
	public static void PPPPCameraControl(String did, int command, int value) {
		Camera c = camera(did);
		switch (command) {
			case 0: c.resolution = value; break;
			case 1: c.brightness = value; break;
			case 2: c.contrast = value; break;
			case 5: c.flip = value; break;
			case 6: c.frame = value; break;
			case 7: c.resetVideo(); break;
			case 13: c.bitrate = value; break;
		}
	}

	/** Turns the light on (1) or off (0). */
	public static void Setmisc(String did, int light) {
		camera(did).light = light;
	}

	/**
	 * Answers the language CGI messages with the camera's language as JSON. The CGI's name ends at
	 * '?', where its parameters begin; any other name gets no answer.
	 */
	public static void TransferMessage(String did, String cgi, int type) {
		Camera c = camera(did);
		String name = cgi.indexOf('?') < 0 ? cgi : cgi.substring(0, cgi.indexOf('?'));
		if (name.equals("door_bell_set_language.cgi")) {
			int start = cgi.indexOf("language=") + "language=".length();
			int end = cgi.indexOf('&', start);
			c.language = Integer.parseInt(cgi.substring(start, end < 0 ? cgi.length() : end));
		} else if (!name.equals("door_bell_get_language.cgi")) {
			return;
		}
		BridgeService.CallBack_CrossChannal(did, "{\"language\":" + c.language + "}");
	}

	/**
	 * Planar YUV420 (Y, then the U and V quarter planes) to RGB565, 2 bytes a pixel, low byte
	 * first, with BT.601 arithmetic.
	 */
	public static void YUV4202RGB565(byte[] yuv, byte[] rgb, int width, int height) {
		int frameSize = width * height;
		int chromaWidth = width / 2;
		int vStart = frameSize + chromaWidth * (height / 2);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int chroma = (y / 2) * chromaWidth + x / 2;
				int c = (yuv[y * width + x] & 0xff) - 16;
				int d = (yuv[frameSize + chroma] & 0xff) - 128;
				int e = (yuv[vStart + chroma] & 0xff) - 128;
				int r = clamp((298 * c + 409 * e + 128) >> 8);
				int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
				int b = clamp((298 * c + 516 * d + 128) >> 8);
				int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
				int i = (y * width + x) * 2;
				rgb[i] = (byte) pixel;
				rgb[i + 1] = (byte) (pixel >> 8);
			}
		}
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : (value > 255 ? 255 : value);
	}
}
