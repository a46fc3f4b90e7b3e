/*
 * Connects a native library, loaded once when the class is first initialized, to Android services.
 * Its public methods render text into ARGB pixel arrays, convert string encodings, play looping
 * music files and in-memory WAV clips, and report device, app, network and clock facts. The
 * native* declarations run the other way, from Java into the library. Any UI work is not done
 * here: it is packed into a Message and posted to the GTActivityHandler given to setHandler, so
 * setHandler must come before any of those calls. State kept across calls is the edit-text value
 * from ShowInputWindow, the UUID from GenerateUUID and the Time snapshot taken by GetTimeYear,
 * which the other time getters read.
 */
package com.crystal.geart3d;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

public class GTNativeInterface
{
	static {
		// Runs once, when the class is initialized; if the library cannot be loaded an
		// UnsatisfiedLinkError is thrown and none of the native methods below can be used.
		System.loadLibrary("Game");
	}
	
	private final Context mContext;

	/**
	 * Null until setHandler is called; every method that posts a message dereferences it and
	 * throws NullPointerException before then.
	 */
	private GTActivityHandler mHandler; //视图消息发送器
	
	/**
	 * Null until GenerateUUID runs; each later call replaces it.
	 */
	private String m_strUUID;

	/**
	 * Holds the last nPointEditText given to ShowInputWindow; nativeInputCallback takes a
	 * parameter of the same name.
	 */
	public int m_nPointJniEditText=0;
	
	public GTNativeInterface(Context ctx)
	{
		mContext = ctx;
	}

	public void setHandler(GTActivityHandler handler)
	{
		mHandler = handler;
	}
	
	//native c&&java
	public native int nativeInit(int nWidth,int nHeight,String strDoucPath);	
	public native int nativeInputCallback(String strText,boolean bRet,int nPointEditText);
	public native int nativePayCallback(String strValue, int money);
	public native int nativeLoginCallback(String userName,String ticket);
	public native int nativeDeinit();
	public native int nativeResume();
	public native int nativePause();
	public native int nativeUpdate();
	public native int nativeNdNoUpdate();
	
	public native int nativeGetCopycontent(String strContent);
	public native int nativeDraw();
	public native int nativeOnEvent(byte[] ev);

	public Typeface GEFontManagerCreateMyFont(String path)
	{
		// The font file is treated as temporary: the Typeface is built from it first and the file
		// is deleted afterwards. createFromFile throws if the file is not a readable font.
		File _file = new File(path);
		Typeface _tf = Typeface.createFromFile(_file);
		_file.delete();
		return _tf;
	}

	public Typeface GEFontManagerCreateSystemFont(String path)
	{
		// The argument is used as a font family name, not a file path; Typeface.create falls back
		// to the default family when the name is unknown.
		return Typeface.create(path, Typeface.NORMAL);
	}

	//format分自动换行、右对齐、左对齐、居中对齐、只取尺寸(第9位)四种方式: 1左、2右、4居中、0x80换行、0x200只取大小
	public int[] GEFontManagerCreateFontItem(Typeface _typeface, String _textInput, int _size, int _format, int[] _wh)
	{
		// Writes the ink width and height into _wh and returns ARGB_8888 pixels, row by row,
		// _wh[0] wide. When 0x80 is set, _wh[0] must already hold the wrap width in pixels on
		// entry, since it is read before being overwritten. The work runs in three passes: split
		// on newlines, insert extra newlines where a line overflows, then measure and draw each
		// resulting line.
		String _text = new String(_textInput);
		// CRLF is folded before lone CR so that "\r\n" becomes one line break rather than two.
		_text = _text.replace("\r\n", "\n");
		_text = _text.replace('\r', '\n');
		Vector<StringBuffer> _strTexts = new Vector<StringBuffer>();

		//按\n分段落
		int _pos;
		// Text after the last newline is always added, so "a\n" gives the paragraphs "a" and ""
		// and an empty input gives one empty paragraph.
		while((_pos = _text.indexOf('\n', 0)) >= 0)
		{
			_strTexts.add(new StringBuffer(_text.substring(0, _pos)));
			_text = _text.substring(_pos + 1, _text.length());
		}
		_strTexts.add(new StringBuffer(_text));

		//按每行段落字个数自动换行
		//最大宽度
		float _width = 65536;
		// Without 0x80 the width stays 65536, which in practice means no wrapping.
		if((_format & 0x80) != 0)
		{
			_width = _wh[0];
		}
		// Glyphs are drawn opaque white, so in the returned pixels alpha carries the glyph
		// coverage and colour can be applied afterwards.
		Paint _pen = new Paint();
		_pen.setTextSize(_size);
		_pen.setARGB(255, 255, 255, 255);
		_pen.setAntiAlias(true);
		_pen.setTypeface(_typeface);
		for(int i = 0; i < _strTexts.size(); ++i)
		{
			StringBuffer _textPara = _strTexts.get(i);
			//每个字的宽度
			float[] _widths = new float[_textPara.length()];
			_pen.getTextWidths(_textPara.toString(), _widths);
			//行宽,发生换行时清零
			float _widthLine = 0;
			int _nAdd = 0;
			// Example with every glyph 10 wide and a wrap width of 25, text "abc": j=0 gives 10
			// and j=1 gives 20; at j=2 the width is 30 > 25, so '\n' goes in at 2, giving "ab\nc",
			// with _nAdd=1. At j=3 the 'c' is read as _widths[2], so the new line starts at 10.
			// The loop bound is re-read on each pass, so inserted characters extend it.
			for(int j = 0; j < _textPara.length(); ++j)
			{
				// _widths was measured before any '\n' was inserted, so subtracting _nAdd maps
				// position j back to the original character. After an insert at j the overflowing
				// character sits at j+1, and its width is added again as the first width of the
				// new line. A character alone on its line is not broken off, so a glyph wider than
				// the wrap width keeps a line of its own.
				_widthLine += _widths[j - _nAdd]; //插入'\n'会多出一个宽0
				if(_widthLine > _width && _widthLine > _widths[j - _nAdd])
				{
					_textPara.insert(j, '\n');
					_nAdd += 1;
					_widthLine = 0;
				}
			}
		}
		//重新按\n分段落
		Vector<String> _lines = new Vector<String>();
		// Splits again, now on both the original and the inserted breaks; blank lines are kept,
		// because each one still takes _size pixels of height.
		for(int i = 0; i < _strTexts.size(); ++i)
		{
			String _line = _strTexts.get(i).toString();
			while((_pos = _line.indexOf('\n', 0)) >= 0)
			{
				_lines.add(new String(_line.substring(0, _pos)));
				_line = _line.substring(_pos + 1, _line.length());
			}
			_lines.add(new String(_line));
		}

		// Bounds from getTextBounds are relative to each line's own drawing origin, so left can be
		// non-zero; these track the extreme ink columns over all lines.
		int _xMin = 65536;
		int _xMax = -65536;
		Vector<Rect> _rects = new Vector<Rect>();
		//求宽高，对象是某行文字及边界
		for(int i = 0; i < _lines.size(); ++i)
		{
			String _str = _lines.get(i);
			Rect _rect = new Rect();
			_pen.getTextBounds(_str, 0, _str.length(), _rect);
			_rects.add(_rect);
			//如果现在最左或最右边比以前的要最左或最右就更新
			if(_rect.left < _xMin) _xMin = _rect.left;
			if(_rect.right > _xMax) _xMax = _rect.right;
		}
		// Width is the union of ink extents across lines. Example: lines spanning 1..40 and -2..30
		// give 42.
		_wh[0] = _xMax - _xMin;//所有行的总宽度
		// Line pitch is exactly _size, plus the first line's ascent above its baseline (top is
		// negative) and the last line's descent. Example: 3 lines at size 20, first top -15, last
		// bottom 5 gives 2*20+15+5=60. _lines always holds at least one entry, so first and last
		// exist.
		_wh[1] = (_lines.size() - 1) * _size + Math.abs(_rects.firstElement().top) + Math.abs(_rects.lastElement().bottom);//最上移动到下面像素的距离
		// With 0x200, or for text with no ink (empty or only spaces: 0 wide or high), only _wh is
		// filled; the returned one-element array carries no pixels.
		if((_format & 0x200) == 0 && _wh[0] > 0 && _wh[1] > 0)
		{
			//画文字图片，从上而下
			Bitmap _bitmap = Bitmap.createBitmap(_wh[0], _wh[1], Bitmap.Config.ARGB_8888);
			_bitmap.eraseColor(0);
			Canvas _canvas = new Canvas(_bitmap);
			float _x = 0;
			// Puts the first baseline at |top| so the tallest ink of line one lands on row 0.
			float _y = Math.abs(_rects.firstElement().top);
			for(int i = 0; i < _lines.size(); ++i)
			{
				//取值为左、右、居中
				if((_format & 0x2) != 0)
				{
					// Right alignment (0x2) wins if 0x4 is also set; 0x1 and no flag both fall
					// through to left. Here the line's right ink edge is placed at the bitmap's
					// right edge.
					_x = _wh[0] - _rects.get(i).right;
				}
				else if((_format & 0x4) != 0)
				{
					// Centres the ink, not the advance, using integer division. Example:
					// _wh[0]=100, left 2, right 62 gives (100-60)/2-2 = 18, so the ink covers
					// columns 20 to 80.
					_x = (_wh[0] - (_rects.get(i).right - _rects.get(i).left)) / 2 - _rects.get(i).left;
				}
				else
				{
					// Shifts all lines by the same amount, so the leftmost ink of any line sits at
					// column 0.
					_x = -_xMin;
				}
				_canvas.drawText(_lines.get(i), _x, _y, _pen);
				// Uses the same fixed pitch as the height formula; a different step here would
				// push the last line off the bitmap.
				_y += _size;
			}
			// Buffer length is width times height; getPixels fills it with stride _wh[0], which
			// matches the layout described for this method.
			int[] _buffer = new int[_wh[0] * _wh[1]];
			_bitmap.getPixels(_buffer, 0, _wh[0], 0, 0, _wh[0], _wh[1]);
			return _buffer;
		}
		else
			return new int[1];
	}

	//编码转换
	public byte[] GEStringStringConvert(byte[] src, int src_format, int dst_format)
	{
		// Formats are list indices: 0 gb2312, 1 utf-8, 2 utf-16; any other value throws
		// ArrayIndexOutOfBoundsException. If the charset is unsupported, the exception is printed
		// and null is returned. Encoding to Java's "utf-16" writes big-endian bytes with a leading
		// byte-order mark.
		Vector _codes = new Vector();
		_codes.add(0, "gb2312");
		_codes.add(1, "utf-8");
		_codes.add(2, "utf-16");
		String _src = (String)_codes.get(src_format);
		String _dst = (String)_codes.get(dst_format);

		byte[] _result = null;
		try
		{
			_result = new String(src, _src).getBytes(_dst);
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return _result;
	}

	//删除文件
	public void GEFileDeleteFile(String file)
	{
		File _file = new File(file);
		_file.delete();
	}
	
	//设置音量
	public void GEAudioManagerSetVolume(float _num)
	{
		AudioManager _mgr =  (AudioManager)mContext.getSystemService(mContext.AUDIO_SERVICE);
		// _num is a fraction of the music stream's maximum, truncated. Example: max 15 and 0.5
		// give index 7. Flag 0 shows no volume UI.
		int _max = _mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		_mgr.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(_max * _num), 0);
	}

	//创建循环播放的MediaPlayer
	public MediaPlayer GEAudioManagerMediaPlayerCreate(String _fileName) throws IllegalArgumentException, IllegalStateException, IOException
	{
		// Returns a prepared, looping player for the music stream; the caller owns it and must
		// pass it to GEAudioManagerMediaPlayerRelease.
		MediaPlayer _mp = new MediaPlayer();
		_mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			_mp.setDataSource(_fileName);
			_mp.setLooping(true);
			// The temporary file is deleted only after prepare() returns. If prepare throws, the
			// file is left in place and the player is released.
			_mp.prepare();
		} catch (IOException e) {
			_mp.release();
			throw e;
		}
		//删除临时文件
		File _file = new File(_fileName);
		_file.delete();

		return _mp;
	}

	//开始播放
	public void GEAudioManagerMediaPlayerPlay(MediaPlayer player)
	{
		// The guard skips start when the player is already running, so repeated play requests are
		// harmless.
		if(player.isPlaying() == false)
			player.start();
	}

	//是否在播放
	public boolean GEAudioManagerMediaPlayerIsPlaying(MediaPlayer player)
	{
		return player.isPlaying();
	}

	//暂停播放
	public void GEAudioManagerMediaPlayerPause(MediaPlayer player)
	{
		player.pause();
	}

	//停止播放
	public void GEAudioManagerMediaPlayerStop(MediaPlayer player)
	{
		// After stop, a MediaPlayer must be prepared again before start, and
		// GEAudioManagerMediaPlayerPlay does not prepare it; use pause for a halt that can be
		// resumed.
		player.stop();
	}
	public void GEAudioManagerMediaPlayerRelease(MediaPlayer player)
	{
		player.release ();
	}

	/**
	 * Reads a fixed 44-byte canonical WAV header, where a 16-byte fmt chunk is followed directly
	 * by the data chunk, then builds a static AudioTrack holding the whole clip. Arrays shorter
	 * than 44 bytes throw on wrap; a block-align of 0 throws ArithmeticException at the frame
	 * count.
	 */
	public AudioTrack GEAudioManagerAudioTrackCreate(byte[] _array, int[] _info)
	{
		//提取wav文件格式信息，创建AudioTrack
		ByteBuffer _bb = ByteBuffer.wrap(_array, 0, 44);
		// The four-byte chunk IDs are read but not checked, so a header with another layout is
		// misparsed rather than rejected.
		byte[] _dw = new byte[4];
		_bb.get(_dw);
		// WAV fields are little-endian and ByteBuffer reads big-endian by default, so each value
		// is byte-reversed.
		int _dwRIFF = Integer.reverseBytes(_bb.getInt());
		byte[] _bw = new byte[4];
		_bb.get(_bw);
		int _waveFmt, _fmtLen;
		short _fmtTag, _fmtChannels;
		int _fmtSamplesPerSec, _fmtAvgBytesPerSec;
		short _fmtBlockAlign, _fmtBitsPerSample;
		_waveFmt = Integer.reverseBytes(_bb.getInt());
		_fmtLen = Integer.reverseBytes(_bb.getInt());
		_fmtTag = Short.reverseBytes(_bb.getShort());
		_fmtChannels = Short.reverseBytes(_bb.getShort());
		_fmtSamplesPerSec = Integer.reverseBytes(_bb.getInt());
		_fmtAvgBytesPerSec = Integer.reverseBytes(_bb.getInt());
		_fmtBlockAlign = Short.reverseBytes(_bb.getShort());
		_fmtBitsPerSample = Short.reverseBytes(_bb.getShort());
		byte[] _data = new byte[4];
		_bb.get(_data);
		// Size of the data chunk, used both as the static buffer size and as the number of bytes
		// written starting at offset 44.
		int _len = Integer.reverseBytes(_bb.getInt());

		int _sampleRateInHz, _bufferSizeInBytes;
		int _channelConfig, _audioFormat;
		_sampleRateInHz = _fmtSamplesPerSec;
		_bufferSizeInBytes = _len;
		if(_fmtChannels == 1)
			_channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		else if(_fmtChannels == 2)
			_channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		else
			_channelConfig = AudioFormat.CHANNEL_CONFIGURATION_INVALID;
		if(_fmtBitsPerSample == 8)
			_audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		else if(_fmtBitsPerSample == 16)
			_audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		else
			_audioFormat = AudioFormat.ENCODING_INVALID;
		// Frame count is data bytes divided by bytes per frame. Example: 16-bit stereo has
		// block-align 4, so 88200 bytes give 22050 frames, half a second at 44100 Hz.
		_info[0] = _bufferSizeInBytes / _fmtBlockAlign;//总帧数
		//创建
		AudioTrack _streamer = new AudioTrack(AudioManager.STREAM_MUSIC, _sampleRateInHz, _channelConfig, _audioFormat, _bufferSizeInBytes, AudioTrack.MODE_STATIC);
		//写
		_streamer.write(_array, 44, _bufferSizeInBytes);
		return _streamer;
	}

	//停止播放
	public void GEAudioManagerAudioTrackStop(AudioTrack player)
	{
		player.stop();
	}

	//播放
	public void GEAudioManagerAudioTrackPlay(AudioTrack player)
	{
		player.play();
	}

	//释放资源
	public void GEAudioManagerAudioTrackRelease(AudioTrack player)
	{
		player.release();
	}

	//获取当前播放帧数
	public int GEAudioManagerAudioTrackGetCurrentFrame(AudioTrack player)
	{
		// Position is in frames since playback started, in the same unit as _info[0] from
		// GEAudioManagerAudioTrackCreate, so the two can be compared to detect the end of a clip.
		return player.getPlaybackHeadPosition();
	}

	//播放状态
	public int GEAudioManagerAudioTrackGetPlayState(AudioTrack player)
	{
		// Returns one of AudioTrack's PLAYSTATE_STOPPED, PLAYSTATE_PAUSED or PLAYSTATE_PLAYING
		// values.
		return player.getPlayState();
	}

	//平台接口
	public void PlatformAPIOpenURL(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Prefers the stock browser component. Where that activity is absent, startActivity throws
		// ActivityNotFoundException and the URL goes to a browser the system offers.
		intent.setClassName("com.android.browser","com.android.browser.BrowserActivity" );
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setComponent(null);
			// Clearing the component turns the intent into an implicit view request; if no app can
			// handle it, this second call throws to the caller.
			mContext.startActivity(intent);
		}
	}

	//平台接口
	public String PlatformAPIGetDeviceName()
	{
		return Build.MODEL;
	}

	//安卓版本
	public String PlatformAPIGetSystemVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public String PlatformAPIGetAppVersion()
	{
		// The literal text "null" is returned, not a null reference, when the package lookup
		// fails.
		String _strAppVersion = "null";
		try {
			_strAppVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return _strAppVersion;
	}

	//Bundle id
	public String PlatformAPIGetBundleID()
	{
		return mContext.getPackageName();
	}

	//MAC
	public String PlatformAPIGetWifiMacAddress()
	{
		WifiManager _mgr = (WifiManager)mContext.getSystemService(mContext.WIFI_SERVICE);
		WifiInfo _info = _mgr.getConnectionInfo();
		// Colons are stripped and hex is uppercased: "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF".
		// With no address (Wi-Fi off or absent) the result is "".
		if(_info.getMacAddress() == null)
			return "";
		return _info.getMacAddress().replace(":","").toUpperCase();			
	}
	
	//泡消息窗口
	public void PlatformAPIPopAlertView(String[] strs)
	{
		// Each UI request follows the same pattern: arguments go into a Bundle under keys the
		// handler reads, and the message type is the ordinal of a MESSAGE constant. The work is
		// asynchronous and runs later on the handler's thread, so this method returns before
		// anything is shown.
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_POP_ALERT_VIEW.ordinal());
		Bundle data = new Bundle();
		data.putStringArray("strs", strs);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}


	//文本框
	public void GETextFieldCreate(int key, boolean multiline)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_TEXT_FIELD_CREATE_ONLY.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putBoolean("multiLine", multiline);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	public void GETextFieldSetRect(int key, float x, float y, float w, float h)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_TEXT_FIELD_SET_RECT.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putFloat("x", x);
		data.putFloat("y", y);
		data.putFloat("w", w);
		data.putFloat("h", h);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	public boolean GETextFieldCanCreate()
	{
		// Returns the handler's canBeWait result; only when it is false is a
		// MESSAGE_TEXT_FIELD_CAN_CREATE request also posted.
		boolean r = mHandler.canBeWait();
		if(r == false)
			mHandler.sendEmptyMessage(GTActivityHandler.MESSAGE.MESSAGE_TEXT_FIELD_CAN_CREATE.ordinal());
		return r;
	}
	public void GETextFieldCreate(int key, int x, int y, int w, int h, int keyboard_type, int line_type, int alignment)
	{
		// Overload that carries integer geometry and input options; the two-argument
		// GETextFieldCreate posts a different message type that carries only key and multiLine.
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_TEXT_FIELD_CREATE.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putInt("x", x);
		data.putInt("y", y);
		data.putInt("w", w);
		data.putInt("h", h);
		data.putInt("keyboard_type", keyboard_type);
		data.putInt("line_type", line_type);
		data.putInt("alignment", alignment);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	public void GETextFieldRelease(int key)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_TEXT_FIELD_RELEASE.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	public void GETextFieldHide(int key, boolean hide)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_TEXT_FIELD_HIDE.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putBoolean("hide", hide);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	public void GETextFieldEdit(int key, boolean bEdit)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_TEXT_FIELD_EDIT.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putBoolean("edit", bEdit);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	public void GETextFieldSetTextColor(int key, int RGBA8)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_TEXT_FIELD_SET_TEXT_COLOR.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putInt("RGBA8", RGBA8);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	public void GETextFieldSetBackgroundColor(int key, int RGBA8)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_TEXT_FIELD_SET_BACKGROUND_COLOR.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putInt("RGBA8", RGBA8);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	public void GETextFieldSetFontSize(int key, int size)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_TEXT_FIELD_SET_FONT_SIZE.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putInt("size", size);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	public void GETextFieldSetText(int key, String str)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_TEXT_FIELD_SET_TEXT.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putString("str", str);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	public void GETextFieldSetPosition(int key, int x, int y)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_TEXT_FIELD_SET_POSITION.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putInt("x", x);
		data.putInt("y", y);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	public boolean GETextFieldIsEditing(int key)throws InterruptedException
	{
		// Unlike the posting methods, this reads state straight from the handler; the call
		// declares InterruptedException, so it may wait on the handler.
		return mHandler.textFieldIsEditing(key);
	}
	public String GETextFieldGetText(int key)throws InterruptedException
	{	
		return mHandler.textFieldGetText(key);
	}
	public void GETextFieldSetSecureTextEntry(int key, boolean secure)
	{
		 Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_TEXT_FIELD_SET_SECURE_TEXT_ENTRY.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putBoolean("secure", secure);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	//选择框
	public void GEPickerViewCreate(int key, String[][] dataSource, String button)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_PICKER_VIEW_CREATE.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		// A Bundle cannot hold a String[][] directly, so the columns are stored as a count plus
		// keys "dataSource_0", "dataSource_1" and so on. Example: two columns give arrayCount 2
		// and those two keys.
		data.putInt("arrayCount", dataSource.length);

		for(int i = 0; i < dataSource.length; ++i)
		{
			data.putStringArray("dataSource_" + i, dataSource[i]);
		}
		data.putString("button", button);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	public void GEPickerViewRelease(int key)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_PICKER_VIEW_RELEASE.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	public void GEPickerViewHide(int key, boolean hide)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_PICKER_VIEW_HIDE.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putBoolean("hide", hide);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	public void GEPickerViewSelect(int key, int row)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_PICKER_VIEW_SELECT.ordinal());
		Bundle data = new Bundle();
		data.putInt("key", key);
		data.putInt("row", row);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}
	public int GEPickerViewSelected(int key)throws InterruptedException
	{
		return mHandler.pickerViewSelected(key);
	}
	
	public void PayInDownJoyWindow(float _money)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_PAY_IN_DOWNJOY.ordinal());
		// The amount is truncated to whole units: 9.99 is sent as 9.
		msg.arg1 = (int)_money;
		mHandler.sendMessage(msg);
	}
	
	public void LoginDownJoyWindow(int nLoginOption)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_LOGIN_DOWNJOY.ordinal());
		msg.arg1 = nLoginOption;
		mHandler.sendMessage(msg);
	}
	
	public void DownloadNewVersion()
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_DOWNLOAD_NEWVIRSION.ordinal());
		mHandler.sendMessage(msg);
	}
	public void PlatfromCheckVersion()
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_PLATFORM_CHECK_VIRSION.ordinal());
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Sent as msg.obj rather than in a Bundle; its package-private fields are filled here and read
	 * on the handler's side. Fields that are not set stay 0 or null, so a notify web view has a
	 * null url.
	 */
	public class WebViewData
	{
		int x;
		int y;
		int width;
		int height;
		int type;
		String url;
	}

	public void CreateWebView(String url, int x, int y, int width, int height)
	{
		Log.e("GTWeb", "CreateWebView1111111111111");
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_WEBVIEW_CREATE.ordinal());
		WebViewData _ws = new WebViewData();
		_ws.x = x;
		_ws.y = y;
		_ws.width = width;
		_ws.height = height;
		_ws.url = url;
		msg.obj = _ws;
		// Type 0 marks the plain web view; CreateNotifyWebView passes its own type. Setting it
		// after msg.obj is assigned still takes effect, because the same object is sent
		// afterwards.
		_ws.type=0;
		mHandler.sendMessage(msg);
	}
	public void CreateNotifyWebView(float x, float y, float width, float height,int type)
	{
		Log.e("GTWeb", "CreateWebView1111111111111");
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_NOTIFYWEBVIEW_CREATE.ordinal());
		WebViewData _ws = new WebViewData();
		// Float coordinates are truncated toward zero: 12.9 becomes 12.
		_ws.x = (int)x;
		_ws.y = (int)y;
		_ws.width = (int)width;
		_ws.height = (int)height;
		_ws.type = type;
		msg.obj = _ws;
		mHandler.sendMessage(msg);
	}
	
	public void ShowWebView()
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_WEBVIEW_SHOW.ordinal());
		mHandler.sendMessage(msg);
	}
	public void HideWebView()
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_WEBVIEW_HIDE.ordinal());
		mHandler.sendMessage(msg);
	}
	
	public void ReleaseWebView()
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_WEBVIEW_RELEASE.ordinal());
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Passed as msg.obj by ShowInputWindow to carry the initial text, length limit and multi-line
	 * flag.
	 */
	public class InputData
	{
		String strInit;
		int nLength;
		boolean bMulLine;
	}
	public  void ShowInputWindow(String strInit,int nLength,boolean bMulLine,int nPointEditText)
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_SHOW_INPUTWINDOW.ordinal());
		InputData tmpInputData=new InputData();
		tmpInputData.strInit=strInit;
		tmpInputData.nLength=nLength;
		tmpInputData.bMulLine=bMulLine;
		msg.obj=tmpInputData;
		// Stored before the message is sent, so the value is already in place when the handler
		// processes the request.
		m_nPointJniEditText=nPointEditText;
		mHandler.sendMessage(msg);
	}
	
	public void EnterPlatformCenter()
	{
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_ENTER_PLATFORM_CENTER.ordinal());
		mHandler.sendMessage(msg);
	}
	
	public static boolean isNetworkAvailable(Context context)  
	{  
		boolean _ret = false;
    	
		ConnectivityManager _cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
     
		if (_cm != null)  
		{  
			// Returns true at the first network whose state is CONNECTED; with no
			// ConnectivityManager, a null list or no connected network the result is false.
			NetworkInfo[] _info = _cm.getAllNetworkInfo(); 
			if (_info != null)  
			{  
				for(NetworkInfo netInfo : _info)
				{           
					if (netInfo.getState() == NetworkInfo.State.CONNECTED)  
					{
						_ret = true;
						return _ret;
					}
				}  
			}  
		}  
     
		return _ret;  
	}
	
	public String GenerateUUID()
	{
		UUID _uuid = UUID.randomUUID();
		
		// Removing the dashes turns the 36-character form into 32 hex digits, e.g.
		// "123e4567-e89b-..." becomes "123e4567e89b...".
		String[] tmpStr = _uuid.toString().split("-");
     
        String strUUID = "";
        for (String string : tmpStr) 
        {
        	strUUID += string;
        }
        
        // Kept so that GetUUID returns the same value until GenerateUUID is called again.
        m_strUUID=strUUID;
    
        return m_strUUID;    
	}
	
	public String GetUUID()
	{
		return m_strUUID;  
	}
	
	public String ThirdPlantformName()
	{
		return "vendorplat";
	}
	
	public String OurPlantformName()
	{
		return "vendorplat@14144";
	}
	
	public String GameServerName()
	{
		return "game.vendorplat.example";
	}
	
	//************************sdk*****************************************
	public String Device_nation()
	{
		// Country code of the default locale, which is "" when the locale has no country.
		return Locale.getDefault().getCountry();
	}
	
	public String Device_Id()
	{
		// ANDROID_ID comes from the system's secure settings, not from any hardware identifier.
		return Settings.Secure.getString(mContext.getContentResolver(),  
                Settings.Secure.ANDROID_ID);  
	}
	
	public String Device_language()
	{
		return Locale.getDefault().getLanguage(); 
	}
		
	public String Device_type()
	{
		// Returns the same value as PlatformAPIGetDeviceName.
		return Build.MODEL;
	}

	public String Android_SDK()
	{
		// Returns the same value as PlatformAPIGetSystemVersion.
		return Build.VERSION.RELEASE;
	}
	
	public int Download_Way()
	{
		Log.v("GTSdk","----Download_Way111111111111==");
		// The constant fits in a short (max 32767) and is widened to int on return.
		short a = Short.parseShort("14144");
		Log.v("GTSdk","----Download_Way=="+a);
		return a;
	}
	
	//************************sdk*****************************************
	
	ClipboardManager clipboard;
	public void SetCopyContent(String CopyContent) 
	{
		// Uses the legacy android.text ClipboardManager; the field is looked up again on every
		// call.
		clipboard = (ClipboardManager)mContext. getSystemService(mContext. CLIPBOARD_SERVICE);  
		clipboard.setText(CopyContent);
	}
	
	public void GetCopyContent()
	{
		// Only posts a request; this method returns no clipboard content.
		Message msg = mHandler.obtainMessage(GTActivityHandler.MESSAGE.MESSAGE_GET_COPYCONTENT.ordinal());
		mHandler.sendMessage(msg);
	}
	
	private Time mTime;
	public int GetTimeYear()
	{
		// GetTimeYear takes the snapshot that the other time getters read. It must be called
		// first, or they throw NullPointerException. Reading all fields after a single GetTimeYear
		// call gives values from one consistent moment.
		mTime = new Time(); 
		mTime.setToNow(); 
		return mTime.year; 
	}
	public int GetTimeMonth()
	{
		// Zero-based: January is 0 and March is 2.
		return mTime.month; 
	}
	public int GetTimeDay()
	{
		return mTime.monthDay; 
	}
	public int GetTimeHour()
	{
		return mTime.hour; 
	}
	public int GetTimeMin()
	{
		return mTime.minute; 
	}
	public int GetTimeSec()
	{
		return mTime.second; 
	}

	public int GetTimeTotalSec()
	{
		int year;
		Calendar c = Calendar.getInstance();
		year = mTime.year; 
		int month = mTime.month; 
		int date = mTime.monthDay; 
		// Time and Calendar both use zero-based months, so the snapshot's values pass through
		// unchanged. set(y, m, d) keeps the hour, minute and second of getInstance, so the result
		// is the snapshot's date at this call's wall-clock time, not midnight. Epoch seconds are
		// cast to int and wrap once they exceed Integer.MAX_VALUE.
		c.set(year, month, date);
		return (int)(((c.getTime().getTime()) / 1000));
	}
}
