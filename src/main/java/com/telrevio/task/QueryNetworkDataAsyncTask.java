/*
 * Runs one or more cloud calls in order on the AsyncTask background thread. post() sends each form
 * to the server address kept in the "cloud" preferences and parses the JSON answer. file() stores
 * that answer under its call's name, and the first failing call stops the rest. onPreExecute may
 * show a progress dialog that can't be cancelled; onPostExecute closes it, shows the success toast
 * only when that dialog was up and the result is 0, and then passes the code to the listener. post
 * is package-visible, so QueryNetworkDataAsyncTaskObject sends its calls the same way.
 */
package com.telrevio.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telrevio.dao.BaseDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DownloadSleepDataDAO;
import com.telrevio.dao.DownloadSportDAO;
import com.telrevio.moldel.DownloadEntity;
import com.telrevio.moldel.DownloadSleepEntity;
import com.telrevio.moldel.FwupdateResponse;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.UserConfig;
import com.telrevio.network.Caller;
import com.telrevio.util.JsonUtil;
import com.telrevio.util.Util;
import com.telrevio.wolder.R;

import java.util.HashMap;

/**
 * Sends cloud calls, files what each answer brings in UserConfig and the download tables, then
 * reports the answer's code to the listener on the main thread: 0 done, 2001 wrong sign-in,
 * 2004 user exists, -3 no network or no answer.
 */
public class QueryNetworkDataAsyncTask extends AsyncTask<QueryNetworkDataAsyncTask.QueryNetworkDataParam, Void, Integer> {

	/** The settings file and key that hold the server's address (default R.string.cloud_server_url). */
	public static final String SERVER_SETTINGS = "cloud";
	public static final String SERVER_URL = "server_url";
	/**
	 * doInBackground returns this when post gives null; every other non-zero code comes from the
	 * server's retCode.
	 */
	public static final int NETWORK_ERROR = -3;

	private Context context;
	/**
	 * String resource ids: loadingText is the dialog's message and successText is the toast's
	 * text.
	 */
	private int loadingText;
	private int successText;
	/**
	 * When false, neither the dialog nor the success toast appears, but the listener still gets
	 * the code.
	 */
	private boolean showDialog;
	private OnTaskEndedListener listener;
	private ProgressDialog dialog;

	public interface OnTaskEndedListener {
		void onTaskEnded(int result);
	}

	/** One call: the name its answer is filed under and the form made by Utils.getRequestMap. */
	public static class QueryNetworkDataParam {
		/**
		 * Selects the case in file(). A name it doesn't know is still sent, but nothing is stored
		 * for it.
		 */
		private String name;
		/**
		 * Passed as the POST key/value body to Caller.doPost_KeyValue.
		 */
		private HashMap<String, Object> map;

		public QueryNetworkDataParam(String name, HashMap<String, Object> map) {
			this.name = name;
			this.map = map;
		}
	}

	public QueryNetworkDataAsyncTask(Context context, int loadingText, int successText, boolean showDialog,
			OnTaskEndedListener listener) {
		this.context = context;
		this.loadingText = loadingText;
		this.successText = successText;
		this.showDialog = showDialog;
		this.listener = listener;
	}

	/**
	 * Read again on every post, so a changed server address applies from the next call on.
	 */
	private static String getServerUrl(Context context) {
		return context.getSharedPreferences(SERVER_SETTINGS, Context.MODE_PRIVATE).getString(SERVER_URL,
				context.getString(R.string.cloud_server_url));
	}

	/** Posts the form; the answer's JSON, or null when there is no network or no answer. */
	static JsonObject post(Context context, HashMap<String, Object> map) {
		// No request is made without a network, and callers treat the null as a network error.
		if (!Util.isNetworkConnected(context)) {
			return null;
		}
		try {
			// Any failure lands in the catch and gives null: an exception from the call, text that
			// is not JSON, or JSON that is not an object.
			return JsonParser.parseString(Caller.doPost_KeyValue(getServerUrl(context), map)).getAsJsonObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPreExecute() {
		if (showDialog) {
			// Indeterminate and not cancellable, so the user waits until onPostExecute dismisses
			// it.
			dialog = ProgressDialog.show(context, null, context.getString(loadingText), true, false);
		}
	}

	@Override
	protected Integer doInBackground(QueryNetworkDataParam... params) {
		// With no params the loop never runs, and 0, success, is returned.
		int code = 0;
		for (QueryNetworkDataParam param : params) {
			JsonObject answer = post(context, param.map);
			if (answer == null) {
				return NETWORK_ERROR;
			}
			// The first non-zero retCode returns at once, and later params are neither sent nor
			// filed. Example: login then getProfile, with login answering 2001, returns 2001 and
			// getProfile is never posted.
			code = answer.get("retCode").getAsInt();
			if (code != 0) {
				return code;
			}
			// Only answers with retCode 0 get here, so every stored value comes from a call that
			// succeeded.
			file(param.name, answer);
		}
		// Here code is 0, the retCode of the last call that ran.
		return code;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// The toast hangs on the dialog, so a task made with showDialog false reports success only
		// to the listener.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			if (result == 0) {
				Toast.makeText(context, successText, Toast.LENGTH_SHORT).show();
			}
		}
		if (listener != null) {
			listener.onTaskEnded(result);
		}
	}

	/** Stores what an answer brings under the name of its call. */
	private void file(String name, JsonObject answer) {
		// Every case writes into the shared UserConfig, and one save at the end persists it. The
		// default case returns before the save, so an unknown name changes nothing.
		UserConfig config = UserConfig.getInstance(context);
		Gson gson = new Gson();
		switch (name) {
		case "register":
			// There is no break here: register falls through to login, so both store the uid.
			config.setSpalish(true); // a new account runs the first profile setup; then as login
		case "login":
			config.setNewUID(answer.get("uid").getAsLong());
			break;
		case "getProfile":
			// getProfile changes the profile fields only when JsonUtil.isFound reports data in the
			// answer's text; otherwise the case just saves the config unchanged.
			if (JsonUtil.isFound("data", answer.toString())) {
				JsonObject data = answer.getAsJsonObject("data");
				PersonInfo info = new PersonInfo();
				info.setNickName(text(data, "nickname"));
				info.setBirthday(text(data, "birthday"));
				info.setHeight(text(data, "height"));
				info.setWeight(text(data, "weight"));
				info.setGender(text(data, "gender"));
				// The profile is kept twice: as PersonInfo JSON in userInfo, and with gender and
				// the photo URL also in their own fields.
				config.setUserInfo(gson.toJson(info));
				config.setGender(text(data, "gender"));
				config.setPhotoURL(text(data, "icon"));
				config.setSpalish(false); // the account has its profile: no first setup
			}
			break;
		case "edtProfileUserphoto":
			config.setPhotoURL(text(answer, "url"));
			break;
		case "appUpdate":
			config.setVer(text(answer, "ver"));
			config.setUrl(text(answer, "url"));
			config.setUpdateDetail(text(answer, "updateDetail"));
			break;
		case "getgrade":
			config.setLevel(answer.get("level").getAsInt());
			config.setUpdateRatio(answer.get("updateRatio").getAsFloat());
			break;
		case "fwupdaterequest":
			// The round trip through FwupdateResponse keeps only the fields that class maps, and
			// stores them as JSON text.
			config.setFmVersionInfo(gson.toJson(gson.fromJson(answer, FwupdateResponse.class)));
			break;
		case "dlPedoData":
			// Rows are filed under the user name from UserConfig; both DAOs match rows by that
			// name together with the date.
			fileSport(answer.getAsJsonArray("data"), config.getUserName());
			break;
		case "user_download_sleep_data":
			fileSleep(answer.getAsJsonArray("data"), config.getUserName());
			break;
		default:
			return;
		}
		// Reached by every named case, including the two download cases, whose rows the DAOs write
		// directly.
		config.save(context);
	}

	/** Day totals and nights replace the rows of their dates. */
	private void fileSport(JsonArray rows, String email) {
		DownloadSportDAO dao = (DownloadSportDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
		for (JsonElement element : rows) {
			JsonObject row = element.getAsJsonObject();
			String date = text(row, "date");
			DownloadEntity entity = new DownloadEntity();
			// date must be eight digits read by position: four for the year, two for the month,
			// two for the day. A shorter string throws StringIndexOutOfBoundsException and a
			// non-digit throws NumberFormatException.
			entity.setYear(Integer.parseInt(date.substring(0, 4)));
			entity.setMonth(Integer.parseInt(date.substring(4, 6)));
			entity.setDay(Integer.parseInt(date.substring(6, 8)));
			entity.setDate(date);
			entity.setStep(row.get("steps").getAsInt());
			entity.setDist(row.get("distance").getAsFloat());
			entity.setCalos(row.get("calorie").getAsFloat());
			entity.setSportDua(row.get("sporttime").getAsInt());
			entity.setEmail(email);
			// Delete then insert, so a date downloaded twice keeps one row per user, holding the
			// newest values.
			if (dao.queryDatabyDate(date, email)) {
				dao.deleteDatabyDate(date, email);
			}
			dao.insert(entity);
		}
	}

	private void fileSleep(JsonArray rows, String email) {
		DownloadSleepDataDAO dao = (DownloadSleepDataDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.SLEEP_DOWNLOAD_DATA);
		for (JsonElement element : rows) {
			// Gson fills the entity from the row by DownloadSleepEntity's field names; only the
			// email is set by hand.
			DownloadSleepEntity entity = new Gson().fromJson(element, DownloadSleepEntity.class);
			entity.setEmail(email);
			// Deletes by date and email with no check first, then inserts, giving the same
			// one-row-per-date rule as fileSport.
			dao.getDatabase(true).delete(BaseDAO.tableName(DownloadSleepEntity.class), "DATE=? AND EMAIL=?",
					new String[] { entity.getDate(), email });
			dao.insert(entity);
		}
	}

	/**
	 * Gives null for a missing key or a JSON null. A number comes back as its text: 170 gives
	 * "170".
	 */
	private static String text(JsonObject object, String key) {
		JsonElement element = object.get(key);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}
}
