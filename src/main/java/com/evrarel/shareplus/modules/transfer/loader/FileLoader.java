/*
 * Static entry point for transfers: each call wraps its files in one AsyncTask, starts it on the
 * serial executor and records it. Recording the task lets cancelAll cancel every task started
 * since the last cancelAll.
 */
package com.evrarel.shareplus.modules.transfer.loader;

import android.os.AsyncTask;

import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfe.listener.TransferListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 文件加载类
 *
 */
public class FileLoader {
	/**
	 * Tasks stay here until cancelAll clears the list; finishing a task does not remove it.
	 */
	protected static ArrayList tasks = new ArrayList();

	/**
	 * 下载文件
	 * @param host	目标地址
	 * @param file		要下载的文件
	 * @param listener	结果监听器（参见TransferListener）
	 */
	public static void downloadFile(String host, FileInfo file, TransferListener listener) {
		// A single file goes into a one-element list, so the batch method handles both cases.
		ArrayList files = new ArrayList();
		files.add(file);
		downloadFiles(host, files, listener);
	}

	public static void downloadFiles(String host, ArrayList files, TransferListener listener) {
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so two calls transfer one
		// after the other, not in parallel.
		AsyncTask task = new DownloadTask(files, host, listener).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		tasks.add(task);
	}

	/**
	 * 发送文件
	 * @param host	目标地址
	 * @param file		要发送的文件
	 * @param listener	结果监听器（参见TransferListener）
	 */
	public static void uploadFile(String host, FileInfo file, TransferListener listener) {
		ArrayList files = new ArrayList();
		files.add(file);
		uploadFiles(host, files, listener);
	}

	public static void uploadFiles(String host, ArrayList files, TransferListener listener) {
		AsyncTask task = new UploadTask(files, host, listener).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		tasks.add(task);
	}
	
	public static void cancelAll(){
		// cancel(true) marks each task cancelled and may interrupt its thread; the tasks
		// themselves check isCancelled only between files.
		for(Object task: tasks){			
			((AsyncTask)task).cancel(true);
		}
		
		// Clearing afterward means later calls start with an empty list.
		tasks.clear();
	}
}
