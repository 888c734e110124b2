/*
 * Static file helpers: they read the "emoji" asset line by line, decode a bitmap from a path when
 * the file exists, and check whether a named file exists.
 */
package com.vellania.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vellania.util.PublicFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	/**
	 * Each UTF-8 line of the "emoji" asset becomes one entry. It returns null after an
	 * IOException, and the stream is closed in finally whether the method returns or fails.
	 */
	public static List<String> getEmojiFile(Context context) {
		InputStream in = null;
		try {
			List<String> list = new ArrayList<String>();
			in = context.getResources().getAssets().open("emoji");
			BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
			String str = null;
			while ((str = br.readLine()) != null) {
				list.add(str);
			}
			return list;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			PublicFunction.closeQuietly(in);
		}
		return null;
	}

	/**
	 * Returns null when the file is missing or when BitmapFactory cannot decode it.
	 */
	public static Bitmap getBitmap(String filename) {
		Bitmap bmp = null;
		File file = new File(filename);
		if(file.exists()){
			bmp = BitmapFactory.decodeFile(filename);
		}
		return bmp;
	}
	
	public static boolean isFileExsit(String filename){
		// A null or empty name returns false without touching the file system.
		if(filename != null && filename.length() > 0){
			File file = new File(filename);
			return file.exists();
		}
		
		return false;
	}
}
