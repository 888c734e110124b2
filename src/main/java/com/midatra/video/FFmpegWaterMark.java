/*
 * Decodes the video stream of a file, runs each decoded frame through an FFmpeg filter graph that
 * overlays an image, and appends each filtered frame's Y, U and V planes as raw bytes to "<video
 * path>.out". execution() must open the input before building the graph, because init_filters
 * sizes the buffer source from the codec context that open_input_file stores. It then pulls
 * packets, decodes them, feeds the graph and drains it, and always finishes in gotoEndExec, which
 * frees the graph and closes the decoder and input. The stream index, codec context and format
 * context are static, so every instance shares them.
 */
package com.midatra.video;

import static com.googlecode.javacv.cpp.avcodec.*;
import static com.googlecode.javacv.cpp.avfilter.*;
import static com.googlecode.javacv.cpp.avformat.*;
import static com.googlecode.javacv.cpp.avutil.*;

import com.vellania.util.BFLOG;
import com.googlecode.javacpp.BytePointer;
import com.googlecode.javacpp.IntPointer;
import com.googlecode.javacv.cpp.avcodec;
import com.googlecode.javacv.cpp.avfilter;
import com.googlecode.javacv.cpp.avformat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class FFmpegWaterMark {
	/**
	 * The static block runs once per class load, before any instance looks up the "buffer" and
	 * "ffbuffersink" filters or opens a file.
	 */
	private static final String TAG = "FFmpegWaterMark";
	private static int video_stream_index = -1;
	private static AVCodecContext pCodecCtx = null;
	private static AVFormatContext pFormatCtx = null;

	static {
		avfilter.avfilter_register_all();
		avcodec.avcodec_register_all();
		avformat.av_register_all();
	}
	private String mVideoPath = null;
	private String mOutPutVideoPath = null;
	private AVFilterGraph filter_graph;
	/**
	 * Empty native wrappers; avfilter_graph_create_filter and avformat_open_input fill them in.
	 */
	private AVFilterContext buffersink_ctx = new AVFilterContext(null);
	private AVFilterContext buffersrc_ctx = new AVFilterContext(null);
	private AVFormatContext mAVFormatContext = new AVFormatContext(null);
	/**
	 * The movie source loads the image as [wm], and overlay draws it on [in] with its top-left
	 * corner 5 pixels right of and 5 pixels below the frame's corner.
	 */
	private String filter_descr = "movie=[imagepath][wm];[in][wm]overlay=5:5[out]";

	public FFmpegWaterMark(String aVideoPath, String aWaterMarkImagePath) {
		mVideoPath = aVideoPath;
		mOutPutVideoPath = aVideoPath + ".out";
		// For example, "/sdcard/logo.png" gives
		// "movie=/sdcard/logo.png[wm];[in][wm]overlay=5:5[out]".
		filter_descr = filter_descr.replace("[imagepath]", aWaterMarkImagePath);
	}

	public int execution() {
		int ret = 0;
		boolean gotoend = false;
		AVPacket packet = new AVPacket();
		AVFrame frame = new AVFrame();
		IntPointer got_frame = new IntPointer(0);
		if ((ret = open_input_file(mVideoPath)) < 0) {
			gotoend = true;
		}
		if (!gotoend && (ret = init_filters(filter_descr)) < 0) {
			gotoend = true;
		}
		if (!gotoend) {
			// If the output file cannot be opened, ret becomes -1 and the null handle skips the
			// loop, so cleanup still runs.
			RandomAccessFile tRandomAccessFile = null;
			try {
				tRandomAccessFile = new RandomAccessFile(mOutPutVideoPath, "rw");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				ret = -1;
			}
			readLoop:
			while (tRandomAccessFile != null) {
				AVFilterBufferRef picref = new AVFilterBufferRef();
				// A negative result means end of input or a read error; ret keeps its value from
				// the last pass.
				if (av_read_frame(pFormatCtx, packet) < 0) 
					break;
				if (packet.stream_index() == video_stream_index) {
					avcodec_get_frame_defaults(frame);
					// Cleared before decoding, so a packet that yields no picture reads as "no
					// frame".
					got_frame.put(0);
					if ((ret = avcodec_decode_video2(pCodecCtx, frame, got_frame, packet)) < 0) {
						BFLOG.e(TAG, "Error decoding video\n");
						break;
					}
					// The decoder may hold frames back, so a packet without a finished picture
					// just moves on to the next packet.
					if (!got_frame.isNull() && got_frame.get() != 0) {
						frame.pts(av_frame_get_best_effort_timestamp(frame));
					} else {
						continue;
					}
					// Once a frame is in, the inner loop pulls every filtered frame that is ready,
					// until the sink reports EAGAIN or EOF.
					if (av_buffersrc_add_frame(buffersrc_ctx, frame) >= 0) {
						while (true) {
							ret = av_buffersink_get_buffer_ref(buffersink_ctx, picref, 0);
							if (ret == AVERROR_EOF || ret == -11) { // -11: AVERROR(EAGAIN), no frame ready yet
								ret = 0;
								break;
							}
							if (ret < 0) {
								break readLoop;
							}
							if (picref != null) {
								// With the sink limited to YUV420P, a 640x480 frame gives 307200 Y
								// bytes and 76800 bytes each for U and V.
								int y_size = picref.video().w() * picref.video().h();
								try {
									BytePointer tBytePointer = (BytePointer)picref.data().get(0);
									byte[] tBytes = new byte[y_size];
									tBytePointer.get(tBytes);
									tRandomAccessFile.write(tBytes, 0, y_size);// Y
									tBytes = new byte[y_size / 4];
									picref.data(1).get(tBytes);
									tRandomAccessFile.write(tBytes, 0, y_size / 4);// U
									picref.data(2).get(tBytes);
									tRandomAccessFile.write(tBytes, 0, y_size / 4);// V
								} catch (IOException e) {
									e.printStackTrace();
									ret = -1;
								}
								// Each output buffer is released after writing, whether or not the
								// write failed.
								avfilter.avfilter_unref_bufferp(picref);
								if (ret < 0) {
									break readLoop;
								}
							}
						}
					} else {
						BFLOG.e(TAG, "Error while feeding the filtergraph\n");
						break;
					}
				}
			}
			av_free_packet(packet);
			if (tRandomAccessFile != null) {
				try {
					tRandomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			ret = gotoEndExec(ret);
			
		} else {
			ret = gotoEndExec(ret);
		}

		// gotoEndExec turns every error except AVERROR_EOF into -1, so execution returns only 0 or
		// -1.
		return (ret < 0 && ret != AVERROR_EOF) ? ret : 0;
	}

	private int gotoEndExec(int ret) {
		if (filter_graph != null) {
			avfilter.avfilter_graph_free(filter_graph);
		}
		if (pCodecCtx != null) {
			avcodec_close(pCodecCtx);
		}
		if (pFormatCtx != null && !pFormatCtx.isNull()) {
			avformat_close_input(pFormatCtx);
		}
		// The FFmpeg error code is turned into text for the log before it is reduced to -1.
		if (ret < 0 && ret != AVERROR_EOF) {
			BytePointer buf = new BytePointer(1024);
			av_strerror(ret, buf, 1024L);
			BFLOG.e(TAG, "Error occurred: " + buf.getString() + "\n");
			ret = -1;
		}
		return ret;
	}

	private int open_input_file(String aPath) {
		int ret = 0;
		AVCodec dec = null;
		AVDictionary opt = null;
		ret = avformat_open_input(mAVFormatContext, aPath, null, null);
		// Stored even when opening fails; gotoEndExec checks isNull before closing.
		pFormatCtx = mAVFormatContext;
		if (ret < 0) {
			BFLOG.e(TAG, "Cannot open input file:" + aPath);
			return ret;
		}
		ret = avformat_find_stream_info(mAVFormatContext, opt);
		if (ret < 0) {
			BFLOG.e(TAG, "Cannot find stream information" + aPath);
			return ret;
		}
		// On success the result is the index of the chosen video stream.
		ret = av_find_best_stream(mAVFormatContext, AVMEDIA_TYPE_VIDEO, -1, -1, dec, 0);
		if (ret < 0) {
			BFLOG.e(TAG, "Cannot find a video stream in the input file\n");
			return ret;
		}
		video_stream_index = ret;
		// The stream's own codec context is opened as the decoder.
		pCodecCtx = mAVFormatContext.streams(video_stream_index).codec();
		if ((ret = avcodec_open2(pCodecCtx, dec, opt)) < 0) {
			av_log(null, AV_LOG_ERROR, "Cannot open video decoder\n");
			return ret;
		}
		return 0;
	}

	private int init_filters(final String filters_descr) {
		final AVFilter buffersrc = avfilter_get_by_name("buffer");
		final AVFilter buffersink = avfilter_get_by_name("ffbuffersink");
		final AVFilterInOut outputs = avfilter_inout_alloc();
		final AVFilterInOut inputs = avfilter_inout_alloc();
		filter_graph = avfilter_graph_alloc();
		// Describes the decoder output to the buffer source, e.g.
		// "video_size=640x480:pix_fmt=0:time_base=1/25:pixel_aspect=1/1".
		final String args = String.format("video_size=%dx%d:pix_fmt=%d:time_base=%d/%d:pixel_aspect=%d/%d", pCodecCtx.width(),
				pCodecCtx.height(), pCodecCtx.pix_fmt(), pCodecCtx.time_base().num(), pCodecCtx.time_base().den(),
				pCodecCtx.sample_aspect_ratio().num(), pCodecCtx.sample_aspect_ratio().den());
		int ret = avfilter_graph_create_filter(buffersrc_ctx, buffersrc, "in", args, null, filter_graph);
		if (ret < 0) {
			BFLOG.e(TAG, "Cannot create buffer source\n");
			return ret;
		}
		final AVBufferSinkParams buffersink_params = av_buffersink_params_alloc();
		buffersink_params.pixel_fmts().setNull();
		final IntPointer pixel_fmts = new IntPointer(0, -1); // YUV420P, then list terminator
		buffersink_params.pixel_fmts(pixel_fmts);
		ret = avfilter_graph_create_filter(buffersink_ctx, buffersink, "out", null, buffersink_params, filter_graph);
		av_free(buffersink_params);
		if (ret < 0) {
			BFLOG.e(TAG, "Cannot create buffer sink\n");
			return ret;
		}
		/* Endpoints for the filter graph. */
		ByteBuffer inByteBuffer = av_strdup("in");
		outputs.name(new BytePointer(inByteBuffer));
		outputs.filter_ctx(buffersrc_ctx);
		outputs.pad_idx(0);
		outputs.next(null);
		ByteBuffer outByteBuffer = av_strdup("out");
		inputs.name(new BytePointer(outByteBuffer));
		inputs.filter_ctx(buffersink_ctx);
		inputs.pad_idx(0);
		inputs.next(null);

		// The graph is configured only if parsing succeeded.
		if ((ret = avfilter_graph_parse(filter_graph, filters_descr, inputs, outputs, null)) >= 0)
			ret = avfilter_graph_config(filter_graph, null);
		return (ret < 0) ? ret : 0;
	}

}
