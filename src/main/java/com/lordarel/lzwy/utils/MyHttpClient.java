/*
 * Performs blocking HTTP GET requests and turns the JSON reply into a UserLogin. login appends a
 * path to baseUrl, sets a 5 s connect timeout and a 10 s read timeout, and hands the request to
 * execute. execute reads the whole body and parses it as JSON. It then lets getinfo copy fields
 * chosen by type, and sets state from the reply or an error code. Every call on one MyHttpClient
 * fills and returns the same UserLogin, so fields from earlier calls remain unless they are
 * overwritten.
 */
package com.lordarel.lzwy.utils;

import com.lordarel.lzwy.data.UserLogin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class MyHttpClient {
	
	/**
	 * This is shared by all calls on this client, and execute returns this same object.
	 */
	private UserLogin userLogin=new UserLogin();
	
	/** The server's base URL: the "zhwyint.url" setting, by default the ZHWYInt server. */
	public static String baseUrl() {
		// The zhwyint.url system property overrides the default. The path given to login is
		// appended directly, so the base should end in "/".
		return System.getProperty("zhwyint.url", "http://server.example:9081/ZHWYInt/");
	}

	public UserLogin login(String urlNext ,int type){
		String url = baseUrl()+urlNext;
		
		HttpGet httpget = new HttpGet(url);
		HttpParams httpParameters = new BasicHttpParams();

//		 Set the default socket timeout (SO_TIMEOUT) // in milliseconds which is
//		 the timeout for waiting for data.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		httpget.setParams(httpParameters);
		return execute(httpget, type);
	}

	/** Sends the request and reads the reply into a UserLogin as the type says. */
	UserLogin execute(HttpUriRequest request, int type) {
		// A new client is created per call, and its connection manager is shut down in the finally
		// block.
		HttpClient httpClient = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		try {
			HttpResponse response=httpClient.execute(request);
			String line = "" ;
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			line = rd.readLine();
			while (line != null) {
				// Lines are joined without separators, which is harmless for JSON.
				builder.append(line);
				line = rd.readLine();
			}
			JSONObject data = new JSONObject(builder.toString());
			 getinfo(data,type);
			 // state becomes the empty string when the reply has no "state" key.
			 userLogin.setState(data.optString("state"));
		} catch (IOException e) {
			// State "-1" marks network and read failures. Other failures, such as malformed JSON,
			// set "0".
			userLogin.setState("-1");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			userLogin.setState("0");
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return userLogin;
	}
	
	/**
	 * Type 1 copies data and message, and type 2 copies reports, notices and reportNum; other
	 * types copy nothing. A missing key stops the rest of its group, but fields already set stay.
	 */
	void getinfo(JSONObject data,int type){
		try {
		if(type==1){
			userLogin.setData(data.getString("data"));
			userLogin.setMessage(data.getString("message"));
		}
		if(type==2){
			userLogin.setReports(data.getString("reports"));
			userLogin.setNotices(data.getString("notices"));
			userLogin.setReportNum(data.getString("reportNum"));
		}
		
		} catch (Exception e) {
		}
	}
	
}
