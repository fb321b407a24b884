/*
 * Unpacks two zip archives bundled as assets before the Cocos2d-x activity starts: "data" goes
 * into the app's private data directory and "exdata" into the package folder under
 * /sdcard/Android/data. Both copies run in onCreate ahead of super.onCreate, so they finish before
 * the base activity sets itself up. An entry whose target path already exists is skipped, so files
 * already on disk are kept rather than overwritten. The static block loads the native cocos2dcpp
 * library when the class is first loaded.
 */
package com.evrovex.game.x.sdjlv203;

import android.content.res.AssetManager;
import android.os.Bundle;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class FuChongZheLianMeng extends Cocos2dxActivity 
{	
	
	
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		copyAssetsToDataDir();
		copyExdataToSdcard();
		
		super.onCreate(savedInstanceState);  
		
	}  
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// The six arguments are red, green, blue, alpha, depth and stencil sizes: 5/6/5 color with
		// no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// fuchongzhelianmeng should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	/**
	 * 将assets中的data压缩包解压到 /data/data/包名/ 下，已存在的文件跳过
	 */
	private void copyAssetsToDataDir() {
		final int BUFFER = 2048;
		String separator = "/";
		String dataName = "data";
		String packageName = getPackageName();
		
		AssetManager assets = getAssets();

		// For this package this gives "/data/data/com.evrovex.game.x.sdjlv203/", and entry names are
		// appended to it.
		String targetDir = separator + dataName + separator + dataName + separator + packageName + separator;
		
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try {
			
			// A file entry needs its parent directory to exist already, normally from an earlier
			// directory entry; otherwise the FileOutputStream constructor throws and the catch
			// ends the whole extraction.
			InputStream inputStream = assets.open(dataName);
			zis = new ZipInputStream(inputStream);
			ZipEntry ze = null;
			while ((ze = zis.getNextEntry()) != null) {
				File file = new File(targetDir + ze.getName());
				// This check makes extraction happen once per path: on later launches, files
				// already extracted are left alone even if the asset has changed.
				if(!file.exists()){
					// 根据Entry来创建文件目录
					// 下面的if判断是否是文件夹，否则就是文件
					if (ze.isDirectory()) {
						if (!file.exists()) {
							file.mkdirs();
						}
					} else {
						byte[] data = new byte[BUFFER];
						fos = new FileOutputStream(file);
						BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
						int count = 0;
						// read returns -1 at the end of the current entry, not of the whole
						// archive, so this loop copies exactly one entry's bytes.
						while ((count = zis.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, count);
						}
						dest.flush();
						dest.close();
					}
				}
			}
			zis.close();
		} catch (Exception e) {
			// Any failure, including a missing asset, is only logged; onCreate carries on and the
			// engine still starts.
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
				if (zis != null) zis.close();
			} catch (Exception e) {
			}
		}
		
	}

	/**
	 * Same extraction as copyAssetsToDataDir, but it reads the asset "exdata" and writes under
	 * "/sdcard/Android/data/<package>/", for example
	 * "/sdcard/Android/data/com.evrovex.game.x.sdjlv203/".
	 */
	private void copyExdataToSdcard() {
		final int BUFFER = 2048;
		String separator = "/";
		String dataName = "data";
		String sdcardName = "sdcard";
		String androidName = "Android";
		String exdataName = "exdata";
		String packageName = getPackageName();
		
		AssetManager assets = getAssets();
		
		String targetDir = separator + sdcardName + separator + androidName + separator + dataName + separator + packageName + separator;
		
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try {
			InputStream inputStream = assets.open(exdataName);
			zis = new ZipInputStream(inputStream);
			ZipEntry ze = null;
			while ((ze = zis.getNextEntry()) != null) {
				File file = new File(targetDir + ze.getName());
				if(!file.exists()){
					// 根据Entry来创建文件目录
					// 下面的if判断是否是文件夹，否则就是文件
					if (ze.isDirectory()) {
						if (!file.exists()) {
							file.mkdirs();
						}
					} else {
						byte[] data = new byte[BUFFER];
						fos = new FileOutputStream(file);
						BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
						int count = 0;
						while ((count = zis.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, count);
						}
						dest.flush();
						dest.close();
					}
				}
			}
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) fos.close();
				if (zis != null) zis.close();
			} catch (Exception e) {
			}
		}
	}
	
	static {
		System.loadLibrary("cocos2dcpp");
	}
}
