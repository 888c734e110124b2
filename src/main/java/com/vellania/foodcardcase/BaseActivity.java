/*
 * Base class for the app's activities. It registers with MessagePushUtils on create and removes
 * itself on destroy, and it routes back keys and rightward flings to the abstract onKeyBack and
 * onGestureBack. It owns one Handler that every send helper posts to: two reserved message codes
 * are handled there, one finishing the activity after a logout callback and one resetting the
 * click guard, and every other message goes to onHandleMessage. It also supplies shared helpers
 * for a reusable loading dialog, VellaniaDialog prompts, the soft keyboard and immersive full
 * screen, and it reports pause and resume to TCAgent.
 */
package com.vellania.foodcardcase;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.midatra.main.R;
import com.vellania.image.AsyncImageLoader;
import com.vellania.model.FriendBase;
import com.vellania.model.StoreBase;
import com.vellania.service.MessagePushUtils;
import com.vellania.service.PushCallbackInfoListener;
import com.vellania.service.PushNotificationManager;
import com.vellania.ui.LoadingDialog;
import com.vellania.util.VellaniaDialog;
import com.vellania.util.PublicFunction;
import com.loopj.android.http.RequestHandle;
import com.tendcloud.tenddata.TCAgent;

public abstract class BaseActivity extends ActionBarActivity implements PushCallbackInfoListener
{
    protected RequestHandle mCurrentRequestHandle = null;
    /**
     * These codes are reserved. Subclasses must not send 999998 or 999999 as their own messages,
     * because mHandler takes them before onHandleMessage sees them.
     */
    private static final int HANDLER_CLICK = 999998;
    private static final int HANDLER_LOGOUT = 999999;
    private GestureDetector mGestureDetector;
    /**
     * Set to true in onPause and back to false in onResume, so subclasses can tell whether the
     * activity is in the foreground.
     */
    protected boolean mIsPause = false;
    private LoadingDialog progressDialog;
    /**
     * Click guard. setClick sets it, and the HANDLER_CLICK message clears it 800 ms later.
     */
    private boolean isClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The listener is added before super.onCreate, so push callbacks such as OnLogout can
        // arrive from this point until onDestroy removes the activity.
        MessagePushUtils.getInstance().addlistener(this);
        super.onCreate(savedInstanceState);
        initActionBar();
        initGestureDetector();
    }

    /**
     * Use together with setClick: check canClick before acting on a tap, then call setClick, and
     * further taps within 800 ms are ignored.
     */
    protected boolean canClick()
    {
        return !isClick;
    }

    public void updateKeyboardStatus(final EditText editText)
    {
        if (editText != null)
        {
            // The 500 ms delay gives the view time to settle before the caret moves to the end of
            // the text, focus is taken and the keyboard opens.
            editText.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    editText.setSelection(editText.getText().length());
                    editText.requestFocus();
                    openKeyboard(editText);
                }
            }, 500);
        }

    }

    protected void setClick()
    {
        // A call made while the guard is set posts no new message, so the 800 ms window counts
        // from the first tap, not the last one.
        if (!isClick)
        {
            isClick = true;
            sendEmptyMessageDelayed(HANDLER_CLICK, 800);
        }
    }

    private void initActionBar()
    {
        // getSupportActionBar returns null for a theme without an action bar. The empty catch
        // swallows the resulting exception, and the activity runs without these settings.
        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, normally the
     * main thread, so every message here is handled on the UI thread.
     */
    private Handler mHandler = new Handler()
    {

        public void handleMessage(Message msg)
        {
            if (msg.what == HANDLER_LOGOUT)
                finish();
            else if (msg.what == HANDLER_CLICK)
            {
                isClick = false;
            }
            else
                onHandleMessage(msg);
        }
    };

    protected abstract void onHandleMessage(Message aMsg);

    /**
     * The logout is posted instead of calling finish directly, so finish runs on the handler's
     * thread whatever thread this callback comes in on. aKickTime is not used.
     */
    public void OnLogout(long aKickTime)
    {
        sendEmptyMessage(HANDLER_LOGOUT);
    }

    @Override
    public void OnSyncContactMatch(FriendBase[] aUserBaseList, StoreBase[] aStoreBaseList)
    {

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // This runs after super.onDestroy. The decor view, when present, goes to
        // PublicFunction.recycleImage, and a garbage collection is then requested. The image hash
        // is cleared on every destroy of any subclass.
        View viewDecor = getWindow().getDecorView();
        if (viewDecor != null)
        {
            PublicFunction.recycleImage(viewDecor);
            System.gc();
        }
        AsyncImageLoader.clearImageHash();
        MessagePushUtils.getInstance().removeObserver(this);
    }

    protected int getScreenWidth()
    {
        return PublicFunction.getScreenWidth();
    }

    protected int getScreenHeight()
    {
        return PublicFunction.getScreenHeight();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mIsPause = true;
        TCAgent.onPause(this);
    }

    private void initGestureDetector()
    {
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                // go back on slow vertical flings that swipe rightward beyond the offset
                if ((Math.abs(velocityY) < 100) && (e2.getRawX() - e1.getRawX()) > getResources().getDimensionPixelSize(R.dimen.gesture_detector_offset))
                {
                    // Returning true marks the fling as consumed, but dispatchTouchEvent ignores
                    // the detector's result either way.
                    onGestureBack();
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every touch goes to the gesture detector first, and normal dispatch always follows, so
        // child views still receive the same events when a back fling fires.
        if (mGestureDetector != null)
            mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    protected abstract void onGestureBack();

    @Override
    protected void onResume()
    {
        super.onResume();
        mIsPause = false;
        TCAgent.onResume(this);
        // All pushed notifications are cleared each time any subclass resumes.
        PushNotificationManager.getInstance(MyApplication.context).clearAllNotification();
        PushNotificationManager.getInstance(MyApplication.context).clearContentList();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back, both volume keys and menu are reported as handled. Only other keys reach the
        // default handling.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onKeyBack();
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            // This adjusts the music stream directly, whatever stream the system would otherwise
            // pick. It shows the volume UI and plays the feedback sound.
            AudioManager mAudioManager = (AudioManager) MyApplication.context.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            AudioManager mAudioManager = (AudioManager) MyApplication.context.getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
            ;
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    protected abstract void onKeyBack();

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setFullScreen(boolean aEnable)
    {
        if (PublicFunction.getOsBuildVersion() >= Build.VERSION_CODES.KITKAT)
        {
            int tSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            int tNewSystemUiVisibility = tSystemUiVisibility;
            boolean isCurrentFullScreen = false;
            // OR-ing the flag in leaves the value unchanged only when the flag is already set.
            // Only IMMERSIVE_STICKY is tested; the other two flags are taken to follow it, because
            // this method always toggles all three together.
            if ((tSystemUiVisibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == tSystemUiVisibility)
            {
                isCurrentFullScreen = true;
            }
            if (aEnable != isCurrentFullScreen)
            {
                // XOR flips each flag. Example: with visibility 0 and aEnable true, all three
                // flags turn on. A second call with true finds IMMERSIVE_STICKY set and changes
                // nothing. A call with false then flips all three back off.
                tNewSystemUiVisibility = tNewSystemUiVisibility ^ View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                tNewSystemUiVisibility = tNewSystemUiVisibility ^ View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                tNewSystemUiVisibility = tNewSystemUiVisibility ^ View.SYSTEM_UI_FLAG_FULLSCREEN;
                getWindow().getDecorView().setSystemUiVisibility(tNewSystemUiVisibility);
            }
        }
        else
        {
            if (aEnable)
            {
                // requestWindowFeature must run before setContentView, so on older systems full
                // screen can only be turned on during onCreate, before the layout is set.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            else
            {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    public void showLoadingProgressDialog(String msg)
    {
        showProgressDialog(msg);
    }

    public void showLoadingProgressDialog(int msg)
    {
        showProgressDialog(getString(msg));
    }

    public boolean isProgressDialogShowing()
    {
        boolean ret = false;
        if (progressDialog != null)
        {
            ret = progressDialog.isShowing();
        }
        return ret;
    }

    /**
     * One LoadingDialog is created on first use and reused after that. Each call only changes its
     * text, so nested calls show a single dialog and one dismiss hides it. message must not be
     * null, because toString is called on it.
     */
    public void showProgressDialog(CharSequence message)
    {
        if (progressDialog == null)
        {
            progressDialog = new LoadingDialog(this, false);
        }
        progressDialog.setLoadingDialogText(message.toString());
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    /**
     * aStrings needs at least four entries, in this order: title, message, left button, right
     * button. Fewer entries throw ArrayIndexOutOfBoundsException.
     */
    public void publicDialog(Activity context, String[] aStrings, VellaniaDialog.OnVellaniaDialogClick aListener)
    {
        VellaniaDialog tDialog = new VellaniaDialog(context);
        tDialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.NORMAL);
        tDialog.setVellaniaDialogTitle(aStrings[0]);
        tDialog.setVellaniaDialogMessage(aStrings[1]);
        tDialog.setCanceledOnTouchOutside(false);
        tDialog.setLeftString(aStrings[2]);
        tDialog.setRightString(aStrings[3]);
        tDialog.setOnVellaniaDialogClick(aListener);
        tDialog.show();
    }

    /**
     * Same as the four-string version, except that aGravity is passed along with the message.
     */
    public void publicDialog(Activity context, String[] aStrings, int aGravity, VellaniaDialog.OnVellaniaDialogClick aListener)
    {
        VellaniaDialog tDialog = new VellaniaDialog(context);
        tDialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.NORMAL);
        tDialog.setVellaniaDialogTitle(aStrings[0]);
        tDialog.setVellaniaDialogMessage(aStrings[1], aGravity);
        tDialog.setCanceledOnTouchOutside(false);
        tDialog.setLeftString(aStrings[2]);
        tDialog.setRightString(aStrings[3]);
        tDialog.setOnVellaniaDialogClick(aListener);

        tDialog.show();
    }

    /**
     * No button labels are set here, so the dialog uses whatever defaults VellaniaDialog has.
     */
    public void showVellaniaDialog(Context context, String aTitle, String aMessage, VellaniaDialog.OnVellaniaDialogClick cl)
    {
        VellaniaDialog tDialog = new VellaniaDialog(context);
        tDialog.setVellaniaDialogTitle(aTitle);
        tDialog.setVellaniaDialogMessage(aMessage);
        tDialog.setCanceledOnTouchOutside(false);
        tDialog.setOnVellaniaDialogClick(cl);
        tDialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.NORMAL);
        tDialog.show();
    }

    /**
     * Single-button dialog. Unlike the builders above, this one does not turn off cancel on
     * outside touch.
     */
    public void publicDialog(Activity context, String title, String aMessage)
    {
        VellaniaDialog tDialog = new VellaniaDialog(context);
        tDialog.setVellaniaDialogType(VellaniaDialog.TYPE_VELLANIA_DIALOG.SINGLE_BUTTON);
        tDialog.setVellaniaDialogTitle(title);
        tDialog.setVellaniaDialogMessage(aMessage);
        tDialog.show();
    }

    public void openKeyboard(View aView)
    {
        try
        {
            ((InputMethodManager) MyApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(aView,
                    InputMethodManager.SHOW_FORCED);
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    public void closeKeyboard()
    {
        try
        {
            // peekDecorView returns null while the window has no decor yet, and in that case
            // nothing is hidden.
            View view = getWindow().peekDecorView();
            if (view != null)
            {
                InputMethodManager inputmanger = (InputMethodManager) MyApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    public void closeKeyboard(View aView)
    {
        if (aView != null)
        {
            try
            {
                InputMethodManager inputmanger = (InputMethodManager) MyApplication.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(aView.getWindowToken(), 0);
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * All of these wrappers post to mHandler. A message whose what is 999998 or 999999 is taken by
     * the base class; any other code reaches onHandleMessage.
     */
    protected void sendEmptyMessage(int aWhat)
    {
        mHandler.sendEmptyMessage(aWhat);
    }

    protected Message obtainMessage()
    {
        return mHandler.obtainMessage();
    }

    protected void sendMessage(Message aMessage)
    {
        mHandler.sendMessage(aMessage);
    }

    protected void removeMessages(int aWhat)
    {
        mHandler.removeMessages(aWhat);
    }

    protected void sendEmptyMessageDelayed(int aWhat, int aDelayMillis)
    {
        mHandler.sendEmptyMessageDelayed(aWhat, aDelayMillis);
    }

    protected void sendMessageDelayed(Message aMessage, int aDelayMillis)
    {
        mHandler.sendMessageDelayed(aMessage, aDelayMillis);
    }

    /**
     * The time is measured on the SystemClock.uptimeMillis clock, not wall-clock time.
     */
    protected void sendEmptyMessageAtTime(int aWhat, int aUptimeMillis)
    {
        mHandler.sendEmptyMessageAtTime(aWhat, aUptimeMillis);
    }

    protected void sendMessageAtTime(Message aMessage, int aUptimeMillis)
    {
        mHandler.sendMessageAtTime(aMessage, aUptimeMillis);
    }

    protected void sendMessageAtFrontOfQueue(Message aMessage)
    {
        mHandler.sendMessageAtFrontOfQueue(aMessage);
    }
}
