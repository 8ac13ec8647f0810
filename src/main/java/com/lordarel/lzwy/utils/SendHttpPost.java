package com.lordarel.lzwy.utils;

import com.lordarel.lzwy.data.UserLogin;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Uploads files as one multipart POST to the same server as MyHttpClient; the reply is read as
 * MyHttpClient reads a type 1 reply.
 */
public class SendHttpPost {

	private final Map<String, File> mFiles = new LinkedHashMap<String, File>();

	/** Adds a file part; a null file is left out. */
	public void put(String field, File file) {
		if (file != null) {
			mFiles.put(field, file);
		}
	}

	public UserLogin uploadFile(String urlNext) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		for (Map.Entry<String, File> file : mFiles.entrySet()) {
			builder.addBinaryBody(file.getKey(), file.getValue());
		}
		HttpPost httpPost = new HttpPost(MyHttpClient.baseUrl() + urlNext);
		httpPost.setEntity(builder.build());
		return new MyHttpClient().execute(httpPost, 1);
	}
}
