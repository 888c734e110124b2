/* Stand-in for javacv's FFmpeg avformat binding, as FFmpegWaterMark calls it: FFmpeg is not part of this build, so opening or reading a file fails with avutil.AVERROR_ENOSYS. */
package com.googlecode.javacv.cpp;

import com.googlecode.javacpp.Pointer;

public class avformat {
	public static class AVStream extends Pointer {
		private final avcodec.AVCodecContext mCodec = new avcodec.AVCodecContext();

		public avcodec.AVCodecContext codec() {
			return mCodec;
		}
	}

	public static class AVFormatContext extends Pointer {
		public AVFormatContext(Pointer aPointer) {
			super(aPointer);
		}

		public AVStream streams(int aIndex) {
			return new AVStream();
		}
	}

	public static void av_register_all() {
	}

	public static int avformat_open_input(AVFormatContext aContext, String aPath, Pointer aFormat, avutil.AVDictionary aOptions) {
		return avutil.AVERROR_ENOSYS;
	}

	public static int avformat_find_stream_info(AVFormatContext aContext, avutil.AVDictionary aOptions) {
		return avutil.AVERROR_ENOSYS;
	}

	public static int av_find_best_stream(AVFormatContext aContext, int aType, int aWanted, int aRelated, avcodec.AVCodec aDecoder, int aFlags) {
		return avutil.AVERROR_ENOSYS;
	}

	public static int av_read_frame(AVFormatContext aContext, avcodec.AVPacket aPacket) {
		return avutil.AVERROR_ENOSYS;
	}

	public static void avformat_close_input(AVFormatContext aContext) {
	}
}
