/*
 * Stand-in for javacv's FFmpeg avutil binding, as FFmpegWaterMark calls it. FFmpeg itself is not
 * part of this build: the structures are plain Java objects on javacpp's Pointer, and every call
 * that would need FFmpeg's work fails with AVERROR_ENOSYS (see avformat, avcodec, avfilter).
 */
package com.googlecode.javacv.cpp;

import com.googlecode.javacpp.BytePointer;
import com.googlecode.javacpp.Pointer;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class avutil {
	public static final int AVERROR_EOF = -541478725;
	/** "Function not implemented": FFmpeg is not here. */
	public static final int AVERROR_ENOSYS = -38;
	public static final int AV_LOG_ERROR = 16;
	public static final int AVMEDIA_TYPE_VIDEO = 0;

	public static class AVDictionary extends Pointer {
	}

	public static class AVRational extends Pointer {
		public int num() {
			return 0;
		}

		public int den() {
			return 1;
		}
	}

	public static class AVFrame extends Pointer {
		private long mPts = 0;

		public AVFrame pts(long aPts) {
			mPts = aPts;
			return this;
		}
	}

	public static long av_frame_get_best_effort_timestamp(AVFrame aFrame) {
		return aFrame.mPts;
	}

	public static int av_strerror(int aError, BytePointer aBuffer, long aSize) {
		aBuffer.putString(aError == AVERROR_EOF ? "End of file" : aError == AVERROR_ENOSYS ? "FFmpeg is not available" : "Error " + aError);
		return 0;
	}

	public static void av_log(Pointer aContext, int aLevel, String aText) {
		android.util.Log.println(aLevel <= AV_LOG_ERROR ? android.util.Log.ERROR : android.util.Log.INFO, "avutil", aText);
	}

	public static void av_free(Pointer aPointer) {
	}

	public static ByteBuffer av_strdup(String aText) {
		byte[] t = (aText + "\0").getBytes(Charset.forName("UTF-8"));
		ByteBuffer tBuffer = ByteBuffer.allocateDirect(t.length);
		tBuffer.put(t).flip();
		return tBuffer;
	}
}
