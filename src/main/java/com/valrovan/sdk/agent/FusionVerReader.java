package com.valrovan.sdk.agent;

import android.content.Context;

import com.valrovan.sdk.util.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

/**
 * 读取打包工具写在安装包 zip 注释里的融合版本号（ln_fusion_ver=...）
 */
public class FusionVerReader {

	private static final String TAG = FusionVerReader.class.getSimpleName();
	private static final Pattern FUSION_VER = Pattern.compile("ln_fusion_ver=([^\\s,;&]+)");

	public static String getFusionVerFromComment(Context context, String fallback) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(context.getPackageCodePath());
			String comment = zip.getComment();
			if (comment != null) {
				Matcher m = FUSION_VER.matcher(comment);
				if (m.find()) {
					LogUtil.i(TAG, "ln_fusion_ver from comment: " + m.group(1));
					return m.group(1);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "getFusionVerFromComment: " + e);
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (Exception ignored) {
				}
			}
		}
		return fallback;
	}
}
