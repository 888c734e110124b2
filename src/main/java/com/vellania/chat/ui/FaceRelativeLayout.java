/*
 * Turns a RelativeLayout into a chat input footer. After inflation it finds its text field, emoji
 * panel, extras menu, send and add buttons and a hold-to-record voice button, and sends their
 * clicks to one handler. That handler switches between text and voice input and trades the emoji
 * panel, extras menu and soft keyboard against one another, delaying panel display while the
 * keyboard hides. Touches on the record button drive a RecordVoice instance, whose callbacks go to
 * an optional OnFooterClickListener, and extras-menu taps go to an optional
 * OnCorpusSelectedListener. Every forward checks its listener for null first.
 */
package com.vellania.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatra.main.R;
import com.vellania.chat.ChatEmoji;
import com.vellania.chat.RecordVoice;
import com.vellania.emoji.EmojiDictionary;
import com.vellania.emoji.EmojiWord2Image;
import com.vellania.emoji.keyboard.EmoticonsItemClickListener;
import com.vellania.emoji.keyboard.EmoticonsView;
import com.vellania.foodcardcase.MyApplication;
import com.vellania.statistics.L;

/**
 * The inflated layout must contain every child ID that Init_View looks up, and the constructing
 * context must be an Activity, because several paths cast it to Activity to hide the keyboard.
 */
public class FaceRelativeLayout extends RelativeLayout implements View.OnClickListener {

    private ImageButton  btn_face, btn_voice;
    private EditText    et_sendmessage;

    private Button    mSendBtn;

    private EmoticonsView mEmoticonsView;

    private Context context;

    private View  menuview;

    private ImageButton mAddMoreBtn;

    /**
     * Receives all recording events; while it is null those events are dropped.
     */
    private OnFooterClickListener mOnFooterClickListener = null;
    private RecordVoice mRecordVoice= null;
    /**
     * Set on release or cancel and in OnRecordFinish, and cleared on each new press. It stops
     * moves and a second release from acting on a recording that has already ended.
     */
    private boolean mRecordFinish = false;
    /**
     * Last outside-of-button state sent to OnOutOfRecord, so that callback fires only when the
     * state changes.
     */
    private boolean mVoiceTouchOut = false;
    private TextView mVoicebtn = null;

    private TextView camera_selector;

    private TextView album_selector;

    /**
     * Press starts recording, moves report whether the finger has left the button, and release
     * saves or cancels depending on where the finger is.
     */
    protected OnTouchListener mVoiceTouch = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean LReturn = false;

            // Raw coordinates are screen-absolute, which matches the getLocationOnScreen values
            // used by the hit test.
            int x = (int)event.getRawX();
            int y = (int)event.getRawY();
            int EventAction =  event.getAction();

            // Down, move, up and cancel are consumed; any other action, such as a second pointer,
            // falls through to the final branch and returns false.
            LReturn = true;

            if(EventAction == MotionEvent.ACTION_DOWN){
                mRecordFinish = false;
                mRecordVoice.StartRecord();
                L.e("ACTION_DOWN");
                mVoicebtn.setBackgroundResource(R.drawable.rc_vioce_hover);
                mVoicebtn.setText(R.string.chatfooter_releasetofinish);
            }else if(EventAction == MotionEvent.ACTION_MOVE){

                if(!mRecordFinish){
                    boolean LOutOfRecord = isVoiceRecordButtonTouchInfo(x, y);

                    // OnOutOfRecordEvent fires on every move outside the button, not only on the
                    // first one.
                    if(LOutOfRecord && mOnFooterClickListener != null){
                        mOnFooterClickListener.OnOutOfRecordEvent(event);
                    }

                    // Example: moving inside, outside, outside and back inside gives
                    // OnOutOfRecord(true) once and then OnOutOfRecord(false) once.
                    if(mVoiceTouchOut != LOutOfRecord ) {
                        mVoiceTouchOut = LOutOfRecord;

                        if(mOnFooterClickListener != null) {
                            mOnFooterClickListener.OnOutOfRecord(mVoiceTouchOut);
                        }
                    }
                }

            }else if(EventAction == MotionEvent.ACTION_UP || EventAction==MotionEvent.ACTION_CANCEL){
                // If the recorder already finished and called OnRecordFinish, the flag is true and
                // lifting the finger neither stops nor cancels again.
                if(!mRecordFinish){
                    mRecordFinish = true;
                    boolean LOutOfRecord = isVoiceRecordButtonTouchInfo(x, y);
                    // Releasing outside the button discards the take; releasing inside keeps it.
                    if(LOutOfRecord) {

                        if(mOnFooterClickListener != null){
                            mOnFooterClickListener.OnOutOfRecordEvent(event);
                        }

                        CancelRecord();
                    } else {
                        SaveRecord();
                    }
                }
            }else {
                LReturn = false;
            }

            return LReturn;
        }
    };

    /**
     * Passes RecordVoice callbacks on to the footer listener. The error, info, cancel and
     * countdown callbacks do nothing.
     */
    protected RecordVoice.OnVoiceRecordListener mOnVoiceRecordListener = new RecordVoice.OnVoiceRecordListener() {

        @Override
        public void OnRecordStart() {

            if(mOnFooterClickListener != null) {
                mOnFooterClickListener.OnRecordStart();
            }
        }

        @Override
        public void OnRecordError(int aErrorCode, String aInfo) {

        }

        @Override
        public void OnRecording(int aFrequency) {

            if(mOnFooterClickListener != null) {

                // A positive value is passed on as a level reading; zero or less is reported as
                // the prepare phase.
                if(aFrequency > 0) {
                    mOnFooterClickListener.OnRecordingFrequency(aFrequency);
                } else {
                    mOnFooterClickListener.OnRecordPrepare();
                }
            }

        }

        @Override
        public void OnRecordInfo() {

        }

        @Override
        public void OnRecordFinish(String aRecordFilePath, int aVoiceLength) {

            if(mOnFooterClickListener != null) {
                mOnFooterClickListener.OnRecordFinish(aRecordFilePath, aVoiceLength);
            }

            // Marks the take finished so the pending release does not stop it a second time, then
            // restores the idle look of the button.
            mRecordFinish = true;
            mVoicebtn.setBackgroundResource(R.drawable.rc_vioce_normal);
            mVoicebtn.setText(R.string.chatfooter_presstorcd);
        }

        @Override
        public void OnRecordError(int aErrorCode, int aInfo) {

        }

        @Override
        public void OnRecordCancel() {

        }

        @Override
        public void OnRecordTooShort() {

            if(mOnFooterClickListener != null) {
                mOnFooterClickListener.OnRecordtooshort();
            }
        }

        @Override
        public void OnRecordCountdown(int aSecondsRemaining) {

        }

        @Override
        public void OnRecordCountdownCancel() {
            // Do nothing
        }

    };

    /**
     * The context is kept because the keyboard helpers cast it to Activity.
     */
    public FaceRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
        this.context = context;
    }
    
    private OnCorpusSelectedListener mListener;

    /**
     * onClick uses only the extras-menu methods here: camera, album, food card, friend card,
     * location and share.
     */
    public interface OnCorpusSelectedListener {

        void onCorpusSelected(ChatEmoji emoji);

        void onCorpusDeleted();

        void onOpenCamera();

        void onOpenAlbum();

        void onSendFoodCard();

        void onSendFriendCard();

        void onSendLocation();

        void onSendShareDate();

        void OnRecordStart();
        void OnRecordingFrequency(int aFrequency);
        void OnRecordPrepare();
        void OnRecordFinish(String aRecordFilePath, int aVoiceLength);
        void OnOutOfRecord(boolean aOutOfRecord);
        void OnOutOfRecordEvent(MotionEvent aEvent);
        void OnRecordtooshort();
    }

    public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Child views exist only once inflation is complete, so the lookup runs here and not in the
     * constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.onCreate();
    }

    private void onCreate() {
    Init_View();
    }
    
    /**
     * Uses the window token of the activity's focused view. If nothing has focus, the resulting
     * exception is caught and the call does nothing.
     */
    private void HideSoftKeyBoard(Activity aContext){
        try {
            InputMethodManager imm = (InputMethodManager)
              MyApplication.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(aContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch(Exception e) {
        }
    }
    
    
    /**
     * Returns InputMethodManager.isActive(), or false if the lookup throws.
     */
    private boolean isKeyboarActived(){
    	boolean ret = false;
        try {
            InputMethodManager imm = (InputMethodManager)
              MyApplication.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);

            ret = imm.isActive();
        } catch(Exception e) {
        }

        return ret;
    }
    
    /**
     * Posts a keyboard toggle 100 ms later, after the caller's requestFocus has taken effect.
     * Because it toggles, a keyboard that is already showing would be hidden. The Handler binds to
     * the calling thread's looper, which is the UI thread when called from onClick.
     */
    private void ShowSoftKeyBoard(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager)
                         MyApplication.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } catch(Exception e) {
                }
                
            }
            
        }, 100);
        
    }
    
    
    
    /**
     * Closes the extras menu and the emoji panel, resets the face icon to the smiley and hides the
     * keyboard.
     */
    public void closeAllView() {
    	if(menuview.getVisibility() == View.VISIBLE) {
    		menuview.setVisibility(View.GONE);
    	}
    	if(mEmoticonsView.getVisibility() == View.VISIBLE) {
    		btn_face.setImageResource(R.drawable.rc_smiley_hover);
    		mEmoticonsView.setVisibility(View.GONE);
    	}
    	HideSoftKeyBoard((Activity) context);
    	
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The record button's visibility serves as the mode flag: visible means voice mode.
            case R.id.btn_voice:
                if(mVoicebtn.getVisibility() == View.VISIBLE){
                    mVoicebtn.setVisibility(View.GONE);
                    menuview.setVisibility(View.GONE);


                    btn_face.setVisibility(View.VISIBLE);
                    et_sendmessage.setVisibility(View.VISIBLE);
                    // Same rule as afterTextChanged. For example, "  " trims to empty and shows
                    // the add button, while " hi" shows send.
                    if (et_sendmessage.getText().toString().trim().length() > 0) {
                        mSendBtn.setVisibility(View.VISIBLE);
                        mAddMoreBtn.setVisibility(View.INVISIBLE);
                    } else {
                        mSendBtn.setVisibility(View.INVISIBLE);
                        mAddMoreBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Entering voice mode hides the text field, face button and send button, and
                    // keeps the add button available.
                    mVoicebtn.setVisibility(View.VISIBLE);
                    mAddMoreBtn.setVisibility(View.VISIBLE);
                    
                    HideSoftKeyBoard((Activity) context);
                    menuview.setVisibility(View.GONE);

                    btn_face.setVisibility(View.GONE);
                    mSendBtn.setVisibility(View.INVISIBLE);
                    et_sendmessage.setVisibility(View.GONE);
                }

                // Both branches close the emoji panel and reset its icon.
                mEmoticonsView.setVisibility(View.GONE);
                btn_face.setImageResource(R.drawable.rc_smiley_hover);
                break;
            
            case R.id.btn_add:
            	
            	// Menu open: close it, and the emoji panel if it is showing, then give focus back
            	// to the text field and bring the keyboard up.
            	if(menuview.getVisibility() == View.VISIBLE) {
            		
            		if(mEmoticonsView.getVisibility() == View.VISIBLE) {
            			mEmoticonsView.setVisibility(View.GONE);
            			btn_face.setImageResource(R.drawable.rc_smiley_hover);
            		}
            		
            		menuview.setVisibility(View.GONE);
            		et_sendmessage.requestFocus();
            		ShowSoftKeyBoard();
            	}else {
            		
            		// Menu is shown 500 ms after the hide request, giving the keyboard time to
            		// collapse before the panel takes the space.
            		if(isKeyboarActived()) {
            			HideSoftKeyBoard((Activity)context);
            			menuview.postDelayed(new Runnable() {
            				
            				@Override
            				public void run() {
            					menuview.setVisibility(View.VISIBLE);
            				}
            			}, 500);
            		}else {
                		menuview.setVisibility(View.VISIBLE);
            		}
            	}
            	
            	break;
        case R.id.food_business_card:
        	
        	if(mListener != null) {
        		mListener.onSendFoodCard();
        	}
        	
        	break;

        // Three states. From the menu, swap to emojis. From emojis, go back to the keyboard. From
        // neither, open emojis. The icon shows a keyboard while emojis are open and a smiley
        // otherwise.
        case R.id.btn_face:
            if (menuview.getVisibility() == View.VISIBLE) {

                btn_face.setImageResource(R.drawable.rc_keyboard_hover);

                menuview.setVisibility(View.GONE);
                // The panel appears only after the posted delay, even though the keyboard hide
                // request is made on the next step.
                mEmoticonsView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEmoticonsView.setVisibility(View.VISIBLE);
                    }
                }, 500);

                HideSoftKeyBoard((Activity)context);

            } else if (mEmoticonsView.getVisibility() == View.VISIBLE) {
                btn_face.setImageResource(R.drawable.rc_smiley_hover);

                mEmoticonsView.setVisibility(View.GONE);
                
                et_sendmessage.requestFocus();
        		ShowSoftKeyBoard();
            } else {

                btn_face.setImageResource(R.drawable.rc_keyboard_hover);
                if(isKeyboarActived()) {
                	mEmoticonsView.postDelayed(new Runnable() {
                		@Override
                		public void run() {
                			mEmoticonsView.setVisibility(View.VISIBLE);
                		}
                	}, 500);
                	
                	HideSoftKeyBoard((Activity)context);
                }else {
                	mEmoticonsView.setVisibility(View.VISIBLE);
                }
            }
            break;

        // Tapping the field closes both panels. The focus listener covers focus gain; this covers
        // taps while the field already has focus.
        case R.id.et_sendmessage :

            if (mEmoticonsView.getVisibility() == View.VISIBLE) {
                mEmoticonsView.setVisibility(View.GONE);
                btn_face.setImageResource(R.drawable.rc_smiley_hover);
            }

            if (menuview.getVisibility() == View.VISIBLE) {
                menuview.setVisibility(View.GONE);
            }
            
            break;
            
        // The extras-menu entries below only forward to mListener, if one is set.
        case R.id.camera_selector:
        	
        	if(mListener != null) {
        		mListener.onOpenCamera();
        	}
        	
        	break;
        	
        case R.id.album_selector:
        	
        	if(mListener != null) {
        		mListener.onOpenAlbum();
        	}
        	
        	break;
        	
        case R.id.friend_business_card:
        	
        	if(mListener != null) {
        		mListener.onSendFriendCard();
        	}
        	
        	break;
        	
        case R.id.send_location_selector:
        	
        	if(mListener != null) {
        		mListener.onSendLocation();
        	}
        	
        	break;
        	
        case R.id.share_food_selector:

        	if(mListener != null) {
        		mListener.onSendShareDate();
        	}

        	break;
        }
    }

    /**
     * Returns true only when the emoji panel was open and has just been closed, so the caller can
     * tell whether anything was dismissed.
     */
    public boolean hideFaceView() {
        boolean hasFaceShow = false;

        if (mEmoticonsView.getVisibility() == View.VISIBLE) {
            mEmoticonsView.setVisibility(View.GONE);
            btn_face.setImageResource(R.drawable.rc_smiley_hover);

            hasFaceShow = true;
        }

        return hasFaceShow;
    }

    private void Init_View() {
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        et_sendmessage.setOnClickListener(this);

        et_sendmessage.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (menuview.getVisibility() == View.VISIBLE) {
                        menuview.setVisibility(View.GONE);
                    }
                }
            }
        });

        btn_face = (ImageButton) findViewById(R.id.btn_face);
        btn_face.setOnClickListener(this);

        btn_voice = (ImageButton) findViewById(R.id.btn_voice);
        btn_voice.setOnClickListener(this);

        mEmoticonsView = (EmoticonsView) findViewById(R.id.ll_facechoose);
        // The panel starts hidden with the smiley icon, the same state every close path restores.
        mEmoticonsView.setVisibility(View.GONE);
        btn_face.setImageResource(R.drawable.rc_smiley_hover);

        mEmoticonsView.setEmoticonsItemClickListener(new EmoticonsItemClickListener() {

            @Override
            public void OnEmoticonsClick(int aIndex) {
                // The entry at the clicked index is formatted by EmojiWord2Image and inserted at
                // the cursor. If a range is selected, it is inserted at its start without
                // replacing it.
                String LEmoticon = new String(EmojiDictionary.emojis[aIndex]);

                et_sendmessage.getEditableText().insert(et_sendmessage.getSelectionStart(),
                        EmojiWord2Image.getInstance(getContext()).formatString(LEmoticon));

            }
            public void OnBackSpace(){
                // Sends a synthetic DEL key-down so the field deletes just as the soft keyboard's
                // backspace would.
                et_sendmessage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL));
            }
            
        });

        menuview = findViewById(R.id.ll_addchoose);

        mSendBtn = (Button) findViewById(R.id.btn_send);

        mAddMoreBtn = (ImageButton) findViewById(R.id.btn_add);
        mAddMoreBtn.setOnClickListener(this);
        
        mVoicebtn = (TextView) findViewById(R.id.btn_recorder);
        
        album_selector = (TextView) findViewById(R.id.album_selector);
        album_selector.setOnClickListener(this);
        
        camera_selector = (TextView) findViewById(R.id.camera_selector);
        camera_selector.setOnClickListener(this);

        findViewById(R.id.food_business_card).setOnClickListener(this);

        findViewById(R.id.friend_business_card).setOnClickListener(this);

        findViewById(R.id.share_food_selector).setOnClickListener(this);

        findViewById(R.id.send_location_selector).setOnClickListener(this);
        findViewById(R.id.friend_business_card).setOnClickListener(this);

       	// The recorder and its listener are set up before the touch listener is attached, so the
       	// first press already has a recorder to start.
       	mRecordVoice = new RecordVoice();
        mRecordVoice.SetOnVoiceRecordListener(mOnVoiceRecordListener);

        mVoicebtn.setOnTouchListener(mVoiceTouch);


        et_sendmessage.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Send and add share one slot. Trimmed text that is not empty shows send, and
                // empty or whitespace-only text shows add.
                if (et_sendmessage.getText().toString().trim().length() > 0) {
                    mSendBtn.setVisibility(View.VISIBLE);
                    mAddMoreBtn.setVisibility(View.INVISIBLE);
                } else {
                    mSendBtn.setVisibility(View.INVISIBLE);
                    mAddMoreBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        // Caps the input at three visible lines.
        et_sendmessage.setMaxLines(3);
    }

    // Returns true when the screen point lies outside the record button
    private boolean isVoiceRecordButtonTouchInfo(int x,int y){
        boolean LReturn = false;

        int[] InBtnvoice = new int[2];
        mVoicebtn.getLocationOnScreen(InBtnvoice);
        int width =mVoicebtn.getMeasuredWidth();
        int heigth =mVoicebtn.getMeasuredHeight();

        // Edges count as outside. Example: a 200x80 button at (100,800) treats x=100 or y=880 as
        // outside and (150,850) as inside.
        LReturn = (x <= InBtnvoice[0] || x >= InBtnvoice[0] + width || y <= InBtnvoice[1] || y >= InBtnvoice[1] + heigth);

        return LReturn;
    }

    /**
     * Stops recording and resets the button. Unlike CancelRecord, it reports nothing to the footer
     * listener itself.
     */
    public void SaveRecord(){
        mRecordVoice.StopRecord();
        mVoicebtn.setBackgroundResource(R.drawable.rc_vioce_normal);
        mVoicebtn.setText(R.string.chatfooter_presstorcd);
    }

    /**
     * Discards the take and reports it as OnRecordFinish(null, -1): no file and a length of -1.
     */
    public void CancelRecord(){
        mRecordVoice.CancelRecord();
        mVoicebtn.setBackgroundResource(R.drawable.rc_vioce_normal);
        mVoicebtn.setText(R.string.chatfooter_presstorcd);

        if(mOnFooterClickListener != null){
            mOnFooterClickListener.OnRecordFinish(null, -1);
        }
    }

    public void setOnFooterClickListener(OnFooterClickListener aOnFooterClickListener){
        mOnFooterClickListener = aOnFooterClickListener;
    }

    public void closeVoice(){
    }
    
    /**
     * While disabled, the button's OnTouchListener receives no events, because View passes touches
     * to that listener only when the view is enabled.
     */
    public void setCanRecord(boolean aCanRecord){
        mVoicebtn.setEnabled(aCanRecord);
    }

    /**
     * Receives every recording event, including the out-of-button state and the raw move or
     * release event.
     */
    public interface OnFooterClickListener{
        void OnRecordStart();
        void OnRecordingFrequency(int aFrequency);
        void OnRecordPrepare();
        void OnRecordFinish(String aRecordFilePath, int aVoiceLength);
        void OnOutOfRecord(boolean aOutOfRecord);
        void OnOutOfRecordEvent(MotionEvent aEvent);
        void OnRecordtooshort();
    }

}
