/* Stand-in for javacv's FFmpeg avfilter binding, as FFmpegWaterMark calls it: FFmpeg is not part of this build, so building or running a filter graph fails with avutil.AVERROR_ENOSYS. */
package com.googlecode.javacv.cpp;

import com.googlecode.javacpp.BytePointer;
import com.googlecode.javacpp.IntPointer;
import com.googlecode.javacpp.Pointer;
import com.googlecode.javacpp.PointerPointer;

public class avfilter {
	public static class AVFilter extends Pointer {
	}

	public static class AVFilterContext extends Pointer {
		public AVFilterContext(Pointer aPointer) {
			super(aPointer);
		}
	}

	public static class AVFilterGraph extends Pointer {
	}

	public static class AVFilterInOut extends Pointer {
		public AVFilterInOut name(BytePointer aName) {
			return this;
		}

		public AVFilterInOut filter_ctx(AVFilterContext aContext) {
			return this;
		}

		public AVFilterInOut pad_idx(int aIndex) {
			return this;
		}

		public AVFilterInOut next(AVFilterInOut aNext) {
			return this;
		}
	}

	public static class AVBufferSinkParams extends Pointer {
		public IntPointer pixel_fmts() {
			return new IntPointer((Pointer) null);
		}

		public AVBufferSinkParams pixel_fmts(IntPointer aPixelFormats) {
			return this;
		}
	}

	public static class AVFilterBufferRefVideoProps extends Pointer {
		public int w() {
			return 0;
		}

		public int h() {
			return 0;
		}
	}

	public static class AVFilterBufferRef extends Pointer {
		public AVFilterBufferRefVideoProps video() {
			return new AVFilterBufferRefVideoProps();
		}

		public PointerPointer data() {
			return new PointerPointer((Pointer) null);
		}

		public BytePointer data(int aPlane) {
			return new BytePointer((Pointer) null);
		}
	}

	public static void avfilter_register_all() {
	}

	public static AVFilter avfilter_get_by_name(String aName) {
		return new AVFilter();
	}

	public static AVFilterInOut avfilter_inout_alloc() {
		return new AVFilterInOut();
	}

	public static AVFilterGraph avfilter_graph_alloc() {
		return new AVFilterGraph();
	}

	public static AVBufferSinkParams av_buffersink_params_alloc() {
		return new AVBufferSinkParams();
	}

	public static int avfilter_graph_create_filter(AVFilterContext aContext, AVFilter aFilter, String aName, String aArgs, Pointer aOpaque, AVFilterGraph aGraph) {
		return avutil.AVERROR_ENOSYS;
	}

	public static int avfilter_graph_parse(AVFilterGraph aGraph, String aFilters, AVFilterInOut aInputs, AVFilterInOut aOutputs, Pointer aLogContext) {
		return avutil.AVERROR_ENOSYS;
	}

	public static int avfilter_graph_config(AVFilterGraph aGraph, Pointer aLogContext) {
		return avutil.AVERROR_ENOSYS;
	}

	public static int av_buffersrc_add_frame(AVFilterContext aContext, avutil.AVFrame aFrame) {
		return avutil.AVERROR_ENOSYS;
	}

	public static int av_buffersink_get_buffer_ref(AVFilterContext aContext, AVFilterBufferRef aRef, int aFlags) {
		return avutil.AVERROR_ENOSYS;
	}

	public static void avfilter_unref_bufferp(AVFilterBufferRef aRef) {
	}

	public static void avfilter_graph_free(AVFilterGraph aGraph) {
	}
}
