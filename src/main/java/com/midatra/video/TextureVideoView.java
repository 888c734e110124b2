/*
 * Plays a video file on a TextureView through the MediaPlayer held by the MediaPlayerManager
 * singleton. init registers prepared, completion and error listeners on that player, and the view
 * hands it a Surface built from its SurfaceTexture once the texture becomes available. play stores
 * the path, and replay releases the player, registers the listeners again, resets it, then sets
 * the surface and data source and calls prepareAsync. Playback starts in onPrepared. When the
 * screen turns off the view pauses and saves the position, and it resumes when the screen turns
 * on.
 */
package com.midatra.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;

import com.vellania.adapter.MediaPlayerManager;
import com.vellania.util.BFLOG;

public class TextureVideoView extends TextureView implements SurfaceTextureListener{
	private String TAG = "TextureVideoView";
	private TextureVideoViewListener mTextureVideoViewListener = null;
	private String mPlayFilePath = null;
	private Surface mSurface = null;
	public TextureVideoView(Context context) {
		super(context);
		init();
	}
	
	public TextureVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setTextureVideoViewListener(TextureVideoViewListener aTextureVideoViewListener) {
		mTextureVideoViewListener = aTextureVideoViewListener;
	}
	
	public void setNull() {
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Leaving the window releases the shared player.
		stop();
	}

	public void init() {
		MediaPlayerManager.getInstance().getMediaplayer().setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// prepareAsync returns before preparation finishes, so playback starts only here.
				MediaPlayerManager.getInstance().getMediaplayer().start();
				if (mTextureVideoViewListener != null) {
					mTextureVideoViewListener.onPlayStart();
				}
			}
		});
		
		MediaPlayerManager.getInstance().getMediaplayer().setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
				if (mTextureVideoViewListener != null) {
					mTextureVideoViewListener.onPlayFinish();
				}	
			}
		});
		MediaPlayerManager.getInstance().getMediaplayer().setOnErrorListener(new OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				stop();
				showLog(what, extra);
				if (mTextureVideoViewListener != null) {
					mTextureVideoViewListener.onPlayError();
				}
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		});
		
		// When init runs again from replay, this attaches a surface that already exists to the
		// current player.
		if (mSurface != null) {
			MediaPlayerManager.getInstance().getMediaplayer().setSurface(mSurface);
		}
		
		setSurfaceTextureListener(this);
	}

	private void showLog(int what,int extra){
		if(what==MediaPlayer.MEDIA_ERROR_SERVER_DIED){//媒体服务进程已终止
			BFLOG.e(TAG +"-what", "MEDIA_ERROR_SERVER_DIED");
		}else if(what==MediaPlayer.MEDIA_ERROR_UNKNOWN){//未指定明确错误
			BFLOG.e(TAG +"-what", "MEDIA_ERROR_UNKNOWN");
		}else{
			BFLOG.e(TAG+"-what", "UNKNOWN");
		}
		
		if(extra==MediaPlayer.MEDIA_ERROR_IO){// 文件或网络相关的IO操作错误
			BFLOG.e(TAG+"-extra", "MEDIA_ERROR_IO");
		}else if(extra==MediaPlayer.MEDIA_ERROR_MALFORMED){//码流不符合相关编码标准或文件规范
			BFLOG.e(TAG+"-extra", "MEDIA_ERROR_MALFORMED");
		}else if(extra==MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK){//流的容器格式不支持渐进式播放
			BFLOG.e(TAG+"-extra", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
		}else if(extra==MediaPlayer.MEDIA_ERROR_TIMED_OUT){//一些操作需要太长时间来完成，通常超过3 ~ 5秒
			BFLOG.e(TAG+"-extra", "MEDIA_ERROR_TIMED_OUT");
		}else if(extra==MediaPlayer.MEDIA_ERROR_UNSUPPORTED){//码流符合规范，但播放框架不支持该特性
			BFLOG.e(TAG+"-extra", "MEDIA_ERROR_UNSUPPORTED");
		}else{
			BFLOG.e(TAG+"-extra", "UNKNOWN");
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
		BFLOG.e(TAG, "onSurfaceTextureAvailable");
		// Kept so that replay and init can attach it to the player again later.
		mSurface = new Surface(surfaceTexture);
		if (MediaPlayerManager.getInstance().getMediaplayer() != null) {
			MediaPlayerManager.getInstance().getMediaplayer().setSurface(mSurface);
		}
		
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		BFLOG.e(TAG, "onSurfaceTextureDestroyed");
		if (mTextureVideoViewListener != null) {
			mTextureVideoViewListener.onPlayFinish();
		}
		surface.release();
		mSurface.release();
		// Cleared so that later init and replay calls skip setSurface.
		mSurface = null;
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		BFLOG.e(TAG, "onSurfaceTextureSizeChanged");
		
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}
	
	/**
	 * -1 means no paused position is saved; a screen state of -1 means none has been seen yet, so
	 * the first callback is always handled.
	 */
	private int currentposition = -1;
	private int currentscreenState = -1;
	@Override
	//屏幕关闭时暂停播放，屏幕打开时恢复播放
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		if (currentscreenState != screenState)
		{
			currentscreenState = screenState;
			if (SCREEN_STATE_ON == screenState) {
				// With no player, replay restarts the file from the start, because it does not
				// seek to the saved position.
				if (currentposition != -1) {
					if (MediaPlayerManager.getInstance().getMediaplayer() == null) {
						replay();
					}else {
						MediaPlayerManager.getInstance().getMediaplayer().seekTo(currentposition);
						MediaPlayerManager.getInstance().getMediaplayer().setScreenOnWhilePlaying(true);
						MediaPlayerManager.getInstance().getMediaplayer().start();
					}
					currentposition = -1;
				}
			} else if (SCREEN_STATE_OFF == screenState) {
				if (MediaPlayerManager.getInstance().getMediaplayer() != null && MediaPlayerManager.getInstance().getMediaplayer().isPlaying()) {
					// The saved position is in milliseconds, e.g. 12500 for 12.5 s, and seekTo
					// uses it when the screen turns on.
					currentposition = MediaPlayerManager.getInstance().getMediaplayer().getCurrentPosition();
					MediaPlayerManager.getInstance().getMediaplayer().pause();
				}
				
			}
		}
		
	}

	private void replay() {
		// A null or empty path does nothing.
		if ((mPlayFilePath != null) && (mPlayFilePath.length() > 0)) {
			stop();
			init();
			// reset puts the player back in its idle state, which setDataSource requires.
			MediaPlayerManager.getInstance().getMediaplayer().reset();
			if (mSurface != null) {
				MediaPlayerManager.getInstance().getMediaplayer().setSurface(mSurface);
			}
			
			try {
				MediaPlayerManager.getInstance().getMediaplayer().setDataSource(mPlayFilePath);
				MediaPlayerManager.getInstance().getMediaplayer().setScreenOnWhilePlaying(true);
				MediaPlayerManager.getInstance().getMediaplayer().setLooping(false);
			} catch (Exception e) {
				e.printStackTrace();
				if (mTextureVideoViewListener != null) {
					mTextureVideoViewListener.onPlayError();
				}
				return;
			}
			
			MediaPlayerManager.getInstance().getMediaplayer().prepareAsync();
		}
	}
	
	
	public void play(String aPath) {
		// The path is kept so that turning the screen on can call replay when no player is
		// present.
		mPlayFilePath = aPath;
		replay();
	}
	
	/**
	 * onPlayFinish fires both when playback completes and when the surface texture is destroyed.
	 */
	public interface TextureVideoViewListener {
		public void onPlayStart();
		public void onPlayError();
		public void onPlayFinish();
	}

	public void stop() {
		// The player is released through the manager only if one is present.
		if (MediaPlayerManager.getInstance().getMediaplayer() != null) {
			MediaPlayerManager.getInstance().release();
		}
	}
}
