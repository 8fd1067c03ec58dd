/*
 * Performs HTTP GETs through Apache HttpClient. The query string is built from a parameter map,
 * and both I/O failures and malformed URLs become the one checked NetworkException.
 */
package com.evledex.model.trafficstatsdk.util.network;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * HTTP requests through Apache httpclient.
 */
public class HttpClient {

	/**
	 * GETs the url, with the params (may be null) added to its query.
	 */
	public Response get(String url, Map<String, String> params) throws NetworkException {
		try {
			URIBuilder uri = new URIBuilder(url);
			// A null map means no extra parameters; any query already in the url stays and
			// addParameter appends after it.
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					uri.addParameter(param.getKey(), param.getValue());
				}
			}
			// A new default client is created on every call, and the raw HTTP response is wrapped
			// in Response.
			return new Response(HttpClients.createDefault().execute(new HttpGet(uri.build())));
		} catch (IOException e) {
			throw new NetworkException(e.getMessage(), e);
		} catch (URISyntaxException e) {
			throw new NetworkException(e.getMessage(), e);
		}
	}
}
