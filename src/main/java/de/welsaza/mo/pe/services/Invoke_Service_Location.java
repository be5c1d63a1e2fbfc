package de.welsaza.mo.pe.services;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Static SOAP client for the background location job: sending stored locations, triggered alarms
 * and fetching notifications. It posts to the tracker endpoint, like Invoke_Service_Historical_Path.
 * Each method returns the server's single result as text, or "Error occured" when anything fails.
 */
public class Invoke_Service_Location {

	private static String NAMESPACE = "http://webservices.example/Webservices/";
	/**
	 * Every transport in this class posts to this one endpoint. Each call creates its own
	 * HttpTransportSE from the value current at that moment.
	 */
	private static String URL = System.getProperty("pe.server", "http://tracker.example") + "/lliser.asmx";
	private static String SOAP_ACTION = "http://webservices.example/Webservices/";
	/**
	 * Sent as the Key element in every request of this class.
	 */
	private static String KEY = "YOUR_API_KEY";


	/**
	 * Calls SendBulkProcessedLocations_GetAlarmsV2 with the device ID, the "#"-joined location
	 * records and the alarm stamp. The reply is the alarm stream for StaticFunctions.Set_Alarms.
	 */
	public static String SendBulkProcessedLocations_GetAlarmsV2(String DeviceID, String Locations, String StampDate){
		String mMethod="SendBulkProcessedLocations_GetAlarmsV2";
		SoapObject Request = new SoapObject(NAMESPACE, mMethod);
		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

		PropertyInfo mLocationsPropertyInfo = new PropertyInfo();
		mLocationsPropertyInfo.name = "Locations";
		mLocationsPropertyInfo.setValue(Locations);
		mLocationsPropertyInfo.setType(String.class);
		Request.addProperty(mLocationsPropertyInfo);

		PropertyInfo mStampDatePropertyInfo = new PropertyInfo();
		mStampDatePropertyInfo.name = "StampDate";
		mStampDatePropertyInfo.setValue(StampDate);
		mStampDatePropertyInfo.setType(String.class);
		Request.addProperty(mStampDatePropertyInfo);

		return Call(Request, mMethod);
	}
	/**
	 * Calls SendNotification with the concatenated alarm texts and this device's ID and name. A
	 * reply containing "true" means the alarms were taken.
	 */
	public static String SendNotification(String Alarms, String DeviceID, String DeviceName){
		String mMethod="SendNotification";
		SoapObject Request = new SoapObject(NAMESPACE, mMethod);
		PropertyInfo mAlarmsPropertyInfo = new PropertyInfo();
		mAlarmsPropertyInfo.name = "Alarms";
		mAlarmsPropertyInfo.setValue(Alarms);
		mAlarmsPropertyInfo.setType(String.class);
		Request.addProperty(mAlarmsPropertyInfo);

		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

		PropertyInfo mDeviceNamePropertyInfo = new PropertyInfo();
		mDeviceNamePropertyInfo.name = "DeviceName";
		mDeviceNamePropertyInfo.setValue(DeviceName);
		mDeviceNamePropertyInfo.setType(String.class);
		Request.addProperty(mDeviceNamePropertyInfo);

		return Call(Request, mMethod);
	}
	/**
	 * Calls GetUpdatedNotifications with the account ID. The reply is the "#"-joined notification
	 * list for StaticFunctions.processNotifications.
	 */
	public static String GetUpdatedNotifications(String AccountID){
		String mMethod="GetUpdatedNotifications";
		SoapObject Request = new SoapObject(NAMESPACE, mMethod);
		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

		return Call(Request, mMethod);
	}
	/**
	 * Calls UpdateDeliveredNotifications with the account ID and the AlarmTime of the newest
	 * notification received, so the server marks everything up to it as delivered.
	 */
	public static String UpdateDeliveredNotifications(String AccountID, String NotificationDate){
		String mMethod="UpdateDeliveredNotifications";
		SoapObject Request = new SoapObject(NAMESPACE, mMethod);
		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

		PropertyInfo mNotificationDatePropertyInfo = new PropertyInfo();
		mNotificationDatePropertyInfo.name = "NotificationDate";
		mNotificationDatePropertyInfo.setValue(NotificationDate);
		mNotificationDatePropertyInfo.setType(String.class);
		Request.addProperty(mNotificationDatePropertyInfo);

		return Call(Request, mMethod);
	}

	/**
	 * The part every method shares, as in Invoke_WebService: appends the Key element last, sends
	 * the request in a new VER11 .NET envelope over a new transport, and returns the single
	 * primitive result as text, or "Error occured" on any failure.
	 */
	private static String Call(SoapObject Request, String mMethod){
		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			androidHttpTransport.call(SOAP_ACTION+mMethod, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
}
