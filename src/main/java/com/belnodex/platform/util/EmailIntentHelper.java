package com.belnodex.platform.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import com.belnodex.platform.file2.FileUtils;
import com.belnodex.platform.log.AppLog;

import java.io.File;
import java.util.List;

/**
 * Builds a plain-text ACTION_SEND intent and shows it through a chooser.
 */
public class EmailIntentHelper {
	private static final String	TAG	= EmailIntentHelper.class.getSimpleName();

	/**
	 * Send an email, preferring Gmail when it is installed.
	 * 
	 * @param context
	 *            Context
	 * @param emails
	 *            The array of email addresses
	 * @param subject
	 *            The subject of the email
	 * @param body
	 *            The body of the email
	 * @param attachment
	 *            The attachement
	 * @param needToMoveToExternalMemory
	 *            Flag: if the attachment file should be copied to external
	 *            storage before being attached.
	 */
	public static void sendEmail(Context context, String[] emails, String subject, String body,
			File attachment, boolean needToMoveToExternalMemory) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		emailIntent.setType("text/plain");

		// Runs before the attachment is added, so matching is done on the intent without
		// EXTRA_STREAM.
		restrictToGmail(context, emailIntent);

		// adding the attachment
		if (attachment != null && attachment.length() != 0) {
			if (needToMoveToExternalMemory) {
				File externalMemoryDir = Environment.getExternalStorageDirectory();
				File outFile = null;
				try {
					// Every copy uses the same fixed name in external storage, so each send
					// overwrites the previous temporary file.
					outFile = new File(externalMemoryDir.getAbsolutePath() + "/tmp_file.txt");
					FileUtils.copyRecursively(attachment, outFile);
					// attached only once the copy is made
					emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outFile));
				} catch (Exception e) {
					AppLog.logException("TAG_ERROR", e);
				}
			} else emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
		}

		context.startActivity(Intent.createChooser(emailIntent, "Send Mail"));
	}

	/**
	 * An activity counts as Gmail when its package contains ".gm." or its class name contains
	 * "gmail", ignoring case. When several match, the last one in the query results is used. When
	 * none match, the intent is left unchanged.
	 */
	private static void restrictToGmail(Context context, Intent emailIntent) {
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(emailIntent, 0);
		// count the Gmail apps, keeping the last one found
		int gmailCount = 0;
		ResolveInfo gmailAppInfo = null;
		for (ResolveInfo info : list) {
			if (info.activityInfo.packageName.contains(".gm.")
					|| info.activityInfo.name.toLowerCase().contains("gmail")) {
				gmailAppInfo = info;
				gmailCount++;
			}
		}

		if (gmailCount > 0) {
			emailIntent.setClassName(gmailAppInfo.activityInfo.packageName,
					gmailAppInfo.activityInfo.name);
		}
	}
}
