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
				baseUrl = baseUrl + (baseUrl.contains("?") ? "&" : "?") + "fit=crop&crop=faces" + "&" + params;
			else
				baseUrl = baseUrl + "&" + params;
		} else {
			baseUrl = null;
		}
		
		return baseUrl;
	}
}
