package com.bridania.master.util;

public class ImageUrlBuilder {
	/**
	 * "x.jpg" at 100x50 becomes "x.jpg?fit=crop&crop=faces&w=100&h=50". A null base stays null.
	 */
	public static String getImageUrl(String baseUrl, int width, int height) {
		String params = String.format("w=%1$d&h=%2$d", width, height);
		
		if (baseUrl != null) {
			String baseParams = baseUrl;
			if(!baseParams.contains("?fit=crop&crop=faces") && !baseParams.contains("?crop=faces&fit=crop"))
				baseUrl = appendQuery(baseUrl, "fit=crop&crop=faces" + "&" + params);
			else
				baseUrl = baseUrl + "&" + params;
		} else {
			baseUrl = null;
		}
		
		return baseUrl;
	}

	/**
	 * Appends the query after the URL's own query, if any: "x.jpg" and "w=1" give "x.jpg?w=1",
	 * "x.jpg?v=2" and "w=1" give "x.jpg?v=2&w=1".
	 */
	public static String appendQuery(String url, String query) {
		return url + (url != null && url.contains("?") ? "&" : "?") + query;
	}
}
