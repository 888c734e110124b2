/*
 * An activity that shows a fixed drawable in one NormalPhotoView and offers a menu for rotating
 * it. The menu can step 10 degrees either way, jump to 0, 90, 180 or 270, or toggle continuous
 * rotation. Continuous rotation is a Handler runnable that reposts itself. Pausing removes every
 * pending callback, and destroying recycles the images under the window's decor view before
 * requesting a garbage collection.
 */
package com.vellania.ui.photoview.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.midatra.main.R;
import com.vellania.ui.photoview.NormalPhotoView;
import com.vellania.util.PublicFunction;

public class RotationSampleActivity extends Activity {

    private NormalPhotoView photo;
    private final Handler handler = new Handler();
    /**
     * True while the self-reposting rotation loop is meant to run; flipped only in toggleRotation.
     */
    private boolean rotating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = new NormalPhotoView(this);
        photo.setImageResource(R.drawable.no_network_page_prompt_icon);
        setContentView(photo);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		View viewDecor = this.getWindow().getDecorView();
        if (viewDecor != null) {
        	// Recycling walks the whole decor view tree, so bitmaps are released on exit rather
        	// than left for the collector.
        	PublicFunction.recycleImage(viewDecor);
        	System.gc();
        }
        
	 }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping every queued runnable stops the rotation loop so it cannot touch the view while
        // paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rotating) {
            rotateLoop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 0 to 6 must match the cases in onOptionsItemSelected; renumbering one side
        // without the other mixes up the actions.
        menu.add(0, 0, 0, "Rotate 10° Right");
        menu.add(0, 1, 0, "Rotate 10° Left");
        menu.add(0, 2, 0, "Toggle automatic rotation");
        menu.add(0, 3, 0, "Reset to 0");
        menu.add(0, 4, 0, "Reset to 90");
        menu.add(0, 5, 0, "Reset to 180");
        menu.add(0, 6, 0, "Reset to 270");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            case 0:
                photo.setRotationBy(10);
                break;

            case 1:
                photo.setRotationBy(-10);
                break;

            case 2:
                toggleRotation();
                break;

            case 3:
                photo.setRotationTo(0);
                break;

            case 4:
                photo.setRotationTo(90);
                break;

            case 5:
                photo.setRotationTo(180);
                break;

            case 6:
                photo.setRotationTo(270);
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void toggleRotation() {
        if (rotating) {
            // Each run posts the next one, so clearing the queue is enough to end the chain.
            handler.removeCallbacksAndMessages(null);
        } else {
            rotateLoop();
        }
        rotating = !rotating;
    }

    private void rotateLoop() {
        // Each tick adds 1 degree and schedules the next after 15 ms, so about 1000 / 15 ≈ 67
        // degrees per second, ignoring frame time.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                photo.setRotationBy(1);
                rotateLoop();
            }
        }, 15);
    }
}
