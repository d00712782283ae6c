/*
 * Plays a recorded frame file in full screen. A background Showthread reads one record every 80 ms
 * from the intent's qop_path, converts the frame data into RGB565 pixels through a native call,
 * and posts the bitmap to mHandler, which shows it on the main thread. Each record is a 4-byte
 * 0x10 marker, then big-endian size, height and width, then size bytes of data. The play button
 * flips the thread's play flag; onStop clears the shared isRun flag, and onRestart joins the old
 * thread before starting a new one.
 */
package client.iukviewer.object.iuk.other;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import client.iukviewer.object.iuk.R;

import com.rennelio.util.ILogger;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;

import object.p2pipcam.nativecaller.NativeCaller;

public class QopLocalPlayActivity extends Activity {
	private final String TAG="main";
	private ImageView nav_back;
	private ImageView imageview;
	private ImageView play;
	private SeekBar seekBar;
	private TextView tv_play_index,tv_play_all_time;
	Showthread showTread;
	private boolean isPlaying=false;
	/**
	 * Shared with Showthread: its constructor sets it, and onStop or a bad record clears it. It is
	 * volatile so the loop sees the main thread's write.
	 */
	private volatile boolean isRun;
	/** Set when onStop ends a running player thread, so onRestart starts a new one. */
	private boolean stoppedPlaying;
	/**
	 * Built on the main thread while the activity is created, so frames posted from Showthread are
	 * set on the view here; msg.obj carries the bitmap.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {   //刷新图片
			if (imageview != null) {
				imageview.setImageBitmap((Bitmap) msg.obj);
			}
		}
	};
	
	/**
	 * what 0 carries the file length in bytes as the maximum, and any other what carries the byte
	 * offset reached, so progress is in bytes, not frames.
	 */
	Handler seekHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(seekBar!=null){
				if(msg.what==0){
					seekBar.setMax(msg.arg1);
					tv_play_all_time.setText(msg.arg1+"");
				}else{
					seekBar.setProgress(msg.arg1);
					tv_play_index.setText(msg.arg1+"");
				}
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			seekBar.getProgress();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qop_play);
		nav_back=findViewById(R.id.nav_back);
		nav_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		play=findViewById(R.id.play);
		tv_play_index=findViewById(R.id.tv_play_index);
		tv_play_all_time=findViewById(R.id.tv_play_all_time);
		seekBar=findViewById(R.id.seek_play);
		seekBar.setMax(100);
		imageview=findViewById(R.id.imageview);
		isPlaying=true;
		play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pausing keeps the thread looping and sleeping without reading, so resuming
				// continues at the same byte offset.
				if(isPlaying){
					if(showTread!=null){
						showTread.setPlay(false);
						isPlaying=false;
						play.setImageResource(R.drawable.ed_stop);
						seekBar.setEnabled(false);
					}
				}else{
					if(showTread!=null){
						showTread.setPlay(true);
						isPlaying=true;
						play.setImageResource(R.drawable.ed_play);
						seekBar.setEnabled(true);
					}
				}
			}
		});
		qop_path=getIntent().getStringExtra("qop_path");
		try {
			showTread=new Showthread();
			showTread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only a thread still running is flagged, so one that already ended on a bad record is not
		// restarted.
		if(isRun){
			isRun=false;
			stoppedPlaying=true;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if(stoppedPlaying){
			// The old thread must end before a new one sets isRun again. The new one plays the file
			// from its start, paused if the button shows paused.
			stoppedPlaying=false;
			try {
				showTread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			showTread=new Showthread();
			showTread.setPlay(isPlaying);
			showTread.start();
		}
	}
	
	/**
	 * The constructor sets isRun, so a new instance must not be built while an older one should
	 * still be stopping.
	 */
	public class Showthread extends Thread{
		public volatile boolean play=true;
		Showthread(){
			isRun=true;
		}
		public void setPlay(boolean boo) {
			this.play=boo;
		}
		@Override
		public void run() {
			super.run();
			byte[]markArray=new byte[4];
			byte[]sizeArray=new byte[4];
			byte[]mWidthArray=new byte[4];
			byte[]mHeightArray=new byte[4];
			int index=0;
			try{
				File file=new File(qop_path);
				if(file.exists()){
					FileInputStream fin = new FileInputStream(file);
					// Taken as the total byte count for the seek bar maximum and for each frame's
					// bounds check.
					int len=fin.available();
					Message lenmsg=new Message();
					lenmsg.what=0;
					lenmsg.arg1=len;
					seekHandler.sendMessage(lenmsg);
					// index counts bytes consumed: for a 640 by 480 frame of size 460800, the 16
					// header bytes plus the data bring it to 460816.
					while(isRun){
						if(play){
							fin.read(markArray);
							index+=4;
							int marker=bytesToInt2(markArray, 0);
							ILogger.d(" play: "+play+" index:"+index+" marker:"+marker	);
							
							if(0x10==marker){
								fin.read(sizeArray);
								index+=4;
								fin.read(mHeightArray);
								index+=4;
								int mHeight=bytesToInt2(mHeightArray, 0);
								
								fin.read(mWidthArray);
								index+=4;
								int mWidth=bytesToInt2(mWidthArray, 0);
								
								int unit_size=bytesToInt2(sizeArray, 0);
								// len-index is what remains after the header; a bad header stops
								// playback before any buffer is allocated.
								if(!isFrameValid(unit_size, mWidth, mHeight, len-index)){
									isRun=false;
									continue;
								}
								byte[]bitmapArray=new byte[unit_size];
								fin.read(bitmapArray);
								byte[] rgb = new byte[mWidth*mHeight*2];
								//-------- YUV level ----------------->
								NativeCaller.YUV4202RGB565(bitmapArray, rgb, mWidth, mHeight);
								//-------- bitmap level -------------->
								ByteBuffer buffer = ByteBuffer.wrap(rgb);
								Bitmap bm = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
								bm.copyPixelsFromBuffer(buffer);
								Message msg = mHandler.obtainMessage(0, bm); 
								msg.sendToTarget(); //最终将数据显示在Activity中的ImageView
								index+=unit_size;
								ILogger.d(" play: "+play+" index:"+index+" marker:"+marker	+" index:"+index+" len:"+len);
								Message msg2 = seekHandler.obtainMessage();
								msg2.what=1;
								msg2.arg1=index;
								msg2.sendToTarget();
							}else{
								isRun=false;
							}
						}
						// 80 ms per pass caps playback near 12.5 frames per second and sets how
						// often a paused loop polls.
						Thread.sleep(80);
					}
					fin.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	int size=0;
	String qop_path="";
	/**
	 * Loads the whole file into memory and walks the records reading only marker and size,
	 * decoding each with BitmapFactory. It sets the image view directly, so it has to run on the
	 * main thread.
	 */
	public void readVedioFile(String path) throws Exception {
		File file=new File(path);
		if(file.exists()){
			FileInputStream fin = new FileInputStream(file);
			int len=fin.available();
			byte[]buffer=new byte[len];
			fin.read(buffer);
			fin.close();
			byte[]markArray=subBytes(buffer, len-4, 4);
			size=bytesToInt2(markArray, 0);
			System.out.println("ssssss"+"  size===="+size);
			int index=0;
			while(index<len){
				markArray=subBytes(buffer, index, 4);
				index+=4;
				int marker=bytesToInt2(markArray, 0);
				
				if(0x10==marker){
				
					byte[]sizeArray=subBytes(buffer, index, 4);
					index+=4;
				 	int unit_size=bytesToInt2(sizeArray, 0);
					byte[]bitmapArray=subBytes(buffer, index, unit_size);
					Bitmap bm = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
					imageview.setImageBitmap(bm);
					index+=unit_size;
					
				}
			}
		}
	}
	/**
	 * Rejects nonpositive dimensions, a negative size or a size past the remaining bytes. Long
	 * math keeps width*height*2 for the RGB buffer within an int, and the data must hold
	 * width*height*3/2 bytes, so 640 by 480 needs 460800.
	 */
	private static boolean isFrameValid(int unitSize, int width, int height, int remaining) {
		if (width <= 0 || height <= 0 || unitSize < 0 || unitSize > remaining) {
			return false;
		}
		long pixels = (long) width * height;
		return pixels * 2 <= Integer.MAX_VALUE && pixels * 3 / 2 <= unitSize;
	}
	/**
	 * Reads four bytes at offset as a big-endian int, so 00 00 00 10 gives 16; the & 0xFF masks
	 * stop negative bytes from sign-extending.
	 */
	public static int bytesToInt2(byte[] src, int offset) {
		return ((src[offset] & 0xFF)<<24) | ((src[offset + 1] & 0xFF)<<16) | ((src[offset + 2] & 0xFF)<<8) | (src[offset + 3] & 0xFF);
	}
	/**
	 * Writes the lowest byte first, the reverse of bytesToInt2, so 16 becomes 10 00 00 00 and
	 * reads back as 0x10000000.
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
	 * A range past the end of src throws ArrayIndexOutOfBoundsException.
	 */
	public static byte[] subBytes(byte[] src, int begin, int count) {
		byte[] bs = new byte[count];
		for (int i = begin; i < begin + count; i++) {
			bs[i - begin] = src[i];
		}
		return bs;
	}
	 
	
}
