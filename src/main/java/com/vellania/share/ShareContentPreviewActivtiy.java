/*
 * Full-screen activity that shows a share's text taken from the "content" intent extra and closes
 * when either the text or its container is tapped. On destroy it releases images in its view tree
 * and requests garbage collection.
 */
package com.vellania.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.midatra.main.R;
import com.vellania.sharecommentview.CommentViewTextView;
import com.vellania.util.PublicFunction;

public class ShareContentPreviewActivtiy extends Activity implements View.OnClickListener{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_index_detail_content_layout);
		
		CommentViewTextView tTextView = (CommentViewTextView) findViewById(R.id.share_index_detail_content);
		// The starting intent must carry a "content" extra.
		String content = this.getIntent().getExtras().getString("content");
		findViewById(R.id.share_index_detail_container).setOnClickListener(this);
		tTextView.setShareText(content);
		tTextView.setOnClickListener(this);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		View viewDecor = getWindow().getDecorView();
		if (viewDecor != null) {
			// Frees images held by views under the window's decor view before the activity goes
			// away.
			PublicFunction.recycleImage(viewDecor);
			System.gc();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.share_index_detail_content || v.getId()==R.id.share_index_detail_container){
			this.finish();
		}
	}
	
}
