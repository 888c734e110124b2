/* Stand-in for javacv's FFmpeg avcodec binding, as FFmpegWaterMark calls it: FFmpeg is not part of this build, so opening a codec or decoding fails with avutil.AVERROR_ENOSYS. */
package com.googlecode.javacv.cpp;

import com.googlecode.javacpp.IntPointer;
import com.googlecode.javacpp.Pointer;

public class avcodec {
	public static class AVCodec extends Pointer {
	}

	public static class AVPacket extends Pointer {
		public int stream_index() {
			return -1;
		}
	}

	public static class AVCodecContext extends Pointer {
		public int width() {
			return 0;
		}

		public int height() {
			return 0;
		}

		public int pix_fmt() {
			return -1;
		}

		public avutil.AVRational time_base() {
			return new avutil.AVRational();
		}

		public avutil.AVRational sample_aspect_ratio() {
			return new avutil.AVRational();
		}
	}

	public static void avcodec_register_all() {
	}

	public static int avcodec_open2(AVCodecContext aContext, AVCodec aCodec, avutil.AVDictionary aOptions) {
		return avutil.AVERROR_ENOSYS;
	}

	public static void avcodec_get_frame_defaults(avutil.AVFrame aFrame) {
		aFrame.pts(0);
	}

	public static int avcodec_decode_video2(AVCodecContext aContext, avutil.AVFrame aFrame, IntPointer aGotFrame, AVPacket aPacket) {
		return avutil.AVERROR_ENOSYS;
	}

	public static void av_free_packet(AVPacket aPacket) {
	}

	public static int avcodec_close(AVCodecContext aContext) {
		return 0;
	}
}
