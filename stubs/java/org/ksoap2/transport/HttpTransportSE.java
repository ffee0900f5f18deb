// Stand-in for ksoap2's HttpTransportSE: posts a SOAP 1.1 request over HttpURLConnection and reads the
// response element's return value into the envelope.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {

	private final String url;
	private static final int TIMEOUT = 20000;
	/** Set by callers; this stand-in keeps no request or response dumps. */
	public boolean debug;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		SoapObject rpc = (SoapObject) envelope.bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV).append("\"><v:Body>");
		xml.append("<ns:").append(rpc.getName()).append(" xmlns:ns=\"").append(escape(rpc.getNamespace())).append("\">");
		for (Map.Entry<String, Object> p : rpc.getProperties().entrySet()) {
			xml.append('<').append(p.getKey()).append('>').append(escape(String.valueOf(p.getValue())))
					.append("</").append(p.getKey()).append('>');
		}
		xml.append("</ns:").append(rpc.getName()).append("></v:Body></v:Envelope>");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
		try {
			OutputStream out = conn.getOutputStream();
			out.write(xml.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + code);
			}
			Element reply;
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Element body = child(factory.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
				reply = body == null ? null : child(body, null);
			} catch (Exception e) {
				throw new IOException("HTTP " + code + ", unreadable SOAP response: " + e.getMessage(), e);
			} finally {
				in.close();
			}
			// A fault is reported as a plain IOException with the fault string, whereas ksoap2
			// throws SoapFault, an IOException subclass carrying the fault's fields.
			if (reply != null && "Fault".equals(reply.getLocalName())) {
				Element message = child(reply, "faultstring");
				throw new IOException("SOAP Fault: " + (message == null ? "" : message.getTextContent()));
			}
			if (code != HttpURLConnection.HTTP_OK || reply == null) {
				throw new IOException("HTTP " + code + ", no SOAP response element");
			}
			Element ret = child(reply, "return");
			// Only a child element named return is read, and only as text, whereas ksoap2 parses
			// the whole response element and getResponse gives its first property, whatever its
			// name.
			envelope.bodyIn = ret == null ? null : ret.getTextContent().length() == 0 ? "anyType{}" : ret.getTextContent();
		} finally {
			conn.disconnect();
		}
	}

	/** The first child element with that local name, or the first child element at all for null. */
	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
