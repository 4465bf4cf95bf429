/*
 * Creates and upgrades the app's local SQLite schema through SQLiteOpenHelper. onCreate builds
 * each table only when tabIsExist finds no table of that name in sqlite_master, so it can run
 * again on a database that already holds some of the tables. onUpgrade relies on that: it calls
 * onCreate first, then adds the benefitNo column to t_scan_cardinfo when checkColumnExist1 reports
 * it missing. The version handed to the superclass decides whether the framework calls onCreate or
 * onUpgrade when the database is opened.
 */
package com.velsaza.nydzy_m.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	/** 最新的数据库版本号可在此修改 */
	private static final int DATABASE_VERSION = 5;

	private static final String LOG_TAG = "DatabaseHelper";

	/**
	 * Passes the caller's file name and cursor factory along with the fixed DATABASE_VERSION. The
	 * framework opens the file lazily, so onCreate or onUpgrade runs on the first
	 * getWritableDatabase or getReadableDatabase call, not here.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Both locals are reused for every table below, and builder is replaced before each CREATE
		// so no earlier statement text carries over.
		String tabName;
		StringBuilder builder;
		// 受益人信息表
		tabName = "t_benefit";
		// The existence check lets this block run again when onUpgrade calls onCreate on a
		// database that already has the table. An existing table keeps its current columns, even
		// if the list below changes.
		if (!tabIsExist(tabName, db)) {
			builder = new StringBuilder();
			builder.append("CREATE TABLE ");
			builder.append(tabName);
			builder.append("(");
			// No column here is declared a key, so SQLite accepts any number of identical rows.
			builder.append(" id TEXT,");
			builder.append(" name TEXT,");
			builder.append(" benefitType TEXT,");
			builder.append(" serialNumber TEXT,");
			builder.append(" gender TEXT,");
			builder.append(" genderCode TEXT,");
			builder.append(" birthDate TEXT,");
			builder.append(" career TEXT,");
			builder.append(" careerCode TEXT,");
			builder.append(" careerType TEXT,");
			builder.append(" relateInsuredCodeBeneCode TEXT,");
			builder.append(" relateInsuredCodeBene TEXT,");
			builder.append(" certificateTypeCode TEXT,");
			builder.append(" certificateType TEXT,");
			builder.append(" certificateNum TEXT,");
			builder.append(" certificateVal TEXT,");
			builder.append(" longEffective TEXT,");
			builder.append(" nationalityCode TEXT,");
			builder.append(" nationality TEXT,");
			builder.append(" addrType TEXT,");
			builder.append(" contactAddrProvince TEXT,");
			builder.append(" contactAddrProvinceNo TEXT,");
			builder.append(" contactAddrCity TEXT,");
			builder.append(" contactAddrCityNo TEXT,");
			builder.append(" contactAddrCounty TEXT,");
			builder.append(" contactAddrCountyNo TEXT,");
			builder.append(" contactAddrStreets TEXT,");
			builder.append(" contactAddrDetail TEXT,");

			builder.append(" benefitAddressDetail TEXT,");

			builder.append(" contactAddrPostal TEXT,");
			builder.append(" contactPhone TEXT,");
			builder.append(" insuredCode TEXT,");
			builder.append(" indexBene TEXT,");
			builder.append(" scale TEXT,");
			builder.append(" indexBeneName TEXT");
			builder.append(");");
			db.execSQL(builder.toString());
			Log.d(LOG_TAG, "create table : " + tabName);
		}

		// Like t_customer_QZ below, this table stores a whole record as text in obj next to an id
		// and a count, all nullable and unkeyed.
		tabName = "t_customer_CB";
		if (!tabIsExist(tabName, db)) {
			builder = new StringBuilder();
			builder.append("CREATE TABLE ");
			builder.append(tabName);
			builder.append(" (");
			builder.append(" id TEXT DEFAULT NULL,");
			builder.append(" countCB TEXT,");
			builder.append(" obj TEXT DEFAULT NULL");
			builder.append(" );");
			db.execSQL(builder.toString());
			Log.d(LOG_TAG, "create table : " + tabName);
		}

		tabName = "t_customer_QZ";
		if (!tabIsExist(tabName, db)) {
			builder = new StringBuilder();
			builder.append("CREATE TABLE ");
			builder.append(tabName);
			builder.append(" (");
			builder.append(" countQZ TEXT DEFAULT NULL,");
			builder.append(" id TEXT DEFAULT NULL,");
			builder.append(" obj TEXT  DEFAULT NULL");
			builder.append(" );");
			db.execSQL(builder.toString());
			Log.d(LOG_TAG, "create table : " + tabName);
		}

		// 电子回执表
		tabName = "t_eleReceipt";
		if (!tabIsExist(tabName, db)) {
			builder = new StringBuilder();
			builder.append("CREATE TABLE ");
			builder.append(tabName);
			builder.append(" (");
			// This is the only integer key in the schema. Inserting a row with id left null makes
			// SQLite assign the next id, and AUTOINCREMENT keeps it from reusing the ids of
			// deleted rows.
			builder.append(" id integer  PRIMARY KEY AUTOINCREMENT DEFAULT NULL,");
			builder.append(" serialNumber TEXT,");
			builder.append(" obj TEXT");
			builder.append(" );");
			db.execSQL(builder.toString());
			Log.d(LOG_TAG, "create table : " + tabName);
		}

		// 保险单信息表
		tabName = "t_insurance";
		if (!tabIsExist(tabName, db)) {
			builder = new StringBuilder();
			builder.append("CREATE TABLE ");
			builder.append(tabName);
			builder.append(" (");
			// serialNumber is the key, so a second insert with the same number is rejected unless
			// the caller replaces the row.
			builder.append(" serialNumber TEXT PRIMARY KEY,");
			builder.append(" obj TEXT,");
			builder.append(" applicationNumber TEXT,");
			builder.append(" autopayflag TEXT,");
			builder.append(" bonusgetmode TEXT,");
			builder.append(" isOneYear TEXT,");
			builder.append(" issuingType TEXT,");
			builder.append(" pensionType TEXT,");
			builder.append(" pensionPeriod TEXT,");
			builder.append(" pensionFrequency TEXT,");
			builder.append(" pensionAge TEXT,");
			builder.append(" rnew_remind_flag TEXT,");
			builder.append(" rnewflag TEXT");
			builder.append(" );");
			db.execSQL(builder.toString());
			Log.d(LOG_TAG, "create table : " + tabName);
		}

		// 被保人信息表
		tabName = "t_insuredInfo";
		if (!tabIsExist(tabName, db)) {
			builder = new StringBuilder();
			builder.append("CREATE TABLE ");
			builder.append(tabName);
			builder.append(" (");
			builder.append(" id TEXT PRIMARY KEY,");
			builder.append(" serialNumber TEXT,");
			builder.append(" obj TEXT");
			builder.append(" );");
			db.execSQL(builder.toString());
			Log.d(LOG_TAG, "create table : " + tabName);
		}

		// 保单附加信息表
		tabName = "t_policyInfo";
		if (!tabIsExist(tabName, db)) {
			builder = new StringBuilder();
			builder.append("CREATE TABLE ");
			builder.append(tabName);
			builder.append(" (");
			builder.append(" id TEXT PRIMARY KEY,");
			builder.append(" obj TEXT,");
			builder.append(" annuityType TEXT,");
			builder.append(" bonusGetMode TEXT,");
			builder.append(" isAutoPreLoan TEXT,");
			builder.append(" liveGetIntv TEXT");
			builder.append(" );");
			db.execSQL(builder.toString());
			Log.d(LOG_TAG, "create table : " + tabName);
		}

		// 产品信息表
		tabName = "t_product";
		if (!tabIsExist(tabName, db)) {
			builder = new StringBuilder();
			builder.append("CREATE TABLE ");
			builder.append(tabName);
			builder.append(" (");
			builder.append(" productCode TEXT,");
			builder.append(" obj TEXT");
			builder.append(" );");
			db.execSQL(builder.toString());
			Log.d(LOG_TAG, "create table : " + tabName);
		}

		tabName = "t_recordLocation";
		if (!tabIsExist(tabName, db)) {
			builder = new StringBuilder();
			builder.append("CREATE TABLE ");
			builder.append(tabName);
			builder.append(" (");
			builder.append(" id TEXT,");
			// Here serialNumber, not id, is the key, as in t_truth and t_truth_param, so each
			// serial number holds at most one row.
			builder.append(" serialNumber TEXT PRIMARY KEY,");
			builder.append(" obj TEXT");
			builder.append(" );");
			db.execSQL(builder.toString());
			Log.d(LOG_TAG, "create table : " + tabName);
		}

		// 签名图片表
		tabName = "t_sign";
		if (!tabIsExist(tabName, db)) {
			builder = new StringBuilder();
			builder.append("CREATE TABLE ");
			builder.append(tabName);
			builder.append(" (");
			builder.append(" id TEXT PRIMARY KEY,");
			builder.append(" serialNumber TEXT,");
			builder.append(" signImg TEXT,");
			builder.append(" signSec TEXT,");
			builder.append(" signTime TEXT,");
			builder.append(" imageCodes TEXT,");
			builder.append(" fileIds TEXT,");
			builder.append(" documentNo TEXT,");
			builder.append(" type TEXT,");
			builder.append(" signData TEXT");
			builder.append(" );");
			db.execSQL(builder.toString());
			Log.d(LOG_TAG, "create table : " + tabName);
		}

		// 接口枚举类表
		tabName = "t_systemEnum";
		if (!tabIsExist(tabName, db)) {
			builder = new StringBuilder();
			builder.append("CREATE TABLE ");
			builder.append(tabName);
			builder.append(" (");
			builder.append(" id TEXT PRIMARY KEY,");
			builder.append(" obj TEXT");
			builder.append(" );");
			db.execSQL(builder.toString());
			Log.d(LOG_TAG, "create table : " + tabName);
		}

		tabName = "t_truth";
		if (!tabIsExist(tabName, db)) {
			builder = new StringBuilder();
			builder.append("CREATE TABLE ");
			builder.append(tabName);
			builder.append(" (");
			builder.append(" id TEXT,");
			builder.append(" serialNumber TEXT PRIMARY KEY,");
			builder.append(" obj TEXT");
			builder.append(" );");
			db.execSQL(builder.toString());
			Log.d(LOG_TAG, "create table : " + tabName);
		}

		tabName = "t_truth_param";
		if (!tabIsExist(tabName, db)) {
			builder = new StringBuilder();
			builder.append("CREATE TABLE ");
			builder.append(tabName);
			builder.append(" (");
			builder.append(" id TEXT,");
			builder.append(" serialNumber TEXT PRIMARY KEY,");
			builder.append(" obj TEXT");
			builder.append(" );");
			db.execSQL(builder.toString());
			Log.d(LOG_TAG, "create table : " + tabName);
		}
		
		//身份证扫描存储，表格字段总共有6个：
		/* 1. fileID 文件保存id
			2. file_type 文件类型
			3. filename 照片名称
			4. remark 路径
			5. isFront
			6. benefitNo 与被保人做了区分
		 */
		tabName = "t_scan_cardinfo";
		// onUpgrade adds benefitNo to tables created before version 5. Keep this column list in step
		// with that step.
		if (!tabIsExist(tabName, db)) {
			builder = new StringBuilder();
			builder.append("CREATE TABLE ");
			builder.append(tabName);
			builder.append(" (");
			builder.append(" fileID TEXT,");
			builder.append(" file_type TEXT,");
			builder.append(" filename TEXT,");
			builder.append(" remark TEXT,");
			builder.append(" isFront TEXT,");
			builder.append(" benefitNo TEXT");
			builder.append(" );");
			db.execSQL(builder.toString());
			Log.d(LOG_TAG, "create table : " + tabName);
		}

	}

	/**
	 * Example: opening a version 3 file calls onUpgrade(db, 3, 5). onCreate adds whatever tables
	 * that file lacks, and then 3 <= 4 leads to the column check. If onCreate has just created
	 * t_scan_cardinfo, it already has benefitNo and the ALTER is skipped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 旧版本缺少的表在此补建，已有的表不动
		onCreate(db);
		// A t_scan_cardinfo from before version 5 lacks benefitNo.
		if (oldVersion <= 4) {
			// 检查"benefitNo"字段是否存在，不存在时才添加
			if (!checkColumnExist1(db,"t_scan_cardinfo","benefitNo")){
				// ADD COLUMN appends benefitNo with NULL in existing rows, which gives the same
				// column set as a freshly created table.
				db.execSQL("alter table t_scan_cardinfo add column benefitNo TEXT");
			}
		}
	}

	/**
	 * Counts sqlite_master rows of type table whose name equals the trimmed argument, so " t_sign
	 * " matches t_sign. A null name returns false without running a query.
	 */
	public boolean tabIsExist(String tabName, SQLiteDatabase db) {
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		try {
			String sql = "select count(*) as c from sqlite_master where type =" +
					"'table' and name =? ";
			Cursor cursor = db.rawQuery(sql, new String[]{tabName.trim()});
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 检查表格中的字段列表中是否存在指定字段
	 * @param db 数据库对象
	 * @param tableName 表格名
	 * @param columnName 要查询的字段
	 * @return 返回true，表示存在；返回false，表示不存在
	 */
	private boolean checkColumnExist1(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false ;
		Cursor cursor = null ;
		try{
			//只取表结构，不取数据
			cursor = db.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0", null);
			// LIMIT 0 returns no rows, but the cursor still carries the table's column names.
			// getColumnIndex gives -1 for a name that is not among them, for example benefitNo on
			// a t_scan_cardinfo from before version 5.
			result = cursor != null && cursor.getColumnIndex(columnName) != -1 ;
		}catch (Exception e){
			// An error such as a missing table yields false, and finally still runs before the
			// return and closes any cursor that was opened.
			return result ;
		}finally{
			if(null != cursor && !cursor.isClosed()){
				cursor.close() ;
			}
		}
		return result ;
	}

}
