// Stand-in for ksoap2's SoapEnvelope: the request and response bodies of one SOAP 1.1 exchange.
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

	public int version;
	public String encodingStyle;
	/** The request's body element (a SoapObject). */
	public Object bodyOut;
	/** The response's value, set by the transport: the return text, "anyType{}" when empty, null when absent. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}
}
