/*
 * Carries out one of three registration steps, chosen by the REGISTRATION_TYPE string in the job
 * data. It can register the device with the push server, ask C2DM for a registration id, or update
 * an existing server registration. Server requests go through SdkBase.post and read their ids and
 * keys from SdkPrefs. Outcomes are reported to RegistrationQueueProvider through onSucceeded or
 * onFailed. A first successful registration stores the returned xid, starts the UpdateScheduler
 * alarm and may start location tracking; updates depend on that stored xid. Null data only logs an
 * error, and an unknown type does nothing.
 */
package com.ralnevan.sdk.job;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ralnevan.sdk.SdkBase;
import com.ralnevan.sdk.SdkPrefs;
import com.melvirex.sdk.c2dm.C2dmReceiver;
import com.melvirex.sdk.util.HttpResponse;
import com.melvirex.sdk.util.Logger;
import com.melvirex.sdk.util.SdkAction;
import com.melvirex.sdk.location.LocationTracker;
import com.melvirex.sdk.queue.RegistrationQueueProvider;
import com.melvirex.sdk.scheduler.AlarmScheduler;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * This class handles registration with the push server, registration updates and C2DM registration.
 */
public class RegisterJob extends AlarmScheduler {
	public RegisterJob() {
		super(RegisterJob.class.getName());
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void handleJob(Intent intent, JSONObject data) {
		if (data != null) {
			try {
				// A missing key throws JSONException, which the outer catch logs. The type is
				// compared with enum names, so the text must match a constant exactly.
				String registrationType = data.getString("REGISTRATION_TYPE");
				// to handle registration with the push server
				if (registrationType.equals(RegistrationType.RALNEVAN_REGISTRATION
								.name())) {
					Context context = getApplicationContext();
					Logger.info();// RALNEVAN_REGISTRATION_REQUEST
					HttpResponse httpResponse = null;
					try {
						// format registration data in JSON
						JSONObject registrationJSON = new JSONObject();
						registrationJSON.put("appKey", SdkPrefs
								.getAppKey(context));
						registrationJSON
								.put("installID", SdkPrefs.getInstallId(context));
						registrationJSON.put("type", "CLOUD");
						registrationJSON.put("registrationID", SdkPrefs
								.getRegistrationId(context));
						// Raw offset in milliseconds, without daylight saving: for example,
						// -18000000 for a zone five hours behind UTC.
						registrationJSON.put("offset", TimeZone.getDefault()
								.getRawOffset());
						registrationJSON.put("installDate", SdkBase
								.formatDate(new Date()));
						registrationJSON.put("vOS", Build.VERSION.SDK_INT);
						registrationJSON.put("model", Build.MODEL);
						registrationJSON.put("vSDK", "2.0.05.08");
						TelephonyManager telephonyManager = ((TelephonyManager) context
								.getSystemService(Context.TELEPHONY_SERVICE));
						String mOperatorName = telephonyManager
								.getNetworkOperatorName();
						// The carrier field is sent only when the operator name is non-empty.
						if (mOperatorName != null && mOperatorName.length() != 0) {
							registrationJSON.put("carrier", mOperatorName);
						}
						String registrationData = registrationJSON.toString();

						Logger.debug();
						httpResponse = SdkBase.post(
								"https://sdk.api.pushservice.example/2.0/users/register", registrationData);
						Logger.debug();// Registration response
						
						// Only 200 counts as success. SdkBase.post throws for statuses of 400 and
						// above, so those reach the catch block and its onFailed call, not the
						// error branch below.
						if (httpResponse.getHttpResponseCode() == HttpURLConnection.HTTP_OK) {
							RegistrationQueueProvider registrationQueueProvider = new RegistrationQueueProvider(
									context);
							// The queue is told the request succeeded before the xid is checked. A
							// response without an xid then also reports onFailed.
							registrationQueueProvider.onSucceeded();
							String xid = UpdateScheduler
									.parseRegistrationId(httpResponse);
							
							if (xid != null) {
								// The stored xid is checked before setXid overwrites it, so this
								// setup runs only when no xid was stored yet. Moving setXid above
								// this check would skip the setup.
								if ((SdkPrefs.getXid(context) == null
										|| SdkPrefs.getXid(context).length() == 0)) {
									Logger.debug();// RegistrationID post Registration
									Logger.logAction(SdkAction.RALNEVAN_REG, "success",
											registrationData);

									// initial call to updatedevice with null data
									AlarmScheduler.scheduleAlarmFromMap(new UpdateScheduler(), context, true,
											false, null);
									// if initial location photo request then
									// start location update
									if (SdkPrefs
											.isLocRepeatingUpdate(context)) {
										LocationTracker.startUpdates(context);

									}
								}
								// Stored on every successful registration, after which a
								// registered broadcast is sent through C2dmReceiver.
								SdkPrefs.setXid(context, xid);
								C2dmReceiver.sendFeedback(context,
										"com.ralnevan.sdk.SDK_REGISTERED", null,
										null);
							} else {
								// push registration id to registrationRequest
								// to resend the same data on the next update
								registrationQueueProvider.onFailed();
							}
						} else {
							// handle errors from the server. No retries here.
							Logger.error();
							Logger.logActionFailure();
						}
					} catch (Exception e) {
						Logger.logException();// exception in Registration response
						if (httpResponse != null) {
							Logger.error();
						}
						RegistrationQueueProvider queueProvider = new RegistrationQueueProvider(
								context);
						// push registration id to registrationRequest to
						// resend the same data on the next update
						queueProvider.onFailed();
					}
				} else {
					// to handle registration with C2DM server
					if (registrationType.equals(RegistrationType.C2DM_REGISTRATION
									.name())) {
						// fire and forget.. we get the results with an intent
						// broadcast.
						Context c2dmContext = getApplicationContext();
						Logger.info();// C2DM_REGISTRATION_REQUEST
						// setPackage limits the implicit REGISTER intent to that one package.
						Intent registerIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
						registerIntent.setPackage("com.google.android.gsf");
						// The app extra is a broadcast PendingIntent, which carries this app's
						// identity to the registration service. The result arrives later as a
						// broadcast, not here.
						registerIntent.putExtra("app", PendingIntent.getBroadcast(
								c2dmContext, 0, new Intent(), 0));
						registerIntent.putExtra("sender", SdkPrefs
								.getSenderId(c2dmContext));
						c2dmContext.startService(registerIntent);
					} else {
						if (registrationType
								.equals(RegistrationType.RALNEVAN_UPDATE
										.name())) {
							HttpResponse httpResponse = null;
							// to handle update json
							Context context = getApplicationContext();
							try {
								Logger.info();// UPDATE_REQUEST
								// format registration data in JSON
								JSONObject updatedDeviceJSON = new JSONObject();
								updatedDeviceJSON
										.put("registrationID", SdkPrefs
												.getRegistrationId(context));
								updatedDeviceJSON.put("offset", TimeZone
										.getDefault().getRawOffset());
								// appKey goes into the body only when an old key is stored and
								// differs from the current key.
								if (SdkPrefs.getOldAppKey(context) != null) {
									if (!SdkPrefs.getOldAppKey(context).equals(SdkPrefs
											.getAppKey(context))) {
										updatedDeviceJSON
												.put("appKey", SdkPrefs
														.getAppKey(context));
									}
								}
								String updatedData = updatedDeviceJSON
										.toString();
								// The URL carries the old key when one is stored, otherwise the
								// current key. Example: with old key A and current key B, the URL
								// sends appKey=A and the body sends B. After success the old key
								// becomes B, so the next update sends B in the URL and no key in
								// the body.
								String appKeyParam = SdkPrefs.getOldAppKey(context) != null ? SdkPrefs
										.getOldAppKey(context)
										: SdkPrefs
												.getAppKey(context);
								// Depends on an xid stored by an earlier successful registration.
								String updateUrl = "https://sdk.api.pushservice.example/2.0/users/"
										+ SdkPrefs.getXid(context) + "/update?appKey="
										+ appKeyParam;

								Logger.debug();
								httpResponse = SdkBase.post(updateUrl,
										updatedData);
								// An update succeeds only on 204 No Content; any other status
								// reports onFailed.
								if (httpResponse != null
										&& httpResponse.getHttpResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
									Logger.info();// UPDATE_REQUEST_SUCCESS
									Logger.logAction(SdkAction.RALNEVAN_REG_UPDATE, "success",
											updatedData);

									Logger.debug();
									RegistrationQueueProvider registrationQueueProvider = new RegistrationQueueProvider(
											context);
									registrationQueueProvider.onSucceeded();
									// Only an existing old key is moved to the current key. If
									// none was stored, it stays null.
									if (SdkPrefs.getOldAppKey(context) != null) {
										SdkPrefs.setOldAppKey(context, SdkPrefs
												.getAppKey(context));

									}
								} else {
									// push registration id to
									// registrationRequest to resend the same
									// data on the
									// next update
									RegistrationQueueProvider registrationQueueProvider = new RegistrationQueueProvider(
											context);
									registrationQueueProvider.onFailed();
								}
							} catch (Exception e) {
								Logger.logException();// EXCEPTION_UPDATE_REQUEST_RESPONSE
								Logger.logActionFailure();
								if (httpResponse != null) {
									Logger.error();
								}
								
								// push registration id to registrationRequest
								// to
								// resend the same data on the next update
								RegistrationQueueProvider registrationQueueProvider = new RegistrationQueueProvider(
										context);
								registrationQueueProvider.onFailed();
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.logException();// error in jsonobject
			}
		}else{
			Logger.error();
		}
		

	}

}
