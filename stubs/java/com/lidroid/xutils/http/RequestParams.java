// A small stand-in for the xUtils 2 class RequestParams: the form parameters of a request, sent as UTF-8.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	public String getCharset() {
		return "UTF-8";
	}

	/** The parameters form-encoded (name=value&...), a null value as empty. */
	public String toFormString() {
		StringBuilder form = new StringBuilder();
		try {
			for (String[] param : bodyParams) {
				if (form.length() > 0)
					form.append('&');
				form.append(URLEncoder.encode(param[0], getCharset())).append('=');
				if (param[1] != null)
					form.append(URLEncoder.encode(param[1], getCharset()));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return form.toString();
	}
}
