/*
 * Checks the database layer in Robolectric's app storage. One test writes an old-layout qhdbus.db
 * and opens it through DataBase, expecting its rows to survive. The other opens the database that
 * DataBase provides and round-trips one row through each DAO, all sharing one SQLiteDatabase.
 */
package com.dradelio.nextbus.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	@Test
	public void anUpgradeThatCannotCarryTheFavouritesOverKeepsTheOldDatabase() {
		Context app = RuntimeEnvironment.getApplication();
		File file = app.getDatabasePath("qhdbus.db");
		// The databases folder may not exist before anything has opened a database, and
		// openOrCreateDatabase needs it.
		file.getParentFile().mkdirs();
		// an older version's database (version 0), its lineInfo without columns this one reads
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// A SQLite file created this way keeps user_version at 0, so DataBase sees it as older
		// than its own.
		old.execSQL("create table lineInfo (_id integer primary key, lineId integer, cityId integer, lineName text)");
		old.execSQL("insert into lineInfo (lineId, cityId, lineName) values (1, 101091101, '1路')");
		old.close();
		// The row written above is still read back, so the old file was kept rather than replaced.
		Cursor c = new DataBase(app).OpenDataBase().rawQuery("select lineName from lineInfo", null);
		assertTrue(c.moveToFirst());
		assertEquals("1路", c.getString(0));
	}

	@Test
	public void eachDaoSavesAndReadsBackARowOfTheDatabaseThatDataBaseCopied() {
		SQLiteDatabase db = new DataBase(RuntimeEnvironment.getApplication()).OpenDataBase();

		CityInfo city = new CityInfo();
		city.setId(101091101);
		city.setName("秦皇岛");
		city.setYlzd2("http://127.0.0.1:18089/city/101091101/realBus/CXFWebService/bus");
		new CityInfoDao(db).saveoneCityInfo(city);
		// getCurrentCity returns the saved city, which is checked through its ylzd2 URL.
		assertEquals(city.getYlzd2(), new CityInfoDao(db).getCurrentCity().getYlzd2());

		LineInfo line = new LineInfo();
		line.setLineId(1);
		line.setCityId(101091101);
		line.setLineName("1路");
		line.setStation("人民广场公交站");
		line.setRecord(2);
		new LineInfoDao(db).saveOneLineInfo(line);
		// hasThisData finds the row just saved by its values.
		assertTrue(new LineInfoDao(db).hasThisData(line));
		assertEquals(2, new LineInfoDao(db).getLineInfo().get(0).getRecord());

		QueryInfo query = new QueryInfo();
		query.setAttribute(1);
		query.setLineName("1路");
		query.setStationName("人民广场公交站");
		query.setCityId(101091101);
		new QueryInfoDao(db).saveQueryInfo(query);
		// getQueryInfo takes the city id as a string, not the int it was saved with.
		assertEquals("人民广场公交站", new QueryInfoDao(db).getQueryInfo("101091101").get(0).getStationName());

		StationInfo station = new StationInfo();
		station.setStationName("火车站公交站");
		station.setOrderNo(1);
		// saveStationInfo takes a whole list, here holding a single station.
		new StationInfoDao(db).saveStationInfo(new ArrayList<StationInfo>(Arrays.asList(station)));
		assertEquals("火车站公交站", new StationInfoDao(db).getStationInfo().get(0).getStationName());

		TransferInfo transfer = new TransferInfo();
		transfer.setOrigin("火车站公交站");
		transfer.setDestination("开发区公交站");
		transfer.setDestination_lat("39.932");
		new TransferInfoDao(db).saveTransferInfo(transfer);
		// Only three fields are set, and hasThisData still matches the saved row.
		assertTrue(new TransferInfoDao(db).hasThisData(transfer));
		assertEquals("39.932", new TransferInfoDao(db).getTransferInfo().get(0).getDestination_lat());
	}
}
