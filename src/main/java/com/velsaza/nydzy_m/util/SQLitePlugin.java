/*
 * Exposes one SQLite database to Cordova JavaScript. execute dispatches on the action string to
 * insert, selectAll, selectWithIndex, deleteData, update (an update that falls back to insert) and
 * getByKey. Every branch reads its arguments from the JSONArray, gets a database from the helper
 * created in initialize, runs its statement, reports through the CallbackContext and closes the
 * database in finally. Table and column names from JavaScript pass through quoteIdentifier, while
 * values are bound as ? parameters or ContentValues entries. Query results return as a JSONArray
 * of row objects whose values are read as strings.
 */
package com.velsaza.nydzy_m.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQLitePlugin extends CordovaPlugin {

	private static final String LOG_TAG = "SQLite";
	/**
	 * Shared by every action and created only in initialize, so execute relies on initialize
	 * having run first.
	 */
	private DatabaseHelper dbh;

	public SQLitePlugin() {
	}

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);

		// The null check keeps a repeated initialize from replacing the helper that is already in
		// use.
		if (dbh == null) {
			dbh = new DatabaseHelper(cordova.getActivity(), "nt_sales", null);
			SQLiteDatabase db =  dbh.getReadableDatabase();
				
			// Lists every table in sqlite_master and logs each name; the result is used only for
			// log output.
			String [] param = {"table"};
			Cursor tables = db.rawQuery("select name from sqlite_master where type=?", param);

			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs.
			tables.moveToFirst();
			while(!tables.isAfterLast()){
				String tableName = tables.getString(0);
				Log.d(LOG_TAG, tableName);
				tables.moveToNext();
			}
			tables.close();
		}
	}

	/**
	 * Executes the request.
	 *
	 * @param action
	 *            The action to execute.
	 * @param args
	 *            JSONArry of arguments for the plugin.
	 * @param callbackContext
	 *            The callback context used when calling back into JavaScript.
	 * @return false in every case.
	 * @throws JSONException
	 */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// insert: args[0] is the row as a JSON object and args[1] is the table name. Each value is
		// read with getString, so numbers are stored as text; for example {"qty": 5} puts "5"
		// under the quoted column "qty".
		if ("insert".equals(action)) {
			SQLiteDatabase db = null;
			try {
				JSONObject obj = args.getJSONObject(0);
				String table = args.getString(1);

				db = dbh.getWritableDatabase();

				ContentValues values = new ContentValues();
				@SuppressWarnings("unchecked")
				Iterator<String> iter = obj.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					values.put(quoteIdentifier(key), obj.getString(key));
				}

				Log.d(LOG_TAG, "insert " + table + ":" + values);
				db.insert(quoteIdentifier(table), null, values);
				Log.d(LOG_TAG, "insert " + table + ":successful");
				callbackContext.success();
			} catch (Exception e) {
				Log.d(LOG_TAG, "insert error", e);
				callbackContext.error(e.getMessage());
			} finally {
				if (db != null) {
					// This runs on success and failure alike; the next action asks the helper for
					// a database again.
					db.close();
				}
			}
			return false;
		} else if ("selectAll".equals(action)) {
			SQLiteDatabase db = null;
			try {
				String tableName = args.getString(0);

				db = dbh.getReadableDatabase();
				Log.d(LOG_TAG, "selectAll " + tableName);

				// The table name is quoted instead of bound because SQLite parameters can only
				// stand for values, not identifiers.
				Cursor raws = db.rawQuery("select * from " + quoteIdentifier(tableName), null);
				raws.moveToFirst();

				JSONArray ary = new JSONArray();
				// Every column is fetched with getString. A NULL column gives null, and
				// JSONObject.put with a null value removes the key, so that column is absent from
				// the row object.
				while (!raws.isAfterLast()) {
					String[] columns = raws.getColumnNames();
					JSONObject obj = new JSONObject();
					for (int i = 0; i < columns.length; i++) {
						obj.put(columns[i], raws.getString(i));
					}
					ary.put(obj);
					raws.moveToNext();
				}
				raws.close();

				callbackContext.success(ary);
				Log.d(LOG_TAG, "selectAll " + tableName + ":successful");

			} catch (Exception e) {
				Log.d(LOG_TAG, "selectAll error", e);
				callbackContext.error(e.getMessage());
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return false;
		} else if ("selectWithIndex".equals(action)) {
			SQLiteDatabase db = null;
			try {
				String tableName = args.getString(0);
				JSONObject querySpec = args.getJSONObject(1);

				db = dbh.getReadableDatabase();
				Log.d(LOG_TAG, "selectWithIndex " + tableName);
				Log.e(LOG_TAG, "selectWithIndex " + tableName + querySpec);
				// optString returns an empty string for a missing key, and the checks below treat
				// that as absent.
				String columnName = querySpec.optString("indexName");
				String eq = querySpec.optString("eq");
				String min = querySpec.optString("min");
				String max = querySpec.optString("max");
				String interval = querySpec.optString("interval");

				StringBuilder whereSql = new StringBuilder();
				List<String> params = new ArrayList<String>();

				// If indexName is set but eq, min and max are all empty, only " where " is
				// appended; the SQL then fails to parse and the catch reports it.
				if (columnName != null && !"".equals(columnName)) {
					columnName = quoteIdentifier(columnName);
					whereSql.append(" where ");
					if (eq != null && !"".equals(eq)) {
						whereSql.append(columnName);
						whereSql.append(" = ?");

						params.add(eq);
					} else {
						// Example: indexName "age", min "18", max "30" and interval "leftClose"
						// build ` where "age" >= ? and "age" < ?` with params ["18", "30"].
						boolean minFlag = false;
						if (min != null && !"".equals(min)) {
							whereSql.append(columnName);

							if ("close".equals(interval) || "leftClose".equals(interval)) {
								whereSql.append(" >= ?");
							} else {
								whereSql.append(" > ?");
							}
							params.add(min);
							minFlag = true;
						}
						if (max != null && !"".equals(max)) {
							// The conjunction is added only when a lower bound was already
							// written.
							if (minFlag) {
								whereSql.append(" and ");
							} 
							whereSql.append(columnName);

							if ("close".equals(interval) || "rightClose".equals(interval)) {
								whereSql.append(" <= ?");
							} else {
								whereSql.append(" < ?");
							}
							params.add(max);
						}
					}

				}
				StringBuilder sqlSb = new StringBuilder();
				sqlSb.append("select * from ");
				sqlSb.append(quoteIdentifier(tableName));
				sqlSb.append(whereSql);

				// toArray fills the presized array, so with no filter rawQuery gets a zero-length
				// argument array.
				String[] paramStrAry = new String[params.size()];
				Cursor raws = db.rawQuery(sqlSb.toString(), params.toArray(paramStrAry));
				raws.moveToFirst();

				JSONArray ary = new JSONArray();
				while (!raws.isAfterLast()) {
					String[] columns = raws.getColumnNames();
					JSONObject obj = new JSONObject();
					for (int i = 0; i < columns.length; i++) {
						obj.put(columns[i], raws.getString(i));
					}
					ary.put(obj);
					raws.moveToNext();
				}
				raws.close();

				callbackContext.success(ary);
				Log.d(LOG_TAG, "selectWithIndex " + tableName + ":successful");

			} catch (Exception e) {
				Log.d(LOG_TAG, "selectWithIndex error", e);
				callbackContext.error(e.getMessage());
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return false;
		} else if ("deleteData".equals(action)) {
			SQLiteDatabase db = null;
			try {
				JSONObject keySpec = args.getJSONObject(0);
				String table = args.getString(1);

				db = dbh.getWritableDatabase();
				StringBuilder whereClause = new StringBuilder();
				List<String> whereList = new ArrayList<String>();
				@SuppressWarnings("unchecked")
				Iterator<String> keys = keySpec.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = keySpec.getString(key);
					whereClause.append(quoteIdentifier(key));
					whereClause.append(" = ?");
					whereClause.append(" and ");
					whereList.add(value);
				}

				Log.d(LOG_TAG, "deleteData from " + table + ":" + keySpec);
				Log.e(LOG_TAG, "deleteData from "+ table + ":" + keySpec);
				// With an empty keySpec the end index is negative, so substring throws and the
				// catch reports an error instead of deleting.
				String[] whereArgs = new String[whereList.size()];
				db.delete(quoteIdentifier(table), whereClause.substring(0, whereClause.length() - 4), whereList.toArray(whereArgs));
				Log.d(LOG_TAG, "deleteData from  " + table + ":successful");
				callbackContext.success();
			} catch (Exception e) {
				Log.d(LOG_TAG, "insert error", e);
				callbackContext.error(e.getMessage());
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return false;
		}else if("update".equals(action)){
			SQLiteDatabase db = null;
			try {
				JSONObject obj = args.getJSONObject(0);
				String table = args.getString(1);
				JSONObject keySpec = args.getJSONObject(2);

				db = dbh.getWritableDatabase();

				ContentValues values = new ContentValues();
				@SuppressWarnings("unchecked")
				Iterator<String> iter = obj.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					values.put(quoteIdentifier(key), obj.getString(key));
				}

				StringBuilder whereClause = new StringBuilder();
				List<String> whereList = new ArrayList<String>();
				@SuppressWarnings("unchecked")
				Iterator<String> keys = keySpec.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = keySpec.getString(key);
					whereClause.append(quoteIdentifier(key));
					whereClause.append(" = ?");
					whereClause.append(" and ");
					whereList.add(value);
				}

				Log.d(LOG_TAG, "update from " + table + ":" + keySpec);
				Log.e(LOG_TAG, "update from "+ table + ":" + keySpec);
				String[] whereArgs = new String[whereList.size()];
				long effectRow = db.update(quoteIdentifier(table), values, whereClause.substring(0, whereClause.length() - 4), whereList.toArray(whereArgs));
				
				// When no row matches, the same values are inserted, so the action acts as an
				// upsert. The key columns are written only if they also appear in args[0].
				if (effectRow == 0L) {
					effectRow = db.insert(quoteIdentifier(table), null, values);
				}
				
				Log.d(LOG_TAG, "update from  " + table + ":successful, " + effectRow);
				callbackContext.success();
			} catch (Exception e) {
				Log.d(LOG_TAG, "insert error", e);
				callbackContext.error(e.getMessage());
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return false;
		}else if("getByKey".equals(action)){
			SQLiteDatabase db = null;
			try {
				JSONObject keySpec = args.getJSONObject(0);
				String table = args.getString(1);

				db = dbh.getWritableDatabase();
				StringBuilder whereClause = new StringBuilder();
				whereClause.append(" where ");
				List<String> whereList = new ArrayList<String>();
				@SuppressWarnings("unchecked")
				Iterator<String> keys = keySpec.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					String value = keySpec.getString(key);
					whereClause.append(quoteIdentifier(key));
					whereClause.append(" = ?");
					whereClause.append(" and ");
					whereList.add(value);
				}

				Log.d(LOG_TAG, "getByKey from " + table + ":" + keySpec);
				// Cutting four characters drops the trailing "and " and keeps a space, so the
				// clause joins directly after the quoted table name.
				String s = whereClause.substring(0, whereClause.length() - 4);
				String[] whereArgs = new String[whereList.size()];
				String[] whereParams = whereList.toArray(whereArgs);
				Cursor raws = db.rawQuery("select * from " + quoteIdentifier(table) + s, whereParams);
				
				raws.moveToFirst();

				JSONArray ary = new JSONArray();
				while (!raws.isAfterLast()) {
					String[] columns = raws.getColumnNames();
					JSONObject obj = new JSONObject();
					for (int i = 0; i < columns.length; i++) {
						obj.put(columns[i], raws.getString(i));
					}
					ary.put(obj);
					raws.moveToNext();
				}
				raws.close();
				Log.d(LOG_TAG, "getByKey from "+ table + ":successful");
				callbackContext.success(ary);
			} catch (Exception e) {
				Log.d(LOG_TAG, "insert error", e);
				callbackContext.error(e.getMessage());
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return false;
		}

		return false;
	}

	/**
	 * Wraps a name in double quotes and doubles any embedded quote, so SQLite reads it as one
	 * identifier; for example my"col becomes "my""col".
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
