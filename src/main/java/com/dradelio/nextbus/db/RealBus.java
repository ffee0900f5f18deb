/*
 * Carries the live position of one bus: its plate, its stop number on the line, whether it is at
 * the stop, and the time, distance and name of its next stop. It is a Parcelable that writes all
 * six values into one Bundle keyed by the KEY_ constants, and CREATOR reads that Bundle back.
 * Writing and reading must use the same keys for a value to survive the trip.
 */
package com.dradelio.nextbus.db;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class RealBus implements Parcelable {
	public final static String KEY_RealBus="RealBus";
	public final static String KEY_licensePlate = "licensePlate";
	public final static String KEY_OrderNo = "OrderNo";
	public final static String KEY_inStation = "inStation";
	public final static String KEY_toNextStopTime = "toNextStopTime";
	public final static String KEY_toNextStopDistance = "toNextStopDistance";
	public final static String KEY_toNextStation = "toNextStation";
	
	public String licensePlate;// 车牌号
	/**
	 * Stop number of the bus within the line, read back with getInt, so it comes back as 0 when
	 * absent.
	 */
	public int OrderNo;// 线路中的站台序号
	public int inStation;// 车辆是否在本站
	public String toNextStopTime;// 距离下站的时间
	public String toNextStopDistance;// 距离下站的距离
	/**
	 * Travels in the Parcel under KEY_toNextStation.
	 */
	public String toNextStop;// 下一站
	public String getToNextStop() {
		return toNextStop;
	}

	public void setToNextStop(String toNextStop) {
		this.toNextStop = toNextStop;
	}

	@Override
	public int describeContents() {
		// 0 declares that the parcel carries no file descriptors.
		return 0;
	}
    public static final Creator<RealBus> CREATOR = new Creator<RealBus>() {

        @Override
        public RealBus[] newArray(int size) {
            return new RealBus[size];
        }

        @Override
        public RealBus createFromParcel(Parcel source) {
        	RealBus mRealBus = new RealBus();
            Bundle data = source.readBundle();
            mRealBus.licensePlate = data.getString(KEY_licensePlate);
            mRealBus.OrderNo = data.getInt(KEY_OrderNo);
            mRealBus.inStation = data.getInt(KEY_inStation);
            mRealBus.toNextStopTime = data.getString(KEY_toNextStopTime);
            mRealBus.toNextStopDistance = data.getString(KEY_toNextStopDistance);
            mRealBus.toNextStop = data.getString(KEY_toNextStation);
            return mRealBus;
        }
    };

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle data = new Bundle();
        data.putString(KEY_licensePlate, licensePlate);
        data.putInt(KEY_OrderNo, OrderNo);
        data.putInt(KEY_inStation, inStation);
        data.putString(KEY_toNextStopTime, toNextStopTime);
        data.putString(KEY_toNextStopDistance, toNextStopDistance);
        data.putString(KEY_toNextStation, toNextStop);
        dest.writeBundle(data);
	}

	public String getLicensePlate() {
		return licensePlate;
	}

	public void setLicensePlate(String licensePlate) {
		this.licensePlate = licensePlate;
	}

	public int getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(int orderNo) {
		OrderNo = orderNo;
	}

	public int getInStation() {
		return inStation;
	}

	public void setInStation(int inStation) {
		this.inStation = inStation;
	}

	public String getToNextStopTime() {
		return toNextStopTime;
	}

	public void setToNextStopTime(String toNextStopTime) {
		this.toNextStopTime = toNextStopTime;
	}

	public String getToNextStopDistance() {
		return toNextStopDistance;
	}

	public void setToNextStopDistance(String toNextStopDistance) {
		this.toNextStopDistance = toNextStopDistance;
	}
}
