/*
 * Shows and edits a camera's video and device settings: brightness, contrast, bitrate, frame rate,
 * resolution, image preset, horizontal mirroring, a light setting and a language setting. onCreate
 * reads the camera id from the intent, builds the views and popups, registers with BridgeService,
 * then asks the camera for its parameters and language, keeping a spinner up until the first
 * reply. Replies arrive through the callBack methods, which only copy values into fields or a
 * Message and post to mHandler; handleMessage then writes them into the views. User choices go
 * straight to the camera through NativeCaller, addressed by strDID, without waiting for a reply.
 */
package client.iukviewer.object.iuk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.rennelio.util.ILogger;

import object.p2pipcam.nativecaller.NativeCaller;
import object.p2pipcam.system.SystemValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他设置界面
 */
public class SettingOther extends BaseActivity implements OnTouchListener, OnClickListener,
        BridgeService.PlaySettingInterface, OnGestureListener {

    /**
     * Camera id from the "cameraid" intent extra; every NativeCaller request in this activity is
     * addressed with it, so it must be set before onCreate sends anything.
     */
    private String strDID = null;
    private String cameraName = null;


    private TextView otherEditLed;//led灯

    private ImageView otherYellowLed;//选择led灯下拉图标

    private TextView otherEditVga;//分辨率提示
    private ImageView otherResolutionDown;//分辨率选择

    private CheckBox otherMirroringHorizontal;//左右翻转

    private TextView otherEditImage;//图像模式
    private ImageView otherImageModel;//图像选择
    private TextView otherBitrateRight;//码流
    private TextView otherBrightnessRight;
    private SeekBar bitrateSkb;
    private SeekBar brightness;
    private SeekBar contrast;
    private TextView otherContrastRight;
    private TextView otherFrameRate;//帧率显示
    private TextView otherResetDefault;

    private TextView other_language_setting;
    /**
     * The language or frame-rate dropdown currently open; each tap on either label builds a new
     * window into this field, and dismissPopup clears it.
     */
    private PopupWindow triggerLevelPopWindow;

    /**
     * Spinner shown from onCreate until mHandler handles its first message of any kind.
     */
    private ProgressDialog progressDialog;

    /**
     * Message codes for mHandler: TYPE carries a camera parameter report and TYPEDENG a light
     * state report. TYPEDENG is also passed as the last argument of each TransferMessage request.
     */
    private static final int TYPE = 0;
    private static final int TYPEDENG = 1;
    /**
     * 语言查询返回
     */
    private static final int LANTYPE = 1000;

    /**
     * Last light state from callBackNet; handleMessage labels only 0 and 1 and leaves the text
     * alone for any other value.
     */
    private int m_net_enable = 0; // 灯
    /**
     * Brightness, contrast and resolution are written by callBackCameraParamNotify and read only
     * later, when handleMessage runs for TYPE.
     */
    private int nBrightness; // 亮度
    private int nContrast;   // 对比度
    private int nResolution; // 分辨率
    /**
     * Starts at 3 until the first parameter report replaces it.
     */
    private int flip = 3;    // 翻转
    /** True while mHandler shows the camera's flip, so the mirror box's listener sends nothing. */
    private boolean showingFlip;
    private int ircut1;      // 状态
    /**
     * Reported frame rate; besides its own label it decides between the speed and quality image
     * labels in handleMessage.
     */
    private int frame;
    /**
     * Reported encoder bitrate, shown both as a number and as the bitrate bar position.
     */
    private int bitrate;

    /**
     * The three preset popups are built once in onCreate and reused; their buttons all route to
     * the activity's onClick.
     */
    private View popv_bit;// 图像模式弹出界面
    private PopupWindow popupWindow_bit;// 图像模式pop
    private Button button_bit1;
    private Button button_bit2;
    private Button button_bit3;
    private Button button_bit_4;

    private View popv_infrared;// 红外灯模式弹出界面
    private PopupWindow popupWindow_in;// 红外灯模式pop
    private Button button_i1;
    private Button button_i2;

    private View popv_vga;// 分辨率模式弹出界面
    private PopupWindow popupWindow_vga;// 分辨率模式pop
    private Button button_1;
    private Button button_2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read the camera id first; every call below that talks to the camera needs strDID.
        getDataFromOther();

        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_other);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.date_get_params));
        progressDialog.show();
        // findView must run before initExitPopupWindow_bit, which attaches listeners to
        // other_language_setting and otherFrameRate and would find those fields still null
        // otherwise.
        findView();
        initExitPopupWindow_bit();
        initExitPopupWindow_Infrared();
        initExitPopupWindow_vga();
        // Registering before the requests below means the replies, delivered through the
        // BridgeService callbacks, reach this activity.
        BridgeService.setPlaySettingInterface(this);

        // Two parameter requests by code; the activity learns the results only through the
        // callbacks it just registered for.
        NativeCaller.PPPPGetSystemParams(strDID, 2);
        NativeCaller.PPPPGetSystemParams(strDID, 65);

        //语言设置
        String languageCgi = "door_bell_get_language.cgi?loginuse="
                + SystemValue.logUser + "&loginpas="
                + SystemValue.logPwd + "&user="
                + SystemValue.logUser + "&pwd="
                + SystemValue.logPwd + "";
        // The language query puts the SystemValue login into the query string; its JSON reply is
        // parsed in callbackCrossChannal and shown through a LANTYPE message.
        NativeCaller.TransferMessage(strDID, languageCgi, TYPEDENG);
    }

    /**
     * 图像模式弹出窗口，以及语言和帧率选择
     */
    public void initExitPopupWindow_bit() {
        // Builds the image-preset popup once; its buttons are told apart by id in the activity's
        // onClick.
        popv_bit = LayoutInflater.from(this).inflate(R.layout.popup_b, null);
        button_bit1 = popv_bit.findViewById(R.id.button_bit_1);
        button_bit2 = popv_bit.findViewById(R.id.button_bit_2);
        button_bit3 = popv_bit.findViewById(R.id.button_bit_3);
        button_bit_4 = popv_bit.findViewById(R.id.button_bit_4);

//四个按钮
        button_bit1.setOnClickListener(this);
        button_bit2.setOnClickListener(this);
        button_bit3.setOnClickListener(this);
        button_bit_4.setOnClickListener(this);
//外部点击消失
        popupWindow_bit = new PopupWindow(popv_bit, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow_bit.setAnimationStyle(R.style.AnimationPreview);
        // Focusable plus outside-touchable with a background drawable is what lets a tap outside
        // close the window; older Android releases ignore outside touches when no background is
        // set.
        popupWindow_bit.setFocusable(true);
        popupWindow_bit.setOutsideTouchable(true);
        popupWindow_bit.setBackgroundDrawable(new ColorDrawable(0));

        popupWindow_bit.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                popupWindow_bit.dismiss();
            }

        });
        // Closes on ACTION_OUTSIDE but returns false, so the event is not consumed and normal
        // dispatch still runs.
        popupWindow_bit.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow_bit.dismiss();
                    return false;
                }
                return false;
            }
        });

        // Each tap builds a fresh language dropdown; the dismissPopup call first closes any
        // dropdown still held in triggerLevelPopWindow, so only one is open at a time.
        other_language_setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏信息
                dismissPopup();

                LinearLayout triggerLayout = (LinearLayout) LayoutInflater.from(SettingOther.this).inflate(R.layout.languagepopwindow, null);
                TextView languageSilent = triggerLayout.findViewById(R.id.languageSilent);
                TextView languageChina = triggerLayout.findViewById(R.id.languageChina);
                TextView languageEnglish = triggerLayout.findViewById(R.id.languageEnglish);

                // The three choices send language values 0, 1 and 2, the same mapping
                // handleMessage uses for LANTYPE replies; the label changes at once and is not
                // confirmed by the camera.
                languageSilent.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        other_language_setting.setText(getString(R.string.languageSilent));
                        String languageCgi = "door_bell_set_language.cgi?&language="
                                + 0
                                + "&loginuse=" + SystemValue.logUser + "&loginpas="
                                + SystemValue.logPwd + "&user="
                                + SystemValue.logUser + "&pwd="
                                + SystemValue.logPwd + "";
                        NativeCaller.TransferMessage(strDID, languageCgi, TYPEDENG);
                        // Closing after the send also clears triggerLevelPopWindow, so later
                        // dismissPopup calls find nothing to close.
                        dismissPopup();
                    }
                });

                languageChina.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        other_language_setting.setText(getString(R.string.languageChina));
                        String languageCgi = "door_bell_set_language.cgi?&language="
                                + 1
                                + "&loginuse=" + SystemValue.logUser + "&loginpas="
                                + SystemValue.logPwd + "&user="
                                + SystemValue.logUser + "&pwd="
                                + SystemValue.logPwd + "";
                        NativeCaller.TransferMessage(strDID, languageCgi, TYPEDENG);
                        dismissPopup();
                    }
                });

                languageEnglish.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        other_language_setting.setText(getString(R.string.languageEnglish));
                        String languageCgi = "door_bell_set_language.cgi?&language="
                                + 2
                                + "&loginuse=" + SystemValue.logUser + "&loginpas="
                                + SystemValue.logPwd + "&user="
                                + SystemValue.logUser + "&pwd="
                                + SystemValue.logPwd + "";
                        NativeCaller.TransferMessage(strDID, languageCgi, TYPEDENG);
                        dismissPopup();
                    }
                });


                // Fixed width of 160 pixels; the showAsDropDown call below places it under the
                // anchor, shifted 140 pixels to the left.
                triggerLevelPopWindow = new PopupWindow(triggerLayout, 160, LayoutParams.WRAP_CONTENT);
                triggerLevelPopWindow.setOutsideTouchable(true);
                triggerLevelPopWindow.setTouchable(true);
                triggerLevelPopWindow.setFocusable(true);
                triggerLevelPopWindow.setBackgroundDrawable(new BitmapDrawable());
                triggerLevelPopWindow.setOutsideTouchable(true);
                // Unlike the preset popups, this interceptor returns true after closing on an
                // outside touch, so that touch is consumed.
                triggerLevelPopWindow.setTouchInterceptor(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            triggerLevelPopWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                triggerLevelPopWindow.showAsDropDown(other_language_setting, -140, 0);
            }
        });

        // Frame-rate dropdown built like the language one; the five entries send command 6 with
        // 25, 20, 15, 10 or 5 and put that entry's string into the label, without waiting for a
        // report.
        otherFrameRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏信息
                dismissPopup();

                LinearLayout triggerLayout = (LinearLayout) LayoutInflater.from(SettingOther.this).inflate(R.layout.otherframepopwindow, null);
                TextView other25Rate = triggerLayout.findViewById(R.id.other25Rate);
                TextView other20Rate = triggerLayout.findViewById(R.id.other20Rate);
                TextView other15Rate = triggerLayout.findViewById(R.id.other15Rate);
                TextView other10Rate = triggerLayout.findViewById(R.id.other10Rate);
                TextView other5Rate = triggerLayout.findViewById(R.id.other5Rate);


                other25Rate.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        otherFrameRate.setText(getString(R.string.other25Rate));
                        NativeCaller.PPPPCameraControl(strDID, 6, 25);
                        dismissPopup();
                    }
                });

                other20Rate.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        otherFrameRate.setText(getString(R.string.other20Rate));
                        NativeCaller.PPPPCameraControl(strDID, 6, 20);
                        dismissPopup();
                    }
                });

                other15Rate.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        otherFrameRate.setText(getString(R.string.other15Rate));
                        NativeCaller.PPPPCameraControl(strDID, 6, 15);
                        dismissPopup();
                    }
                });
                other10Rate.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        otherFrameRate.setText(getString(R.string.other10Rate));
                        NativeCaller.PPPPCameraControl(strDID, 6, 10);
                        dismissPopup();
                    }
                });

                other5Rate.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        otherFrameRate.setText(getString(R.string.other5Rate));
                        NativeCaller.PPPPCameraControl(strDID, 6, 5);
                        dismissPopup();
                    }
                });


                // Same window setup as the language dropdown, so whichever dropdown opened last is
                // the one triggerLevelPopWindow holds.
                triggerLevelPopWindow = new PopupWindow(triggerLayout, 160, LayoutParams.WRAP_CONTENT);
                triggerLevelPopWindow.setOutsideTouchable(true);
                triggerLevelPopWindow.setTouchable(true);
                triggerLevelPopWindow.setFocusable(true);
                triggerLevelPopWindow.setBackgroundDrawable(new BitmapDrawable());
                triggerLevelPopWindow.setOutsideTouchable(true);
                triggerLevelPopWindow.setTouchInterceptor(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                            triggerLevelPopWindow.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                triggerLevelPopWindow.showAsDropDown(otherFrameRate, -140, 0);
            }
        });
    }

    /**
     * Closes the open dropdown and drops the reference so a second call does nothing. A dropdown
     * that already closed itself on an outside touch is not showing, so its reference stays until
     * the next dropdown replaces it.
     */
    private void dismissPopup() {
        // 隐藏信息
        if (triggerLevelPopWindow != null && triggerLevelPopWindow.isShowing()) {
            ILogger.d("隐藏triggerLevelPopWindow");
            triggerLevelPopWindow.dismiss();
            triggerLevelPopWindow = null;
        }
    }

    /**
     * 分辨率
     */
    public void initExitPopupWindow_vga() {
        // Resolution popup built like the preset popup; in onClick button_q_1 maps to resolution 0
        // and button_q_2 to 1.
        popv_vga = LayoutInflater.from(this).inflate(R.layout.popup_q, null);
        button_1 = popv_vga.findViewById(R.id.button_q_1);
        button_2 = popv_vga.findViewById(R.id.button_q_2);

//两个按钮
        button_1.setOnClickListener(this);
        button_2.setOnClickListener(this);
//外部点击消失
        popupWindow_vga = new PopupWindow(popv_vga, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow_vga.setAnimationStyle(R.style.AnimationPreview);
        popupWindow_vga.setFocusable(true);
        popupWindow_vga.setOutsideTouchable(true);
        popupWindow_vga.setBackgroundDrawable(new ColorDrawable(0));

        popupWindow_vga.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                popupWindow_vga.dismiss();
            }

        });
        popupWindow_vga.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow_vga.dismiss();
                    return false;
                }

                return false;
            }
        });
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * every view update below runs there, whichever thread the callbacks use.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message, including a light or language reply, ends the loading spinner.
            if (progressDialog.isShowing())
                progressDialog.cancel();
            switch (msg.what) {
                case TYPE:

                    // setProgress fires the seek bars' onProgressChanged, which rewrites the
                    // labels too, but nothing is sent because commands go out only from
                    // onStopTrackingTouch.
                    brightness.setProgress(nBrightness);
                    contrast.setProgress(nContrast);
                    otherBrightnessRight.setText(nBrightness + "");
                    otherContrastRight.setText(nContrast + "");

                        /*显示帧数以及码流*/
                    otherFrameRate.setText(frame + "");
                    otherBitrateRight.setText(bitrate + "");
                    bitrateSkb.setProgress(bitrate);
                    // The image label is derived, not reported: with resolution 0, frame 20 reads
                    // as speed and 13 as quality because the cut is above 15; resolution 1 reads
                    // as mid. These match the three presets sent from onClick. Other resolution
                    // values leave both labels as they were.
                    switch (nResolution) {

                        case 0:
                            otherEditVga.setText("VGA");
                            if (frame > 15) {
                                otherEditImage.setText(getString(R.string.play_bitrate_speed));
                            } else {
                                otherEditImage.setText(getString(R.string.play_bitrate_quality));
                            }
                            break;
                        case 1:
                            otherEditVga.setText("QVGA");
                            otherEditImage.setText(getString(R.string.play_bitrate_mid));
                            break;
                    }

                    showingFlip = true;
                    switch (flip) {
                        case 0:
                            // Changing the checked state fires the listener set in findView, which
                            // sends nothing while showingFlip is set. A report of 2 or 3 checks the
                            // box, and a later uncheck and recheck sends 3. Any other value leaves
                            // the box unchanged.
                            otherMirroringHorizontal.setChecked(false);
                            break;
                        case 2:
                            otherMirroringHorizontal.setChecked(true);
                            break;
                        case 3:
                            otherMirroringHorizontal.setChecked(true);
                            break;
                    }
                    // Cleared after the switch so later taps on the box reach the camera again.
                    showingFlip = false;
                    break;
                case TYPEDENG:
                    if (m_net_enable == 0) {
                        otherEditLed.setText("Turn off");
                    } else if (m_net_enable == 1) {
                        otherEditLed.setText("Turn on");
                    }
                    break;

                case LANTYPE:
                    // The language value travels in arg1, set by callbackCrossChannal.
                    int initLan = msg.arg1;
                    switch (initLan) {
                        case 0:
                            other_language_setting.setText(getString(R.string.languageSilent));
                            break;
                        case 1:
                            other_language_setting.setText(getString(R.string.languageChina));
                            break;
                        case 2:
                            other_language_setting.setText(getString(R.string.languageEnglish));
                            break;
                    }
                    break;
            }
        }
    };

    private void findView() {
        findViewById(R.id.other_cancel).setOnClickListener(this);
        findViewById(R.id.other_ok).setOnClickListener(this);
        otherEditLed = this.findViewById(R.id.other_edit_led);
        otherYellowLed = this.findViewById(R.id.other_yellow_led);

        otherEditVga = this.findViewById(R.id.other_edit_vga);
        otherResolutionDown = this.findViewById(R.id.other_resolution_down);

        otherMirroringHorizontal = this.findViewById(R.id.other_Mirroring_horizontal);

        otherEditImage = this.findViewById(R.id.other_edit_image);
        otherImageModel = this.findViewById(R.id.other_image_model);
        otherBrightnessRight = this.findViewById(R.id.other_brightness_right);
        otherContrastRight = this.findViewById(R.id.other_contrast_right);
        otherBitrateRight = this.findViewById(R.id.otherBitrateRight);

        brightness = this.findViewById(R.id.brightseekBar1);
        contrast = this.findViewById(R.id.brightseekBar2);
        bitrateSkb = this.findViewById(R.id.bitrateSkb);

        otherResetDefault = this.findViewById(R.id.other_reset_default);
        otherFrameRate= this.findViewById(R.id.otherFrameRate);
        other_language_setting = this.findViewById(R.id.other_language_setting);
        otherResetDefault.setOnClickListener(this);
        otherYellowLed.setOnClickListener(this);
        otherResolutionDown.setOnClickListener(this);
        otherImageModel.setOnClickListener(this);
        // Checked sends command 5 with 3 and unchecked sends 5 with 0, except while handleMessage
        // is showing a reported state.
        otherMirroringHorizontal.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (showingFlip) {
                    return;
                }
                if (isChecked == true) {// 水平翻转
                    NativeCaller.PPPPCameraControl(strDID,
                            5, 3);
                } else {// 水平不翻转
                    NativeCaller.PPPPCameraControl(strDID,
                            5, 0);
                }

            }
        });

        // Each seek bar rewrites its number label on every change but sends only when the finger
        // lifts, so one drag makes one request: brightness uses command 1, contrast 2 and bitrate
        // 13, each with the bar's progress.
        brightness.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                NativeCaller.PPPPCameraControl(strDID, 1, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                otherBrightnessRight.setText(progress + "");

            }
        });
        contrast.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                NativeCaller.PPPPCameraControl(strDID, 2, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                otherContrastRight.setText(progress + "");

            }
        });

        // Command 13 is also the code the image presets send with 250, 2000 or 1500, so this bar
        // and those presets set the same value.
        bitrateSkb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                NativeCaller.PPPPCameraControl(strDID, 13, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                otherBitrateRight.setText(progress + "");
            }
        });
    }


    /**
     * 红外线
     */
    public void initExitPopupWindow_Infrared() {
        // Light popup with two buttons handled in onClick, built the same way as the other preset
        // popups.
        popv_infrared = LayoutInflater.from(this).inflate(R.layout.popup_i, null);
        button_i1 = popv_infrared.findViewById(R.id.button_in_1);
        button_i2 = popv_infrared.findViewById(R.id.button_in_2);

//两个按钮
        button_i1.setOnClickListener(this);
        button_i2.setOnClickListener(this);
//外部点击消失
        popupWindow_in = new PopupWindow(popv_infrared, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow_in.setAnimationStyle(R.style.AnimationPreview);
        popupWindow_in.setFocusable(true);
        popupWindow_in.setOutsideTouchable(true);
        popupWindow_in.setBackgroundDrawable(new ColorDrawable(0));

        popupWindow_in.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                popupWindow_in.dismiss();
            }

        });
        popupWindow_in.setTouchInterceptor(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow_in.dismiss();
                    return false;
                }

                return false;
            }
        });
    }

    /**
     * getStringExtra gives null for a missing extra, and that null is what later reaches
     * NativeCaller as strDID.
     */
    private void getDataFromOther() {
        Intent intent = getIntent();
        strDID = intent.getStringExtra("cameraid");
        cameraName = intent.getStringExtra("camera_name");
    }

    /**
     * One handler for the header buttons, the dropdown arrows and the preset popup buttons, told
     * apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel and OK both finish; OK sends nothing, because each change already went to the
            // camera when it was made.
            case R.id.other_cancel:
                this.finish();
                // Called right after finish so the closing uses these animations.
                overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
                break;
            case R.id.other_yellow_led:
                popupWindow_in.showAsDropDown(otherEditLed, 0, 0);
                break;
            case R.id.other_resolution_down:
                popupWindow_vga.showAsDropDown(otherEditVga, 0, 0);

                break;

            case R.id.other_image_model:
                popupWindow_bit.showAsDropDown(otherEditImage, 0, 0);

                break;

            case R.id.other_reset_default:
                defaultVideoParams();
                break;
            case R.id.other_ok:
                showToast(R.string.str_setting_account_ok);
                this.finish();
                break;
            case R.id.button_bit_1:
                otherEditImage.setText(getString(R.string.play_bitrate_speed));
                // Each image preset runs off the UI thread: bitrate via command 13, a 300 ms
                // pause, frame rate via command 6, a 10 s pause, then resolution through
                // setResolution. The sleeps stay off the UI thread, and the label and popup update
                // at once. Speed sends 250, 20 and 0; quality 2000, 13 and 0; mid 1500, 15 and 1.
                new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... params) {
                        NativeCaller.PPPPCameraControl(strDID, 13, 250);
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        NativeCaller.PPPPCameraControl(strDID, 6, 20);
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        setResolution(0);
                        return null;
                    }
                }.execute();

                popupWindow_bit.dismiss();
                break;
            case R.id.button_bit_2:
                otherEditImage.setText(getString(R.string.play_bitrate_quality));
                new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... params) {
                        NativeCaller.PPPPCameraControl(strDID, 13, 2000);
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        NativeCaller.PPPPCameraControl(strDID, 6, 13);
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        setResolution(0);
                        return null;
                    }
                }.execute();
                popupWindow_bit.dismiss();
                break;
            case R.id.button_bit_3:
                otherEditImage.setText(getString(R.string.play_bitrate_mid));
                new AsyncTask<Void, Void, Void>() {
                    protected Void doInBackground(Void... params) {
                        NativeCaller.PPPPCameraControl(strDID, 13, 1500);
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        NativeCaller.PPPPCameraControl(strDID, 6, 15);
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        setResolution(1);
                        return null;
                    }
                }.execute();
                popupWindow_bit.dismiss();

                break;

            // Light on and off call Setmisc with 1 and 0 and change the label locally before any
            // report from callBackNet.
            case R.id.button_in_1:
                otherEditLed.setText(R.string.play_yellow_open);
                NativeCaller.Setmisc(strDID, 1);
                showToast(R.string.yellow_open);
                popupWindow_in.dismiss();
                break;
            case R.id.button_in_2:
                otherEditLed.setText(R.string.play_yellow_close);
                NativeCaller.Setmisc(strDID, 0);
                showToast(R.string.yellow_close);
                popupWindow_in.dismiss();
                break;
            // Resolution choices 0 and 1 go through setResolution as command 0.
            case R.id.button_q_1:

                otherEditVga.setText("VGA");

                setResolution(0);
                popupWindow_vga.dismiss();
                break;
            case R.id.button_q_2:

                otherEditVga.setText("QVGA");
                setResolution(1);

                popupWindow_vga.dismiss();
                break;
        }
    }

    /**
     * 恢复默认视频参数
     */
    private void defaultVideoParams() {
        // Setting 128 moves the bars and labels but sends nothing itself; the reset is the single
        // command 7 with 0, after which the activity closes without waiting for a new report.
        brightness.setProgress(128);
        contrast.setProgress(128);
        NativeCaller.PPPPCameraControl(strDID, 7, 0);
        showToast(R.string.ptz_default_vedio_params);
        this.finish();
    }

    /**
     * 设置视频清晰度
     */
    protected void setResolution(int resolution) {

        // Touches no views, which is why the preset tasks can call it from their background
        // threads.
        Log.d("tag", "setResolution resolution:" + resolution);
        NativeCaller.PPPPCameraControl(strDID, 0, resolution);

    }

    /**
     * Only stores the values and posts TYPE; hue and saturation are not kept. The fields hold one
     * snapshot, so if two reports arrive before the handler runs, both TYPE messages show the
     * later values.
     */
    @Override
    public void callBackCameraParamNotify(String did, int resolution,
                                          int brightness, int contrast, int hue, int saturation, int flip, int fram, int ircut, int enc_bitrate) {
        this.ircut1 = ircut;
        this.frame = fram;
        this.nBrightness = brightness;
        this.nContrast = contrast;
        this.nResolution = resolution;
        this.flip = flip;
        this.bitrate = enc_bitrate;

        mHandler.sendEmptyMessage(TYPE);

    }

    /**
     * Stores the light state and posts TYPEDENG so the label is updated on the handler's thread.
     */
    @Override
    public void callBackNet(int net_enable) {
        this.m_net_enable = net_enable;
        mHandler.sendEmptyMessage(TYPEDENG);
    }

    /**
     * Expects a JSON object with an integer "language"; a reply that is not JSON or lacks the key
     * throws JSONException, which is printed, and no message is posted, so the label keeps its
     * text.
     */
    @Override
    public void callbackCrossChannal(String log) {
        try {
            JSONObject jsonObject = new JSONObject(log);
            int language = jsonObject.getInt("language");
            ILogger.d("--ret:" + language);
            Message msg = mHandler.obtainMessage();
            msg.what = LANTYPE;
            msg.arg1 = language;
            // The Message came from mHandler's obtainMessage, so sendToTarget delivers it to
            // mHandler.
            msg.sendToTarget();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters so BridgeService callbacks stop posting into this activity, and dismisses the
     * spinner so its window is not left attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BridgeService.setPlaySettingInterface(null);
        progressDialog.dismiss();
    }

    /**
     * Of the gesture callbacks only onDown acts, closing an open dropdown; returning false leaves
     * each event unconsumed.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        dismissPopup();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Closes any open dropdown on a touch and returns false so the touched view still handles the
     * event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        dismissPopup();

        return false;
    }
}
