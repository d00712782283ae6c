/*
 * Plays a file of YUV420 image frames in a fullscreen activity, with a play/pause button and a
 * seek bar that shows byte position. onCreate builds the views and starts a Showthread, which
 * reads frames one by one, converts each to an RGB_565 Bitmap through NativeCaller and posts it to
 * mHandler; byte offsets go to seekHandler. The UI thread and the player thread share the volatile
 * isRun flag and the thread's play flag. onStop clears isRun; onRestart waits for the old thread
 * to end, then starts a new one from the file's beginning.
 */
package client.iukviewer.object.iuk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.rennelio.util.ILogger;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

import object.p2pipcam.nativecaller.NativeCaller;

public class QopPlayActivity extends Activity {
	
	private final String TAG = "main";

	private TextView tv_play_index;
	private TextView tv_play_all_time;
	private SeekBar seekBar;
	private ImageView play;
	private ImageView nav_back;
	private ImageView imageview;
	
	private boolean isPlaying = false;
	/**
	 * Written by the UI thread and read by the player loop, hence volatile; the Showthread
	 * constructor sets it and a bad or unknown frame clears it.
	 */
	private volatile boolean isRun;
	/** Set when onStop ends a running player thread, so onRestart starts a new one. */
	private boolean stoppedPlaying;
	Showthread showTread;
	/**
	 * Runs on the thread that created the activity, so only that thread touches the ImageView;
	 * msg.obj must be a Bitmap.
	 */
	Handler mHandler = new Handler() {  
        public void handleMessage(Message msg) {   
            if(imageview != null){
            	imageview.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };
    
    /**
     * what 0 sets the maximum and total label to the file length in bytes; any other what sets the
     * progress and index label to the current byte offset, e.g. max 10000 and progress 4616.
     */
    Handler seekHandler = new Handler() {  
        public void handleMessage(Message msg) {   
            if(seekBar != null){
            	if(msg.what == 0){
		            seekBar.setMax(msg.arg1);
		            tv_play_all_time.setText(msg.arg1+"");
            	}else{
            		seekBar.setProgress(msg.arg1);
            		tv_play_index.setText(msg.arg1+"");
            	}
            }
        }
    };
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qop_play);
		
		nav_back = findViewById(R.id.nav_back);
		nav_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		play = findViewById(R.id.play);
		tv_play_index = findViewById(R.id.tv_play_index);
		tv_play_all_time = findViewById(R.id.tv_play_all_time);
		seekBar = findViewById(R.id.seek_play);
		seekBar.setMax(100);
		
		imageview = findViewById(R.id.imageview);

		// Starts true to match Showthread.play, which also defaults to true.
		isPlaying = true;
		
		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// While showTread is null a click changes nothing, so the button image and the
				// thread's flag stay in step.
				if(isPlaying){
					if(showTread != null){
						showTread.setPlay(false);
						isPlaying = false;
						play.setImageResource(R.drawable.ed_stop);
						seekBar.setEnabled(false);
					}
				}else{
					if(showTread != null){
						showTread.setPlay(true);
						isPlaying = true;
						play.setImageResource(R.drawable.ed_play);
						seekBar.setEnabled(true);
					}
				}
			}
		});
		
		qop_path = getIntent().getStringExtra("qop_path");
		
		try {
			// 读取视频文件
			showTread = new Showthread();
			showTread.start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}		

	public class Showthread extends Thread {
		/**
		 * Runs on the calling thread before start(), so isRun is already true when run() begins.
		 */
		Showthread() {
			isRun = true;
		}
		
		/**
		 * While false the loop reads nothing but still sleeps 80 ms per pass, so the position
		 * holds.
		 */
		public volatile boolean play = true;
		public void setPlay(boolean boo){
			play = boo;
		}
		
		@Override
		public void run() {
			super.run();
			int index =0;
			byte[] markArray = new byte[4];
			byte[] sizeArray = new byte[4];
			byte[] widthArray = new byte[4];
			byte[] heightArray= new byte[4];
			byte[] bitmapArray = null;
			try {
				File file = new File(qop_path);
				if (file.exists()) {
					FileInputStream fin = new FileInputStream(file);
					// Taken as the file length; it feeds the seek bar maximum and the bounds check
					// on each frame.
					int len = fin.available();
					
					Message lenmsg = new Message();
					lenmsg.what = 0;
					lenmsg.arg1 = len;
					seekHandler.sendMessage(lenmsg);
					while (isRun) {
						if(play){
							// Each frame is a 4-byte marker, then size, height and width, all
							// big-endian, then size bytes of image data; index counts the bytes
							// consumed.
							fin.read(markArray);
							index += 4;
							int marker = bytesToInt2(markArray, 0);
							ILogger.d(" play: " + play +  " index:" + index + " marker:" + marker);
							if (16 == marker) {
								// 获得图片的长度
								fin.read(sizeArray);
								index += 4;
								// 获得图片的高
								fin.read(heightArray);
								index += 4;
								int height = bytesToInt2(heightArray, 0);
								// 获得图片的宽
								fin.read(widthArray);
								index += 4;
								int width = bytesToInt2(widthArray, 0);
								// 获得图片的长度
								int unit_size = bytesToInt2(sizeArray, 0);
								long pixelCount = (long) width * height;
								// For 640x480, pixelCount is 307200, so YUV420 needs 460800 bytes
								// and unit_size must be at least that but no more than the bytes
								// left; the last check keeps width * height * 2 within int.
								if (width <= 0 || height <= 0 || unit_size < 0
										|| unit_size > len - index
										|| pixelCount * 3 / 2 > unit_size
										|| pixelCount * 2 > Integer.MAX_VALUE) {
									isRun = false;
									break;
								}
								bitmapArray = new byte[unit_size];
								// 图片数据
								fin.read(bitmapArray);
								// RGB_565 uses 2 bytes per pixel, which is what
								// copyPixelsFromBuffer expects.
								byte[] rgb = new byte[width * height * 2];
								// 将YUV420数据转换为RGB_565
								NativeCaller.YUV4202RGB565(bitmapArray, rgb, width, height);
								ByteBuffer buffer = ByteBuffer.wrap(rgb);
								// 获得位图
								Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
								// 加载图片
								bitmap.copyPixelsFromBuffer(buffer);
								Message msg = mHandler.obtainMessage(0,bitmap);
								msg.sendToTarget();
								index += unit_size;
								
								ILogger.d(" play: " + play +  " index:" + index + " marker:" + marker + " index:" + index + " len:" + len);
								Message msg2 = seekHandler.obtainMessage();
								msg2.what = 1;
								msg2.arg1 = index;
								msg2.sendToTarget();
								
							} else {
								// Any other marker ends playback once the loop condition is next
								// checked, after the sleep.
								isRun = false;
								
							}
						}
						// Paces frames at about 12.5 per second (1000 / 80), not counting decoding
						// time.
						Thread.sleep(80);
					}
					fin.close();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	String qop_path = "";
	@Override
	protected void onStop() {
		super.onStop();
		// Only a thread still running is marked, so one that ended at a bad frame is not
		// restarted.
		if(isRun){
			isRun = false;
			stoppedPlaying = true;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (stoppedPlaying) {
			// The old thread must end before a new one sets isRun again. The new one plays the file
			// from its start, paused if the button shows paused.
			stoppedPlaying = false;
			try {
				showTread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			showTread = new Showthread();
			showTread.setPlay(isPlaying);
			showTread.start();
		}
	}
	
	OnSeekBarChangeListener change = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			int progress = seekBar.getProgress();

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
		}
	};
	
	
	/**
	 * Loads the whole file into memory, keeps its last 4 bytes in size, then walks
	 * marker/size/data frames and decodes each with BitmapFactory. It sets the ImageView directly,
	 * so it must run on the UI thread. A marker other than 16 advances only 4 bytes.
	 */
	public void readVedioFile(String filePath) throws Exception {

		File file = new File(filePath);
		if (file.exists()) {
			FileInputStream fin = new FileInputStream(file);
			int len = fin.available();
			byte[] array = new byte[len];
			int index = 0;
			fin.read(array);
			fin.close();
			// 文件末尾4字节
			byte[] subend = subBytes(array, array.length-4, 4);
			size = bytesToInt2(subend,0);
			System.out.println("ssssss  size===="+size);
			while (index < len) {
				byte[] markArray = subBytes(array, index, 4);
				index += 4;
				int marker = bytesToInt2(markArray, 0);
				if (16 == marker) {
					// 获得图片的长度
					byte[] sizeArray = subBytes(array, index, 4);
					index += 4;
					// 获得图片的长度
					int unit_size = bytesToInt2(sizeArray, 0);
					// 图片数据
					byte[] bitmapArray = subBytes(array, index, unit_size);
					Bitmap bm = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
					imageview.setImageBitmap(bm);
					index += unit_size;
				}
			}
		}

	}

	int size = 0;
	/**
	 * Big-endian: bytes 00 00 00 10 give 16; masking with 0xFF stops sign extension of negative
	 * bytes.
	 */
	public static int bytesToInt2(byte[] src, int offset) {
		return ((src[offset] & 0xFF) << 24) | ((src[offset + 1] & 0xFF) << 16) | ((src[offset + 2] & 0xFF) << 8) | (src[offset + 3] & 0xFF);
	}

	/**
	 * Little-endian, the reverse of bytesToInt2: 16 gives {16, 0, 0, 0}.
	 */
	public static byte[] int2byte(int res) {
		byte[] targets = new byte[4];
		targets[0] = (byte) (res & 0xff);// 最低位
		targets[1] = (byte) ((res >> 8) & 0xff);// 次低位
		targets[2] = (byte) ((res >> 16) & 0xff);// 次高位
		targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。
		return targets;
	}

	/**
	 * Copies count bytes from begin; a range past the end of src throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		for (int i = begin; i < begin + count; i++)
			bs[i - begin] = src[i];
		return bs;
	}

}
