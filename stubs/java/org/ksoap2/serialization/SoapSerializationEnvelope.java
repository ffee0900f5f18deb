// Stand-in for ksoap2's SoapSerializationEnvelope: holds the outgoing SoapObject and hands back the response value.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** Set by callers talking to .NET-style services; this stand-in writes the same request either way. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		return bodyIn;
	}
}
