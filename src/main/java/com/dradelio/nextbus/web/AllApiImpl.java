/*
 * Wraps remote bus-information operations as SOAP RPC calls: every public method other than
 * doWebServicesRequest builds a SoapObject for one named operation, adds its arguments as
 * properties and hands it to doWebServicesRequest, which sends it and returns the reply as a
 * string. Real-time methods post to the url their caller passes, except InsertOpinion, while
 * version, device-flag, city and weather calls go to INFO_URL. Any failure reaches the caller as a
 * WSError.
 */
package com.dradelio.nextbus.web;

import android.util.Log;

import com.dradelio.nextbus.db.SettingInfo;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AllApiImpl {

	/**
	 * INFO_NAMESPACE is paired only with INFO_URL requests; REAL_NAMESPACE is used for
	 * caller-supplied urls and for INFO_URL_2.
	 */
	private final static String INFO_NAMESPACE = "http://webService.bus.lty/";
	private final static String REAL_NAMESPACE = "http://webService.dm.lty/";
	/**
	 * Both endpoints are built once when the class loads, so the host returned by
	 * SettingInfo.server at that moment stays fixed for the process.
	 */
	private static final String INFO_URL = "http://" + SettingInfo.server("203.0.113.10:911") + "/ltybus/CXFWebService/Bus";
	private static final String INFO_URL_2 = "http://" + SettingInfo.server("203.0.113.11:8089") + "/realBus/CXFWebService/bus";

	 public String realBus(int gprsId, int orderNo, int direction, String
	 url) throws WSError {
	
	 // The operation name and property names must match what the service expects, since they
	 // become the element names in the request body.
	 SoapObject rpc = new SoapObject(REAL_NAMESPACE, "realBus");
	
	 rpc.addProperty("gprsId", gprsId);
	 rpc.addProperty("orderNo", orderNo);
	 rpc.addProperty("direction", direction);
	
	 String jsonString = doWebServicesRequest(rpc, url);
	 Log.e("url", url);
	 return jsonString;
	
	 }

	public String realBusItude(int gprsId, int direction,
			String url) throws WSError {

		SoapObject rpc = new SoapObject(REAL_NAMESPACE, "realBusItude");

		rpc.addProperty("gprsId", gprsId);
		rpc.addProperty("direction", direction);

		return doWebServicesRequest(rpc, url);

	}


	// The url argument is not used; opinions always go to INFO_URL_2.
	public String InsertOpinion(String feedbackType, String feedbackContent, String
	 contact, String url) throws WSError {

	
	 SoapObject rpc = new SoapObject(REAL_NAMESPACE, "insertOpinion");

	 rpc.addProperty("feedbackType", feedbackType);
	 rpc.addProperty("feedbackContent", feedbackContent);
	 rpc.addProperty("contact", contact);

	 Log.e("rpc", rpc.toString());

	 return doWebServicesRequest(rpc,
	 INFO_URL_2);
	
	 }
	
	public String queryKeyword(String keyword, String url)
			throws WSError {

		SoapObject rpc = new SoapObject(REAL_NAMESPACE, "queryKeyword");

		rpc.addProperty("keyword", keyword);

		return doWebServicesRequest(rpc, url);

	}
	



	public String queryRealLine(String url) throws WSError {

		SoapObject rpc = new SoapObject(REAL_NAMESPACE, "queryRealLine");

		return doWebServicesRequest(rpc, url);

	}
	


	public String QueryLine(long lineId, int direction, String url) throws WSError {

		SoapObject rpc = new SoapObject(REAL_NAMESPACE, "queryLine");

		rpc.addProperty("lineId", lineId);
		rpc.addProperty("direction", direction);

		return doWebServicesRequest(rpc, url);

	}
	
	public String realBusStation(int gprsId, int orderNo, int direction,
			String url) throws WSError {

		SoapObject rpc = new SoapObject(REAL_NAMESPACE, "realBusStation");

		rpc.addProperty("gprsId", gprsId);
		rpc.addProperty("orderNo", orderNo);
		rpc.addProperty("direction", direction);

		return doWebServicesRequest(rpc, url);

	}



	public String queryVersion() throws WSError {

		SoapObject rpc = new SoapObject(INFO_NAMESPACE, "queryVersion");
		// The version type is a fixed value, so every call asks for the same kind of version.
		rpc.addProperty("versionType", 2);

		return doWebServicesRequest(rpc, INFO_URL);

	}

	public String getEquipmentFlag(String deviceNum, String type,
			String cityId) throws WSError {

		SoapObject rpc = new SoapObject(INFO_NAMESPACE, "getEquipmentFlag");

		// The device number goes out under the property name uuId.
		rpc.addProperty("uuId", deviceNum);
		rpc.addProperty("equipmentType", type);
		rpc.addProperty("cityId", cityId);

		return doWebServicesRequest(rpc, INFO_URL);

	}


	
	
	
	public String queryCity()
			throws WSError {

		SoapObject rpc = new SoapObject(INFO_NAMESPACE, "queryCity");

		return doWebServicesRequest(rpc, INFO_URL);

	}
	
	public String queryWeather(String cityId)
			throws WSError {

		SoapObject rpc = new SoapObject(INFO_NAMESPACE, "queryWeather");

		rpc.addProperty("cityId", cityId);
		
		return doWebServicesRequest(rpc, INFO_URL);

	}

	public String doWebServicesRequest(SoapObject mSoapObject, String url)
			throws WSError {

		// Starts empty so that a request with no response value returns "" rather than null.
		String returnString = "";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		envelope.encodingStyle = SoapEnvelope.ENC;
		envelope.bodyOut = mSoapObject;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(mSoapObject);

		HttpTransportSE ht = new HttpTransportSE(url);
		// With debug on, the transport keeps dumps of the raw request and response.
		ht.debug = true;
		try {
			// A null SOAPAction leaves the operation to be identified by the body element alone.
			ht.call(null, envelope);

			// An empty SOAP response arrives as "anyType{}" or "null"
			if (envelope.getResponse() != null) {
				returnString = envelope.getResponse().toString();
				// For example, a server replying with an empty element gives "anyType{}" here,
				// which becomes "" just like a missing or "null" reply, so callers check only for
				// an empty string.
				if (returnString.equals("anyType{}")) {
					returnString = "";
				} else if (returnString.equals("null")) {
					returnString = "";
				}
			}
		} catch (Exception e) {
			// Any exception, whether network, parsing or SOAP fault, is replaced by a WSError that
			// carries only its localized message, which can be null.
			WSError mWSError = new WSError();
			mWSError.setMessage(e.getLocalizedMessage());
			throw mWSError;
		}
		return returnString;
	}

	
}
