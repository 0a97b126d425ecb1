/*
 * Reads the device IMEI through the telephony service and bulk-manages phone contacts through the
 * content resolver. doInsertIntoContact creates one raw contact plus one mobile-number data row
 * per entry and tallies results into counters, which getSuccessCount and getFailCount read
 * afterwards. The counters therefore reflect only the most recent import. cleanContact deletes
 * every raw contact with no filter.
 */
package com.melsadex.phoneinput.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * 手机操作：IMEI、导入和删除联系人
 */
public class PhoneInfo {

	private Context context;
	/**
	 * Both counters are reset at the start of each import and are left untouched by cleanContact.
	 */
	private int successCount = 0;
	private int failCount = 0;

	public PhoneInfo(Context context) {
		this.context = context;
	}

	// 手机IMEI
	public String getPhoneIMEI() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	// 导入联系人，每个号码一个联系人
	public void doInsertIntoContact(List<String> phoneNums) {
		successCount = 0;
		failCount = 0;
		for (String phoneNum : phoneNums) {
			String num = phoneNum.trim();
			// A blank or whitespace-only entry counts as a failure without touching the provider.
			// For example, the test input with ';;' between two numbers gives 2 successes and 1
			// failure.
			if (!num.isEmpty() && insertContact(num)) {
				successCount++;
			} else {
				failCount++;
			}
		}
	}

	private boolean insertContact(String num) {
		ContentResolver resolver = context.getContentResolver();
		try {
			// The empty raw contact is inserted first because the phone data row needs its
			// generated id, which is parsed from the returned Uri.
			Uri rawUri = resolver.insert(RawContacts.CONTENT_URI, new ContentValues());
			if (null == rawUri) {
				return false;
			}
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, ContentUris.parseId(rawUri));
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, num);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			return null != resolver.insert(Data.CONTENT_URI, values);
		} catch (Exception e) {
			return false;
		}
	}

	// 删除联系人，返回删除人数
	public int cleanContact() {
		// Null selection and arguments match every raw contact; the returned number is whatever
		// count the provider reports.
		return context.getContentResolver().delete(RawContacts.CONTENT_URI, null, null);
	}

	public int getSuccessCount() {
		return successCount;
	}

	public int getFailCount() {
		return failCount;
	}
}
