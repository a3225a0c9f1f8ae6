/*
 * Sends one cloud call through QueryNetworkDataAsyncTask.post on the background thread and gives
 * the listener the parsed answer. For the friend-list call that is a HxFriendListResponseEntity;
 * for any other name it is the raw JsonObject. Every failure ends as null: no network, no answer,
 * or a non-zero retCode. A null only closes the dialog and never reaches the listener.
 */
package com.telrevio.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telrevio.moldel.HxFriendListResponseEntity;

import java.util.HashMap;

/**
 * A cloud call whose answer comes back as an object: the friend list. The listener hears of
 * answers with code 0 only, on the main thread.
 */
public class QueryNetworkDataAsyncTaskObject extends AsyncTask<QueryNetworkDataAsyncTaskObject.QueryNetworkDataParamObject, Void, Object> {

	private Context context;
	private int loadingText;
	private boolean showDialog;
	private OnTaskEndedObjectListener listener;
	private ProgressDialog dialog;

	public interface OnTaskEndedObjectListener {
		void onTaskEnded(Object result);
	}

	public static class QueryNetworkDataParamObject {
		private String name;
		private HashMap<String, Object> map;

		public QueryNetworkDataParamObject(String name, HashMap<String, Object> map) {
			this.name = name;
			this.map = map;
		}
	}

	public QueryNetworkDataAsyncTaskObject(Context context, int loadingText, int successText, boolean showDialog,
			OnTaskEndedObjectListener listener) {
		this.context = context;
		this.loadingText = loadingText;
		this.showDialog = showDialog;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (showDialog) {
			dialog = ProgressDialog.show(context, null, context.getString(loadingText), true, false);
		}
	}

	@Override
	protected Object doInBackground(QueryNetworkDataParamObject... params) {
		QueryNetworkDataParamObject param = params[0];
		JsonObject answer = QueryNetworkDataAsyncTask.post(context, param.map);
		// A missing answer and a non-zero retCode both give null, so the listener never sees the
		// error code.
		if (answer == null || answer.get("retCode").getAsInt() != 0) {
			return null;
		}
		// The name must match exactly; any other name returns the JsonObject unchanged.
		if ("userFriend#friendList".equals(param.name)) {
			return new Gson().fromJson(answer, HxFriendListResponseEntity.class);
		}
		return answer;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Null results are dropped here, so the listener only ever runs on success.
		if (result != null && listener != null) {
			listener.onTaskEnded(result);
		}
	}
}
