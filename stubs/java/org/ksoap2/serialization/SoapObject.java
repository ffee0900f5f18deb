// Stand-in for ksoap2's SoapObject: a call's element (namespace, method name) and its parameters in order.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/**
	 * Adding a name a second time replaces its value here, whereas ksoap2 appends a second
	 * property.
	 */
	public SoapObject addProperty(String name, Object value) {
		properties.put(name, value);
		return this;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (Map.Entry<String, Object> e : properties.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append("; ");
		}
		return sb.append('}').toString();
	}
}
