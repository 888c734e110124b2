/*
 * Records microphone audio as 16-bit mono PCM at 8 kHz, encodes it to an AMR file, and reports a
 * rough loudness value along the way. start() starts the AudioRecord and a background thread. That
 * thread reads PCM chunks, posts an amplitude value to a Handler, gathers the bytes into
 * fixed-size blocks and encodes each full block into the file at the path given to setOutputFile.
 * stop() clears the shared volatile flag, so the thread leaves its loop, encodes the leftover
 * bytes and closes the file. destroy() releases the native recorder, and failures reach the error
 * listener through the Handler.
 */
package com.vellania.chat;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.vellania.chatmodel.AmrEncodeDecode;
import com.vellania.util.BFLOG;

import java.io.RandomAccessFile;

/**
 * This class was not only used to record voice but also used to get max
 * amplitude.
 */
public class AudioRecorder {

	public static final int DEFAULT_SAMPLE_RATE = 8000;

    /**
     * Passed to setPositionNotificationPeriod, which counts in frames; at 8000 Hz, 4000 frames is
     * half a second of audio.
     */
    private static final int CALLBACK_PERIOD = 4000;

    private AudioRecord recorder;

    /**
     * Set by start() before the record thread begins and cleared by stop() on the caller's thread;
     * volatile so the record thread's loop sees the change at its next check.
     */
    private volatile boolean iSMoniteVolume = false;
    private String mCurrentRecordFilePath = null;
    private int mBufferSize;

    /**
     * Reset to 0 by the record thread when it starts, then written on the Handler's thread from
     * HANDLE_MAXAMPLITUDE messages, so readers see the value one message delivery late.
     */
    private int mMaxAmplitude = 0;
    AmrEncodeDecode mAmrEncodeDecode = null;
    OnAudioRecorderErrorListener mOnAudioRecorderErrorListener = null;
    
    Thread mRecordThread = null;

    /**
     * HANDLE_RECORDERFAIL (2) doubles as the error code passed to the listener for record-thread
     * failures, while start() and the constructor report -1.
     */
    private int HANDLE_MAXAMPLITUDE = 1;
	private int HANDLE_RECORDERFAIL = 2;

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread constructing the
     * AudioRecorder; that thread must have one, and amplitude updates and error callbacks run
     * there.
     */
    Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == HANDLE_MAXAMPLITUDE) {
				mMaxAmplitude = msg.arg1;
			} else
			if (msg.what == HANDLE_RECORDERFAIL) {
				if (mOnAudioRecorderErrorListener != null) {
					mOnAudioRecorderErrorListener.onError(AudioRecorder.this, HANDLE_RECORDERFAIL);
				}
			}
		}
	};

    public interface OnAudioRecorderErrorListener {
        void onError(AudioRecorder aRecorder, int aErrorCode);
    }

    /**
     * Construct a wrap of audio recorder.
     *
     * @param sampleRate
     *            the sample rate
     */
    private AudioRecorder(int sampleRate) {
        // The platform minimum buffer for 8000 Hz mono 16-bit; the record thread reads exactly
        // this many bytes per call and sizes its encode block from it.
        mBufferSize = AudioRecord.getMinBufferSize(DEFAULT_SAMPLE_RATE,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        mAmrEncodeDecode = new AmrEncodeDecode();

        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, DEFAULT_SAMPLE_RATE,
                AudioFormat.CHANNEL_CONFIGURATION_MONO,
                AudioFormat.ENCODING_PCM_16BIT, mBufferSize);

        recorder.setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {

            @Override
            public void onMarkerReached(AudioRecord recorder) {
                BFLOG.e(getClass().getSimpleName(), "onMarkerReached  Called");
            }

            @Override
            public void onPeriodicNotification(AudioRecord recorder) {
                BFLOG.e(getClass().getSimpleName(), "onPeriodicNotification  Called");
            }
        });
        // A failure here is reported with code -1 rather than thrown, so construction still
        // completes.
        try {
			recorder.setPositionNotificationPeriod(CALLBACK_PERIOD);
		} catch (Exception e) {
			if (mOnAudioRecorderErrorListener != null) {
				mOnAudioRecorderErrorListener.onError(this, -1);
			}
		}
    }

    /**
     * Construct a wrap of audio recorder and set the default sample rate is 8K.
     */
    public AudioRecorder() {
        this(DEFAULT_SAMPLE_RATE);
    }

    /**
     * Set the specific file path which would recorder.
     *
     * @param aRecordfile
     *            the file will recorder
     */
    public void setOutputFile(String aRecordfile) {
        mCurrentRecordFilePath = aRecordfile;
    }

    /**
     * Starts recording from the AudioRecord instance.
     */
    public void start() {
        // An uninitialized AudioRecord is reported as -1 and nothing starts; this must not run
        // after destroy(), which sets recorder to null.
        int status = recorder.getState();
        if (status == AudioRecord.STATE_UNINITIALIZED) {
        	if (mOnAudioRecorderErrorListener != null) {
        		mOnAudioRecorderErrorListener.onError(this, -1);
        	}
            return;
        }

        // A second start() while already recording reports -1 instead of starting another thread;
        // the flag must be true before StartMoniteVolume so the new thread's loop runs.
        if (!iSMoniteVolume) {
            recorder.startRecording();
            iSMoniteVolume = true;
            StartMoniteVolume();
        } else {
        	if (mOnAudioRecorderErrorListener != null) {
        		mOnAudioRecorderErrorListener.onError(this, -1);
        	}
        }

    }

    /**
     * Get the max amplitude from the recorder.
     * 
     * @return the max amplitude recorder
     */
    public int getMaxAmplitude() {
        // Before the first read of a recording this is 0, because the record thread resets it on
        // start.
        return mMaxAmplitude;

    }

    private void StartMoniteVolume() {
    	mRecordThread = new Thread() {
			@Override
			public void run() {
				try {
			    	// The handle s is passed to every encode call and freed by
			    	// EncoderInterfaceexit in the finally block, whether recording ends normally
			    	// or by exception.
			    	int s = mAmrEncodeDecode.EncoderInterfaceinit(0);
			    	RandomAccessFile writer = null;
			    	try {
			    	mMaxAmplitude = 0;
			    	
					// Mode "rws" writes content and metadata synchronously; setLength(0) truncates
					// any earlier recording at the same path, and the "#!AMR\n" header precedes
					// all encoded frames.
					writer = new RandomAccessFile(ChatUtils.getFilePath(mCurrentRecordFilePath), "rws");
		            writer.setLength(0);  
		            writer.write("#!AMR\n".getBytes());
		            
		            byte[] buffer = new byte[mBufferSize];
		            // next multiple of 6400 above the buffer size, so one read always fits
		            int defineSize = (mBufferSize/6400 + 1)*6400;
		            byte[] dataBuffer10k = new byte[defineSize];
		            byte[] moreBuffer = null;
		            int bufferOffset = 0;
		            while (iSMoniteVolume) {
		                if ((recorder != null) && (recorder.getState() == AudioRecord.STATE_INITIALIZED)) {
		                    int size = recorder.read(buffer, 0, buffer.length);
		                    if (size == AudioRecord.ERROR_INVALID_OPERATION ||
		                    	size == AudioRecord.ERROR_BAD_VALUE) {
									mHandler.sendEmptyMessage(HANDLE_RECORDERFAIL);
									break;
		                    } else {
			                    // The squares are of raw signed bytes, not 16-bit samples: bytes
			                    // 2, -2, 3 give (4+4+9)/3 = 5.67, cast to 5. A zero-size read
			                    // gives 0/0f = NaN, which casts to 0.
			                    int v = 0;
			                    // 将 buffer 内容取出，进行平方和运算
			                    for (int i = 0; i < size; i++) {
			                        v += buffer[i] * buffer[i];
			                    }
			                    // 平方和除以数据总长度，得到音量大小。
						        int amplitude = (int) (v / (float) size);
			                    Message msg = mHandler.obtainMessage();
			                    msg.what = HANDLE_MAXAMPLITUDE;
			                    msg.arg1 = amplitude;
								mHandler.sendMessage(msg);
				            	
				            	// Copies as much of the read as fits in the block and holds the
				            	// rest in moreBuffer: with a 6400-byte block, offset 6000 and a
				            	// 640-byte read, 400 bytes fill the block and 240 are held back.
				            	int tcount = 0;
				            	if (defineSize-bufferOffset > size) tcount = size; else tcount = defineSize-bufferOffset;
				            	System.arraycopy(buffer, 0, dataBuffer10k, bufferOffset, tcount);
				            	bufferOffset += tcount;
				            	if (tcount < size) {
				            		moreBuffer = new byte[size-tcount];
					            	System.arraycopy(buffer, tcount, moreBuffer, 0, (size-tcount));
				            	}

                                // A full block is encoded and written, then the offset resets so
                                // the held-back bytes land at the start of the next block; in the
                                // example above the offset ends at 240.
                                if (bufferOffset == defineSize) {
                                    byte[] bt = new byte[defineSize];
                                    int tsize = mAmrEncodeDecode.EncoderInterfaceEncode(s, 1, dataBuffer10k, bt, null);
                                    writer.write(bt, 0, tsize);
                                    bufferOffset = 0;
                                }

					            if(moreBuffer != null) {
					            	System.arraycopy(moreBuffer, 0, dataBuffer10k, bufferOffset, moreBuffer.length);
					            	bufferOffset += moreBuffer.length;
					            	moreBuffer = null;
					            }
		                    }
		                }
		            }
	                // Reached after stop() or a read error: the partial block is copied into a
	                // zero-filled array and the whole defineSize block is encoded, so the tail is
	                // padded with zero samples.
	                byte[] newbytes = new byte[defineSize];
	            	System.arraycopy(dataBuffer10k, 0, newbytes, 0, bufferOffset);
	                byte[] bt = new byte[defineSize];
	            	int tsize = mAmrEncodeDecode.EncoderInterfaceEncode(s, 1, newbytes, bt, null);
		            writer.write(bt, 0, tsize);
			    	} finally {
			    		mAmrEncodeDecode.EncoderInterfaceexit(s);
			    		if (writer != null) writer.close();
			    	}
	            	
				} catch (Exception e) {
		            e.printStackTrace();
		            mHandler.sendEmptyMessage(HANDLE_RECORDERFAIL);
				}
			}   		
    	};
    	mRecordThread.setName("Monite Volume");
    	mRecordThread.start();
    }

    /**
     * Stops recording.
     */
    public void stop() {
    	// Stopping the AudioRecord before clearing the flag lets a blocked read return, so the
    	// loop can end, flush the last block and close the file; stop() does not wait for that to
    	// finish.
    	try {
	        if ((recorder != null) && (recorder.getState() == AudioRecord.STATE_INITIALIZED)) {
	            recorder.stop();
	        }
	        iSMoniteVolume = false;
	        if (mRecordThread != null && !mRecordThread.isInterrupted()) {
	        	mRecordThread.interrupt();
	        	mRecordThread = null;
	        }
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Release the native resources the recorder associated with.
     */
    public void destroy() {
        // After this, recorder and the encoder are null, so start() must not be called again on
        // this instance.
        if (recorder != null) {
        	recorder.release();
        	recorder = null;
        }
        mAmrEncodeDecode = null;
        mOnAudioRecorderErrorListener = null;
    }

    public void setOnErrorListener(OnAudioRecorderErrorListener aOnAudioRecorderErrorListener) {
    	mOnAudioRecorderErrorListener = aOnAudioRecorderErrorListener;
    }
    
}
