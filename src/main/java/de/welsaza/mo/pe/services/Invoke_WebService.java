/*
 * Sends requests to one SOAP 1.1 web service and returns the text of each reply. Every method
 * except buildAuthHeader takes the same path: it builds a SoapObject named after a service
 * operation, adds its string arguments one PropertyInfo at a time (all but invokeHelloWorldWS also
 * add the shared KEY under the name Key), wraps it in a .NET-style envelope, posts it to URL with
 * SOAP_ACTION plus the operation name as the action, and returns the primitive result as a String.
 * The only state the methods share is the set of static strings for namespace, endpoint, action
 * prefix and key. Each call builds its own request, envelope and transport, so the methods need no
 * call order. Any exception during the exchange is printed and turned into the literal "Error
 * occured", which is the only failure signal a caller gets back.
 */
package de.welsaza.mo.pe.services;

import de.welsaza.mo.pe.globalClasses.StaticFunctions;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Holds only static members and no per-instance state, so callers use the methods directly on the
 * class. Each method is self-contained: it shares nothing mutable with another method except the
 * static configuration strings below, and it blocks the calling thread for the whole network round
 * trip.
 */
public class Invoke_WebService {

	/**
	 * XML namespace used for every request element built here and for the elements of
	 * buildAuthHeader. Because each envelope sets dotNet, ksoap2 writes the request element with
	 * this namespace in the form ASP.NET services read, so the argument elements inside it fall
	 * under the same namespace. Changing it changes the identity of every operation the service
	 * sees.
	 */
	private static String NAMESPACE = "http://webservices.example/Webservices/";
	/**
	 * Endpoint address, worked out once when the class is initialised: the pe.server system
	 * property (or the built-in default) with /service.asmx appended. Setting pe.server after the
	 * class has loaded has no effect on later calls. The suffix is appended with a leading slash,
	 * so a base that already ends in a slash produces a double slash before service.asmx.
	 */
	private static String URL = System.getProperty("pe.server", "https://api.example") + "/service.asmx"; 
	/**
	 * Prefix of the SOAPAction header. Each method concatenates the operation name directly after
	 * it with no separator, so the prefix must end with its own trailing slash. The header value
	 * and the request element name must agree for the service to dispatch the call.
	 */
	private static String SOAP_ACTION ="http://webservices.example/Webservices/";
	
	/**
	 * Value sent as the Key argument by every calling method except invokeHelloWorldWS. It is read
	 * at the moment each request is built, and the field is not final, so a new value assigned to
	 * it takes effect from the next request onward.
	 */
	private static String KEY = "YOUR_API_KEY";


	/**
	 * Builds a detached spAuthenticationHeader element in NAMESPACE with two children, strUserName
	 * and then strPassword, each holding a single fixed text node, and returns it. It does not
	 * touch any envelope or transport. Each call returns a new element tree, so a caller may
	 * change the result without affecting later calls.
	 */
	public static Element buildAuthHeader() {
		// createElement on a throwaway Element produces a new element with the given namespace and
		// name. The instance it is called on is only a factory and is not kept.
		Element h = new Element().createElement(NAMESPACE,	"spAuthenticationHeader");
		Element username = new Element().createElement(NAMESPACE,"strUserName");
		username.addChild(Node.TEXT, "hh");// should be username, but you can hardcode a value
		// Children are appended in call order, so the user-name element always comes before the
		// password element inside the header.
		h.addChild(Node.ELEMENT, username);

		Element pass = new Element().createElement(NAMESPACE,"strPassword");
		pass.addChild(Node.TEXT, "gg");// should be password, but you can hardcode a value
		h.addChild(Node.ELEMENT, pass);
		return h;
	}
	
	/**
	 * Records an in-app purchase by calling the Insert_InAPPPurchase operation with nine caller
	 * values plus Key, all sent as plain strings without checks or conversion. Every value is
	 * forwarded exactly as given, including the raw purchase JSON and signature. The result is
	 * whatever text the service returns, or "Error occured" on any failure.
	 */
	public static String Insert_InAPPPurchase(String AccountID, String OrderId, String OriginalJson, String PurchaseState
			, String PurchaseTime, String Signature, String SKU, String Token, String LicenseType){
		// A single local holds the operation name, so the request element name and the SOAPAction
		// suffix cannot drift apart in this method.
		String fn_Name="Insert_InAPPPurchase";
		// Request element named after the operation. Properties added below become its child
		// elements in insertion order, and that order is the element order written on the wire.
		SoapObject Request = new SoapObject(NAMESPACE, fn_Name);
		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);
		
		PropertyInfo mOrderIdPropertyInfo = new PropertyInfo();
		mOrderIdPropertyInfo.name = "OrderId";
		mOrderIdPropertyInfo.setValue(OrderId);
		mOrderIdPropertyInfo.setType(String.class);
		Request.addProperty(mOrderIdPropertyInfo);
		
		PropertyInfo mOriginalJsonPropertyInfo = new PropertyInfo();
		mOriginalJsonPropertyInfo.name = "OriginalJson";
		mOriginalJsonPropertyInfo.setValue(OriginalJson);
		mOriginalJsonPropertyInfo.setType(String.class);
		Request.addProperty(mOriginalJsonPropertyInfo);
		
		PropertyInfo mPurchaseStatePropertyInfo = new PropertyInfo();
		mPurchaseStatePropertyInfo.name = "PurchaseState";
		mPurchaseStatePropertyInfo.setValue(PurchaseState);
		mPurchaseStatePropertyInfo.setType(String.class);
		Request.addProperty(mPurchaseStatePropertyInfo);
		
		
		
		// Key is inserted fifth, between PurchaseState and PurchaseTime. Its position does not
		// follow the parameter list, and moving it changes where the Key element appears in the
		// request body.
		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);
		
		PropertyInfo mPurchaseTimePropertyInfo = new PropertyInfo();
		mPurchaseTimePropertyInfo.name = "PurchaseTime";
		mPurchaseTimePropertyInfo.setValue(PurchaseTime);
		mPurchaseTimePropertyInfo.setType(String.class);
		Request.addProperty(mPurchaseTimePropertyInfo);
		
		PropertyInfo mSignaturePropertyInfo = new PropertyInfo();
		mSignaturePropertyInfo.name = "Signature";
		mSignaturePropertyInfo.setValue(Signature);
		mSignaturePropertyInfo.setType(String.class);
		Request.addProperty(mSignaturePropertyInfo);
		
		PropertyInfo mSKUPropertyInfo = new PropertyInfo();
		mSKUPropertyInfo.name = "SKU";
		mSKUPropertyInfo.setValue(SKU);
		mSKUPropertyInfo.setType(String.class);
		Request.addProperty(mSKUPropertyInfo);
		
		
		PropertyInfo mTokenPropertyInfo = new PropertyInfo();
		mTokenPropertyInfo.name = "Token";
		mTokenPropertyInfo.setValue(Token);
		mTokenPropertyInfo.setType(String.class);
		Request.addProperty(mTokenPropertyInfo);

		PropertyInfo mLicenseTypePropertyInfo = new PropertyInfo();
		mLicenseTypePropertyInfo.name = "LicenseType";
		mLicenseTypePropertyInfo.setValue(LicenseType);
		mLicenseTypePropertyInfo.setType(String.class);
		Request.addProperty(mLicenseTypePropertyInfo);

		    		

		// VER11 selects the SOAP 1.1 envelope format. Setting dotNet makes ksoap2 write the body
		// in the namespace-qualified form ASP.NET (.asmx) services expect.
		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		// Request becomes the body of the outgoing envelope. This must happen before the call,
		// because the transport serialises whatever body the envelope holds at that moment.
		Envelope.setOutputSoapObject(Request);
		// A new transport is made for every call and dropped afterwards. No connection or cookie
		// state carries over from one call to the next.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			// Performs the blocking HTTP POST of the serialised envelope to URL with SOAPAction
			// set to the prefix plus the operation name. ksoap2 then parses the reply back into
			// the same envelope object.
			androidHttpTransport.call(SOAP_ACTION+fn_Name, Envelope);
			// getResponse returns the first result value of the reply body and throws a SoapFault
			// when the service answered with a fault. The cast succeeds only for a simple value. A
			// structured result raises ClassCastException, and a null result makes toString throw;
			// both end in the catch below.
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			// Catches every Exception, whether from the network, XML parsing, a SOAP fault, the
			// cast or a null result. The stack trace goes to standard error and is not passed on
			// to the caller.
			e.printStackTrace();
			// The fixed failure text replaces the reply. A caller testing for failure compares
			// against this exact literal, spelling included, and cannot tell the causes apart.
			// Errors that are not Exceptions are not caught and propagate to the caller.
			resTxt = "Error occured";
		}
		// Returns either the service's reply text or the failure literal. It never returns null
		// from the success path, because toString was already called on the result.
		return resTxt;
	}
	/**
	 * Requests the product list for an account from the GetInAPPProducts operation. It sends
	 * AccountID followed by Key and returns the reply text unparsed, so any structure inside it,
	 * such as a list format, is decoded by the caller.
	 */
	public static String GetInAPPProducts(String AccountID){
		String mMethod="GetInAPPProducts";
		SoapObject Request = new SoapObject(NAMESPACE, mMethod);
		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);


		// Same envelope setup as every other method here: SOAP 1.1 with dotNet enabled, with the
		// request as the only body content.
		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			// The action is the prefix plus mMethod, the same string used to name the request
			// element, so the dispatch name and the body name always match.
			androidHttpTransport.call(SOAP_ACTION+mMethod, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Submits feedback through the Insert_Feedback operation. The four arguments go out in the
	 * order MessageType, AccountID, Message, Rate, then Key, which differs from the parameter
	 * order. Rate is sent as a string, so any numeric form is up to the caller.
	 */
	public static String Insert_Feedback(String AccountID, String MessageType, String Message, String Rate){
		String mMethod="Insert_Feedback";
		SoapObject Request = new SoapObject(NAMESPACE, mMethod);
		// MessageType is added first even though AccountID is the first parameter. Element order
		// follows these add calls, not the method signature.
		PropertyInfo mMessageTypePropertyInfo = new PropertyInfo();
		mMessageTypePropertyInfo.name = "MessageType";
		mMessageTypePropertyInfo.setValue(MessageType);
		mMessageTypePropertyInfo.setType(String.class);
		Request.addProperty(mMessageTypePropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

		PropertyInfo mMessagePropertyInfo = new PropertyInfo();
		mMessagePropertyInfo.name = "Message";
		mMessagePropertyInfo.setValue(Message);
		mMessagePropertyInfo.setType(String.class);
		Request.addProperty(mMessagePropertyInfo);

		PropertyInfo mRatePropertyInfo = new PropertyInfo();
		mRatePropertyInfo.name = "Rate";
		mRatePropertyInfo.setValue(Rate);
		mRatePropertyInfo.setType(String.class);
		Request.addProperty(mRatePropertyInfo);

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

			// Blocks until the service replies or the transport fails. A failure of any kind turns
			// into the failure literal below.
			androidHttpTransport.call(SOAP_ACTION+mMethod, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Calls VerifyOnlineTime with only the device identifier and Key, and returns the service's
	 * text unchanged. No local state is read or written, so repeated calls simply repeat the
	 * request.
	 */
	public static String VerifyOnlineTime(String DeviceID){
		String fName="VerifyOnlineTime";
		SoapObject Request = new SoapObject(NAMESPACE, fName);
		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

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

			// The action suffix comes from fName, the same local that named the request element.
			androidHttpTransport.call(SOAP_ACTION+fName, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Reports a battery value and stamp to UpdateBattery_GetUpdated and returns whatever the
	 * service sends back. Battery and StampDate are forwarded as given. Unlike InsertAction, no
	 * date reformatting is done here, so the caller must already hold StampDate in the form the
	 * service reads.
	 */
	public static String  UpdateBattery_GetUpdated(String DeviceID, String AccountID, String Battery, String StampDate ){
		String mMethod="UpdateBattery_GetUpdated";
		SoapObject Request = new SoapObject(NAMESPACE, mMethod);
		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);


		PropertyInfo mBatteryPropertyInfo = new PropertyInfo();
		mBatteryPropertyInfo.name = "Battery";
		mBatteryPropertyInfo.setValue(Battery);
		mBatteryPropertyInfo.setType(String.class);
		Request.addProperty(mBatteryPropertyInfo);


		PropertyInfo mStampDatePropertyInfo = new PropertyInfo();
		mStampDatePropertyInfo.name = "StampDate";
		// StampDate is the last caller value before Key. The request carries five child elements
		// in all: DeviceID, AccountID, Battery, StampDate, Key.
		mStampDatePropertyInfo.setValue(StampDate);
		mStampDatePropertyInfo.setType(String.class);
		Request.addProperty(mStampDatePropertyInfo);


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
	
	/**
	 * Tells the service, through ConfirmedToJoinGrp, that a user accepted a group. It sends
	 * GroupID, UserID and Key in that order and returns the reply text or the failure literal.
	 */
	public static String  ConfirmedToJoinGrp(String GroupID , String UserID ){
		String mMethod="ConfirmedToJoinGrp";
		SoapObject Request = new SoapObject(NAMESPACE, mMethod);
		PropertyInfo mGroupIDPropertyInfo = new PropertyInfo();
		mGroupIDPropertyInfo.name = "GroupID";
		mGroupIDPropertyInfo.setValue(GroupID);
		mGroupIDPropertyInfo.setType(String.class);
		Request.addProperty(mGroupIDPropertyInfo);

		PropertyInfo mUserIDPropertyInfo = new PropertyInfo();
		mUserIDPropertyInfo.name = "UserID";
		mUserIDPropertyInfo.setValue(UserID);
		mUserIDPropertyInfo.setType(String.class);
		Request.addProperty(mUserIDPropertyInfo);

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

			// A SOAP fault from the service surfaces here as an exception and is mapped to the
			// failure literal. A refusal sent as a normal reply string is returned as-is.
			androidHttpTransport.call(SOAP_ACTION+mMethod, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Calls LeaveGroup with GroupID, UserID and the IsRemove flag. The flag is a String, so its
	 * literal form (for example a true/false spelling) must match what the service parses; this
	 * method does no conversion.
	 */
	public static String  LeaveGroup(String GroupID , String UserID, String IsRemove ){
		String mMethod="LeaveGroup";
		SoapObject Request = new SoapObject(NAMESPACE, mMethod);
		PropertyInfo mGroupIDPropertyInfo = new PropertyInfo();
		mGroupIDPropertyInfo.name = "GroupID";
		mGroupIDPropertyInfo.setValue(GroupID);
		mGroupIDPropertyInfo.setType(String.class);
		Request.addProperty(mGroupIDPropertyInfo);

		PropertyInfo mUserIDPropertyInfo = new PropertyInfo();
		mUserIDPropertyInfo.name = "UserID";
		mUserIDPropertyInfo.setValue(UserID);
		mUserIDPropertyInfo.setType(String.class);
		Request.addProperty(mUserIDPropertyInfo);

		// IsRemove is added after the two identifiers and before Key, keeping the same order as
		// the parameters.
		PropertyInfo mIsRemovePropertyInfo = new PropertyInfo();
		mIsRemovePropertyInfo.name = "IsRemove";
		mIsRemovePropertyInfo.setValue(IsRemove);
		mIsRemovePropertyInfo.setType(String.class);
		Request.addProperty(mIsRemovePropertyInfo);
		
		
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
	/**
	 * Renames a group through ChangeGroupName by sending the group identifier, the new name and
	 * Key. The name text is sent exactly as passed, with no trimming or length check.
	 */
	public static String  ChangeGroupName(String GroupID , String GroupName ){
		String mMethod="ChangeGroupName";
		SoapObject Request = new SoapObject(NAMESPACE, mMethod);
		PropertyInfo mGroupIDPropertyInfo = new PropertyInfo();
		mGroupIDPropertyInfo.name = "GroupID";
		mGroupIDPropertyInfo.setValue(GroupID);
		mGroupIDPropertyInfo.setType(String.class);
		Request.addProperty(mGroupIDPropertyInfo);

		PropertyInfo mGroupNamePropertyInfo = new PropertyInfo();
		mGroupNamePropertyInfo.name = "GroupName";
		mGroupNamePropertyInfo.setValue(GroupName);
		mGroupNamePropertyInfo.setType(String.class);
		Request.addProperty(mGroupNamePropertyInfo);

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

			// The reply is returned as text. Whether a rename succeeded can only be read from its
			// content or from the failure literal.
			androidHttpTransport.call(SOAP_ACTION+mMethod, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Sets per-user location sharing in a group through SetLocationSharedWzGroup. GroupID, UserID,
	 * IsShared and Key are sent in that order, and IsShared travels as a string flag in whatever
	 * form the caller supplies.
	 */
	public static String  SetLocationSharedWzGroup(String GroupID , String UserID, String IsShared ){
		String mMethod="SetLocationSharedWzGroup";
		SoapObject Request = new SoapObject(NAMESPACE, mMethod);
		
		PropertyInfo mGroupIDPropertyInfo = new PropertyInfo();
		mGroupIDPropertyInfo.name = "GroupID";
		mGroupIDPropertyInfo.setValue(GroupID);
		mGroupIDPropertyInfo.setType(String.class);
		Request.addProperty(mGroupIDPropertyInfo);

		PropertyInfo mUserIDPropertyInfo = new PropertyInfo();
		mUserIDPropertyInfo.name = "UserID";
		mUserIDPropertyInfo.setValue(UserID);
		mUserIDPropertyInfo.setType(String.class);
		Request.addProperty(mUserIDPropertyInfo);

		// IsShared is forwarded unchanged. A caller passing a boolean must convert it to text
		// first, and the spelling chosen is what the service receives.
		PropertyInfo mIsSharedPropertyInfo = new PropertyInfo();
		mIsSharedPropertyInfo.name = "IsShared";
		mIsSharedPropertyInfo.setValue(IsShared);
		mIsSharedPropertyInfo.setType(String.class);
		Request.addProperty(mIsSharedPropertyInfo);
		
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
	/**
	 * Sets whether a group is locked for one user through SetGroupLocked4User. It has the same
	 * shape as SetLocationSharedWzGroup: two identifiers, one string flag named IsGroupLocked,
	 * then Key.
	 */
	public static String  SetGroupLocked4User(String GroupID , String UserID, String IsGroupLocked ){
		String mMethod="SetGroupLocked4User";
		SoapObject Request = new SoapObject(NAMESPACE, mMethod);
		PropertyInfo mGroupIDPropertyInfo = new PropertyInfo();
		mGroupIDPropertyInfo.name = "GroupID";
		mGroupIDPropertyInfo.setValue(GroupID);
		mGroupIDPropertyInfo.setType(String.class);
		Request.addProperty(mGroupIDPropertyInfo);

		PropertyInfo mUserIDPropertyInfo = new PropertyInfo();
		mUserIDPropertyInfo.name = "UserID";
		mUserIDPropertyInfo.setValue(UserID);
		mUserIDPropertyInfo.setType(String.class);
		Request.addProperty(mUserIDPropertyInfo);

		PropertyInfo mIsGroupLockedPropertyInfo = new PropertyInfo();
		mIsGroupLockedPropertyInfo.name = "IsGroupLocked";
		mIsGroupLockedPropertyInfo.setValue(IsGroupLocked);
		mIsGroupLockedPropertyInfo.setType(String.class);
		Request.addProperty(mIsGroupLockedPropertyInfo);
		// Key follows the flag directly as the fourth and final child element.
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
	/**
	 * Grants or removes group admin status through SetGroupAdmin by sending GroupID, UserID, the
	 * IsAdmin flag and Key. The reply text is returned as-is.
	 */
	public static String  SetGroupAdmin(String GroupID , String UserID, String IsAdmin ){
		String mMethod="SetGroupAdmin";
		SoapObject Request = new SoapObject(NAMESPACE, mMethod);
		
		PropertyInfo mGroupIDPropertyInfo = new PropertyInfo();
		mGroupIDPropertyInfo.name = "GroupID";
		mGroupIDPropertyInfo.setValue(GroupID);
		mGroupIDPropertyInfo.setType(String.class);
		Request.addProperty(mGroupIDPropertyInfo);

		PropertyInfo mUserIDPropertyInfo = new PropertyInfo();
		mUserIDPropertyInfo.name = "UserID";
		mUserIDPropertyInfo.setValue(UserID);
		mUserIDPropertyInfo.setType(String.class);
		Request.addProperty(mUserIDPropertyInfo);
		
		PropertyInfo mIsAdminPropertyInfo = new PropertyInfo();
		mIsAdminPropertyInfo.name = "IsAdmin";
		mIsAdminPropertyInfo.setValue(IsAdmin);
		mIsAdminPropertyInfo.setType(String.class);
		Request.addProperty(mIsAdminPropertyInfo);
		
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

			// The call blocks the current thread. A caller on a thread that must stay responsive
			// needs to invoke this from a background thread.
			androidHttpTransport.call(SOAP_ACTION+mMethod, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Asks GetUpdatedAlarms for alarm changes on a device since a stamp. It sends DeviceID,
	 * StampDate and Key; StampDate is not reformatted, so its text is exactly what the caller
	 * supplied.
	 */
	public static String  GetUpdatedAlarms(String DeviceID , String StampDate ){
		String mMethod="GetUpdatedAlarms";
		SoapObject Request = new SoapObject(NAMESPACE, mMethod);
		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

		PropertyInfo mStampDatePropertyInfo = new PropertyInfo();
		mStampDatePropertyInfo.name = "StampDate";
		mStampDatePropertyInfo.setValue(StampDate);
		mStampDatePropertyInfo.setType(String.class);
		Request.addProperty(mStampDatePropertyInfo);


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

			// The returned text is the entire answer. This method keeps no record of the stamp, so
			// tracking which changes were already fetched is left to the caller.
			androidHttpTransport.call(SOAP_ACTION+mMethod, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	
	/**
	 * Uploads an error report via SendErrorsList. ErrorsList is one string, so any list must
	 * already be joined into a single value by the caller. Properties go out as DeviceID,
	 * ErrorsList, AccountID, Key.
	 */
	public static String SendErrorsList(String DeviceID, String ErrorsList, String AccountID)
	{

		// The operation name is written here as a literal and again in the action at the call. The
		// two copies must be kept identical, or the element name and the SOAPAction header will
		// disagree.
		SoapObject Request = new SoapObject(NAMESPACE, "SendErrorsList");

		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

		PropertyInfo mErrorsListPropertyInfo = new PropertyInfo();
		mErrorsListPropertyInfo.name = "ErrorsList";
		mErrorsListPropertyInfo.setValue(ErrorsList);
		mErrorsListPropertyInfo.setType(String.class);
		Request.addProperty(mErrorsListPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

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

			// The action suffix repeats the literal used for the request element above.
			androidHttpTransport.call(SOAP_ACTION+"SendErrorsList", Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Stores a map refresh rate for an account through SaveMapUpdateRate. UpdateRate is passed as
	 * text, so units and number format are set by the caller, and the method adds AccountID and
	 * Key after it.
	 */
	public static String SaveMapUpdateRate(String UpdateRate, String AccountID)
	{

		SoapObject Request = new SoapObject(NAMESPACE, "SaveMapUpdateRate");

		PropertyInfo mUpdateRatePropertyInfo = new PropertyInfo();
		mUpdateRatePropertyInfo.name = "UpdateRate";
		mUpdateRatePropertyInfo.setValue(UpdateRate);
		mUpdateRatePropertyInfo.setType(String.class);
		Request.addProperty(mUpdateRatePropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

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

			// Like the other literal-named methods, this repeats the operation name instead of
			// sharing a local, so both copies must change together.
			androidHttpTransport.call(SOAP_ACTION+"SaveMapUpdateRate", Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}


	/**
	 * Links a device to an account identified by e-mail through RegisterDeviceToAccount. It sends
	 * DeviceName, DevicePhoneNumber, AccountEmail, the device identifier and Key, and returns the
	 * reply text.
	 */
	public static String RegisterDeviceToAccount( String DeviceName, String DevicePhoneNumber, String AccountEmail, String mDeviceID)
	{

		SoapObject Request = new SoapObject(NAMESPACE, "RegisterDeviceToAccount");

		PropertyInfo mDeviceNamePropertyInfo = new PropertyInfo();
		mDeviceNamePropertyInfo.name = "DeviceName";
		mDeviceNamePropertyInfo.setValue(DeviceName);
		mDeviceNamePropertyInfo.setType(String.class);
		Request.addProperty(mDeviceNamePropertyInfo);

		PropertyInfo mDevicePhoneNumberPropertyInfo = new PropertyInfo();
		mDevicePhoneNumberPropertyInfo.name = "DevicePhoneNumber";
		mDevicePhoneNumberPropertyInfo.setValue(DevicePhoneNumber);
		mDevicePhoneNumberPropertyInfo.setType(String.class);
		Request.addProperty(mDevicePhoneNumberPropertyInfo);

		PropertyInfo mAccountEmailPropertyInfo = new PropertyInfo();
		mAccountEmailPropertyInfo.name = "AccountEmail";
		mAccountEmailPropertyInfo.setValue(AccountEmail);
		mAccountEmailPropertyInfo.setType(String.class);
		Request.addProperty(mAccountEmailPropertyInfo);

		PropertyInfo mdeviceIDPropertyInfo = new PropertyInfo();
		// The wire name here is mDeviceID, including the leading m, matching the Java parameter
		// rather than the DeviceID spelling used elsewhere. Renaming it changes the element the
		// service looks for.
		mdeviceIDPropertyInfo.name = "mDeviceID";
		mdeviceIDPropertyInfo.setValue(mDeviceID);
		mdeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mdeviceIDPropertyInfo);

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

			androidHttpTransport.call(SOAP_ACTION+"RegisterDeviceToAccount", Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}



	/**
	 * Registers a device with three emergency numbers via RegisterDevice. The six caller values
	 * and Key are sent in parameter order. Unused emergency slots are still sent with whatever
	 * value the caller passes, because no argument is skipped.
	 */
	public static String RegisterDevice( String DeviceName, String DevicePhoneNumber, String EmergPhone1, String EmergPhone2, String EmergPhone3, String AccountID)
	{

		SoapObject Request = new SoapObject(NAMESPACE, "RegisterDevice");

		PropertyInfo mDeviceNamePropertyInfo = new PropertyInfo();
		mDeviceNamePropertyInfo.name = "DeviceName";
		mDeviceNamePropertyInfo.setValue(DeviceName);
		mDeviceNamePropertyInfo.setType(String.class);
		Request.addProperty(mDeviceNamePropertyInfo);

		PropertyInfo mDevicePhoneNumberPropertyInfo = new PropertyInfo();
		mDevicePhoneNumberPropertyInfo.name = "DevicePhoneNumber";
		mDevicePhoneNumberPropertyInfo.setValue(DevicePhoneNumber);
		mDevicePhoneNumberPropertyInfo.setType(String.class);
		Request.addProperty(mDevicePhoneNumberPropertyInfo);

		PropertyInfo mEmergPhone1PropertyInfo = new PropertyInfo();
		mEmergPhone1PropertyInfo.name = "EmergPhone1";
		mEmergPhone1PropertyInfo.setValue(EmergPhone1);
		mEmergPhone1PropertyInfo.setType(String.class);
		Request.addProperty(mEmergPhone1PropertyInfo);

		PropertyInfo mEmergPhone2PropertyInfo = new PropertyInfo();
		mEmergPhone2PropertyInfo.name = "EmergPhone2";
		mEmergPhone2PropertyInfo.setValue(EmergPhone2);
		mEmergPhone2PropertyInfo.setType(String.class);
		Request.addProperty(mEmergPhone2PropertyInfo);

		PropertyInfo mEmergPhone3PropertyInfo = new PropertyInfo();
		mEmergPhone3PropertyInfo.name = "EmergPhone3";
		mEmergPhone3PropertyInfo.setValue(EmergPhone3);
		mEmergPhone3PropertyInfo.setType(String.class);
		Request.addProperty(mEmergPhone3PropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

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

			// The action suffix is the same literal as the request element name.
			androidHttpTransport.call(SOAP_ACTION+"RegisterDevice", Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Logs a device action through InsertAction. Before sending, it tries to convert ActionTime
	 * with StaticFunctions.getDate. It then sends DeviceID, ActionTime, ActionName, ActionStatus,
	 * ActionPhoneNo and Key, in an order that differs from the parameter list.
	 */
	public static String InsertAction( String DeviceID, String ActionName, String ActionTime,
			String ActionStatus, String ActionPhoneNo)
	{

		SoapObject Request = new SoapObject(NAMESPACE, "InsertAction");

		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);
		// Keeps the original text when it cannot be converted
		try {
			// The result replaces the parameter itself, so the ActionTime property created below
			// carries the converted text. The pattern handed over uses a 12-hour hh field with an
			// aa AM/PM marker. Because the conversion runs before the property is built, moving it
			// after that point would send the unconverted value.
			ActionTime = StaticFunctions.getDate(ActionTime, "yyyy/MM/dd hh:mm:ss aa");
		} catch (Exception e) {
		}

		// ActionTime is the second child, placed before ActionName even though ActionName is the
		// earlier parameter.
		PropertyInfo mActionTimePropertyInfo = new PropertyInfo();
		mActionTimePropertyInfo.name = "ActionTime";
		mActionTimePropertyInfo.setValue(ActionTime);
		mActionTimePropertyInfo.setType(String.class);
		Request.addProperty(mActionTimePropertyInfo);
		
		PropertyInfo mActionNamePropertyInfo = new PropertyInfo();
		mActionNamePropertyInfo.name = "ActionName";
		mActionNamePropertyInfo.setValue(ActionName);
		mActionNamePropertyInfo.setType(String.class);
		Request.addProperty(mActionNamePropertyInfo);

		PropertyInfo mActionStatusPropertyInfo = new PropertyInfo();
		mActionStatusPropertyInfo.name = "ActionStatus";
		mActionStatusPropertyInfo.setValue(ActionStatus);
		mActionStatusPropertyInfo.setType(String.class);
		Request.addProperty(mActionStatusPropertyInfo);

		PropertyInfo mActionPhoneNoPropertyInfo = new PropertyInfo();
		mActionPhoneNoPropertyInfo.name = "ActionPhoneNo";
		mActionPhoneNoPropertyInfo.setValue(ActionPhoneNo);
		mActionPhoneNoPropertyInfo.setType(String.class);
		Request.addProperty(mActionPhoneNoPropertyInfo);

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

			// Any failure, including one left over from bad input to the service, comes back as
			// the failure literal. The earlier date conversion failure does not reach this point,
			// because it was swallowed.
			androidHttpTransport.call(SOAP_ACTION+"InsertAction", Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}

		/**
		 * Fetches a device's location and battery for a group context through
		 * GetDeviceLocationAndBattery. It sends DeviceID, the ISAccurate flag, ActiveGroupID and
		 * Key, and returns the reply text unparsed.
		 */
		public static String GetDeviceLocationAndBattery(String DeviceID, String ISAccurate, String ActiveGroupID)
		{

			SoapObject Request = new SoapObject(NAMESPACE, "GetDeviceLocationAndBattery");

			PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
			mDeviceIDPropertyInfo.name = "DeviceID";
			mDeviceIDPropertyInfo.setValue(DeviceID);
			mDeviceIDPropertyInfo.setType(String.class);
			Request.addProperty(mDeviceIDPropertyInfo);

			// The wire name is ISAccurate with two capital letters, matching the parameter. The
			// service receives exactly this element name.
			PropertyInfo misAccuratePropertyInfo = new PropertyInfo();
			misAccuratePropertyInfo.name = "ISAccurate";
			misAccuratePropertyInfo.setValue(ISAccurate);
			misAccuratePropertyInfo.setType(String.class);
			Request.addProperty(misAccuratePropertyInfo);
			
			PropertyInfo mActiveGroupIDPropertyInfo = new PropertyInfo();
			mActiveGroupIDPropertyInfo.name = "ActiveGroupID";
			mActiveGroupIDPropertyInfo.setValue(ActiveGroupID);
			mActiveGroupIDPropertyInfo.setType(String.class);
			Request.addProperty(mActiveGroupIDPropertyInfo);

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

				// The result arrives as one string, so a caller splits out location and battery
				// values itself.
				androidHttpTransport.call(SOAP_ACTION+"GetDeviceLocationAndBattery", Envelope);
				SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
				resTxt = resultsRequestSOAP.toString();

			} catch (Exception e) {
				e.printStackTrace();
				resTxt = "Error occured";
			}
			return resTxt;
		}

	/**
	 * Requests a device's location through GetDeviceLocation. It is the same as
	 * GetDeviceLocationAndBattery without the ActiveGroupID element, sending DeviceID, ISAccurate
	 * and Key.
	 */
	public static String GetDeviceLocation(String DeviceID, String ISAccurate)
	{

		SoapObject Request = new SoapObject(NAMESPACE, "GetDeviceLocation");

		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

		PropertyInfo misAccuratePropertyInfo = new PropertyInfo();
		misAccuratePropertyInfo.name = "ISAccurate";
		misAccuratePropertyInfo.setValue(ISAccurate);
		misAccuratePropertyInfo.setType(String.class);
		Request.addProperty(misAccuratePropertyInfo);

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

			// Both location methods build their action from a literal, so each keeps its own
			// operation name in two places.
			androidHttpTransport.call(SOAP_ACTION+"GetDeviceLocation", Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Records a location request from a phone number via CurrentLocationRequested. It sends
	 * DeviceID, PhoneNo and Key and returns the service's text.
	 */
	public static String CurrentLocationRequested(String DeviceID, String PhoneNo)
	{

		SoapObject Request = new SoapObject(NAMESPACE, "CurrentLocationRequested");

		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

		PropertyInfo mPhoneNoPropertyInfo = new PropertyInfo();
		mPhoneNoPropertyInfo.name = "PhoneNo";
		mPhoneNoPropertyInfo.setValue(PhoneNo);
		mPhoneNoPropertyInfo.setType(String.class);
		Request.addProperty(mPhoneNoPropertyInfo);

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

			// No retry is attempted. A single transport failure produces the failure literal at
			// once.
			androidHttpTransport.call(SOAP_ACTION+"CurrentLocationRequested", Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Triggers an SOS for a device through SOSSubmit with only DeviceID and Key. Since errors come
	 * back as a string rather than an exception, a caller must check the result to know whether
	 * the request reached the service.
	 */
	public static String SOSSubmit(String DeviceID)
	{

		SoapObject Request = new SoapObject(NAMESPACE, "SOSSubmit");

		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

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

			// The call blocks until the server answers, so the time an SOS takes to send depends
			// entirely on the network and the server's response.
			androidHttpTransport.call(SOAP_ACTION+"SOSSubmit", Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Loads one device's record through GetDeviceByID. Key is placed between DeviceID and
	 * AccountID, so the request order is DeviceID, Key, AccountID.
	 */
	public static String GetDeviceByID(String DeviceID, String AccountID)
	{

		SoapObject Request = new SoapObject(NAMESPACE, "GetDeviceByID");

		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

		// Key sits in the middle here rather than at the end. Element order comes from the add
		// sequence, not from any rule shared across methods.
		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);


		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			androidHttpTransport.call(SOAP_ACTION+"GetDeviceByID", Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}

	/**
	 * Loads an account's record through GetAccountByID, sending AccountID then Key. The record
	 * arrives as the raw reply text.
	 */
	public static String GetAccountByID(String AccountID)
	{

		SoapObject Request = new SoapObject(NAMESPACE, "GetAccountByID");

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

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

			// A structured reply, one that is not a single simple value, fails the SoapPrimitive
			// cast and yields the failure literal instead of data.
			androidHttpTransport.call(SOAP_ACTION+"GetAccountByID", Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}

	
	/**
	 * Asks GenerateNewInvitationCode for a fresh code tied to a user and device. It sends UserID,
	 * DeviceID and Key, and the code comes back as the reply text.
	 */
	public static String GenerateNewInvitationCode(String UserID, String DeviceID)
	{
		String fn_Name="GenerateNewInvitationCode";
		SoapObject Request = new SoapObject(NAMESPACE, fn_Name);

		PropertyInfo mUserIDPropertyInfo = new PropertyInfo();
		mUserIDPropertyInfo.name = "UserID";
		mUserIDPropertyInfo.setValue(UserID);
		mUserIDPropertyInfo.setType(String.class);
		Request.addProperty(mUserIDPropertyInfo);

		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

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

			// fn_Name names both the body element and the action, so only one string has to change
			// if the operation is renamed.
			androidHttpTransport.call(SOAP_ACTION+fn_Name, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Reads a group's invitation code through GetGroupInvitationCode, sending AccountID, GroupID
	 * and Key. Repeated calls send identical requests; whether the code changes between them is up
	 * to the service.
	 */
	public static String GetGroupInvitationCode(String AccountID, String GroupID)
	{
		String fn_Name="GetGroupInvitationCode";
		SoapObject Request = new SoapObject(NAMESPACE, fn_Name);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

		PropertyInfo mGroupIDPropertyInfo = new PropertyInfo();
		mGroupIDPropertyInfo.name = "GroupID";
		mGroupIDPropertyInfo.setValue(GroupID);
		mGroupIDPropertyInfo.setType(String.class);
		Request.addProperty(mGroupIDPropertyInfo);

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

			// The reply is returned verbatim. An empty code would come back as the empty string
			// rather than null, because toString was called on the primitive.
			androidHttpTransport.call(SOAP_ACTION+fn_Name, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	
	/**
	 * Same request shape as GetGroupInvitationCode (AccountID, GroupID, Key) but names the
	 * GenerateNewGroupInvitationCode operation. The operation name is the only thing that selects
	 * reading versus generating.
	 */
	public static String GenerateNewGroupInvitationCode(String AccountID, String GroupID)
	{
		String fn_Name="GenerateNewGroupInvitationCode";
		SoapObject Request = new SoapObject(NAMESPACE, fn_Name);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

		PropertyInfo mGroupIDPropertyInfo = new PropertyInfo();
		mGroupIDPropertyInfo.name = "GroupID";
		mGroupIDPropertyInfo.setValue(GroupID);
		mGroupIDPropertyInfo.setType(String.class);
		Request.addProperty(mGroupIDPropertyInfo);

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

			// Because the two invitation-code methods differ only in fn_Name, getting this string
			// wrong would silently call the other operation.
			androidHttpTransport.call(SOAP_ACTION+fn_Name, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	
	/**
	 * Joins a group with a code through JoinGroupWithCode. UserID is added before InvitationCode
	 * even though the parameters come in the opposite order, and Key follows both.
	 */
	public static String JoinGroupWithCode( String InvitationCode , String UserID)
	{
		String fn_Name="JoinGroupWithCode";
		SoapObject Request = new SoapObject(NAMESPACE, fn_Name);

		
		// UserID leads the request. Reordering these blocks changes the element order the service
		// receives.
		PropertyInfo mUserIDPropertyInfo = new PropertyInfo();
		mUserIDPropertyInfo.name = "UserID";
		mUserIDPropertyInfo.setValue(UserID);
		mUserIDPropertyInfo.setType(String.class);
		Request.addProperty(mUserIDPropertyInfo);
		
		PropertyInfo mInvitationCodePropertyInfo = new PropertyInfo();
		mInvitationCodePropertyInfo.name = "InvitationCode";
		mInvitationCodePropertyInfo.setValue(InvitationCode);
		mInvitationCodePropertyInfo.setType(String.class);
		Request.addProperty(mInvitationCodePropertyInfo);

		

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

			androidHttpTransport.call(SOAP_ACTION+fn_Name, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	
	/**
	 * Same request shape as GenerateNewInvitationCode (UserID, DeviceID, Key) but names the
	 * GenerateInvitationCode operation. The two methods are told apart only by that name.
	 */
	public static String GenerateInvitationCode(String UserID, String DeviceID)
	{
		String fn_Name="GenerateInvitationCode";
		SoapObject Request = new SoapObject(NAMESPACE, fn_Name);
		
		PropertyInfo mUserIDPropertyInfo = new PropertyInfo();
		mUserIDPropertyInfo.name = "UserID";
		mUserIDPropertyInfo.setValue(UserID);
		mUserIDPropertyInfo.setType(String.class);
		Request.addProperty(mUserIDPropertyInfo);
		
		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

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

			// The returned text is the only output. Nothing is cached here, so each call reaches
			// the service.
			androidHttpTransport.call(SOAP_ACTION+fn_Name, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Links two accounts and devices through ConnectBothMobiles. The order is myAccountID,
	 * myDeviceID, Key, AccountID2, DeviceID2, with Key in the middle, and the wire names keep the
	 * my prefix and the 2 suffix exactly as spelled.
	 */
	public static String ConnectBothMobiles( String myAccountID ,String myDeviceID, String AccountID2, String DeviceID2)
	{
		String fn_Name="ConnectBothMobiles";
		SoapObject Request = new SoapObject(NAMESPACE, fn_Name);
		
		PropertyInfo mmyAccountIDPropertyInfo = new PropertyInfo();
		mmyAccountIDPropertyInfo.name = "myAccountID";
		mmyAccountIDPropertyInfo.setValue(myAccountID);
		mmyAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mmyAccountIDPropertyInfo);
		
		PropertyInfo mmyDeviceIDPropertyInfo = new PropertyInfo();
		mmyDeviceIDPropertyInfo.name = "myDeviceID";
		mmyDeviceIDPropertyInfo.setValue(myDeviceID);
		mmyDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mmyDeviceIDPropertyInfo);

		// Key is third, separating this side's identifiers from the other side's.
		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mAccountID2PropertyInfo = new PropertyInfo();
		mAccountID2PropertyInfo.name = "AccountID2";
		mAccountID2PropertyInfo.setValue(AccountID2);
		mAccountID2PropertyInfo.setType(String.class);
		Request.addProperty(mAccountID2PropertyInfo);
		
		PropertyInfo mDeviceID2PropertyInfo = new PropertyInfo();
		mDeviceID2PropertyInfo.name = "DeviceID2";
		mDeviceID2PropertyInfo.setValue(DeviceID2);
		mDeviceID2PropertyInfo.setType(String.class);
		Request.addProperty(mDeviceID2PropertyInfo);

		
		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);


		String resTxt;
		try{

			androidHttpTransport.call(SOAP_ACTION+fn_Name, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	
	/**
	 * Connects using an invitation code alone through ConnectWithInvitationCode. Key is added
	 * first and InvitationCode second, so the request has exactly two children.
	 */
	public static String ConnectWithInvitationCode( String InvitationCode)
	{
		String fn_Name="ConnectWithInvitationCode";
		SoapObject Request = new SoapObject(NAMESPACE, fn_Name);

		// Key leads here, unlike most methods, which add it after the caller values.
		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mInvitationCodePropertyInfo = new PropertyInfo();
		mInvitationCodePropertyInfo.name = "InvitationCode";
		mInvitationCodePropertyInfo.setValue(InvitationCode);
		mInvitationCodePropertyInfo.setType(String.class);
		Request.addProperty(mInvitationCodePropertyInfo);



		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);


		String resTxt;
		try{

			androidHttpTransport.call(SOAP_ACTION+fn_Name, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	
	/**
	 * Signs in from a new device through LoginWithThisNewDevice, sending Email, Pass and Key. The
	 * credentials are forwarded as given, and the outcome is whatever text the service returns.
	 */
	public static String LoginWithThisNewDevice( String Email, String Pass)
	{
		String fn_Name="LoginWithThisNewDevice";
		SoapObject Request = new SoapObject(NAMESPACE, fn_Name);


		PropertyInfo mEmailPropertyInfo = new PropertyInfo();
		mEmailPropertyInfo.name = "Email";
		mEmailPropertyInfo.setValue(Email);
		mEmailPropertyInfo.setType(String.class);
		Request.addProperty(mEmailPropertyInfo);

		PropertyInfo mPassPropertyInfo = new PropertyInfo();
		mPassPropertyInfo.name = "Pass";
		mPassPropertyInfo.setValue(Pass);
		mPassPropertyInfo.setType(String.class);
		Request.addProperty(mPassPropertyInfo);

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

			// A rejected login that the service reports as a normal reply is returned like any
			// other text. Only transport, parse or fault errors produce the failure literal.
			androidHttpTransport.call(SOAP_ACTION+fn_Name, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	
	/**
	 * Signs in and requests the user's groups through LoginWithGroupANDGetGroups. It sends Email,
	 * Pass, Key, DeviceID, the current-local-account value and GroupID, and returns the combined
	 * reply text.
	 */
	public static String LoginWithGroupANDGetGroups( String Email, String Pass, String CurrentLocalAccount, String DeviceID, String GroupID)
	{
		String fn_Name="LoginWithGroupANDGetGroups";
		SoapObject Request = new SoapObject(NAMESPACE, fn_Name);


		PropertyInfo mEmailPropertyInfo = new PropertyInfo();
		mEmailPropertyInfo.name = "Email";
		mEmailPropertyInfo.setValue(Email);
		mEmailPropertyInfo.setType(String.class);
		Request.addProperty(mEmailPropertyInfo);

		PropertyInfo mPassPropertyInfo = new PropertyInfo();
		mPassPropertyInfo.name = "Pass";
		mPassPropertyInfo.setValue(Pass);
		mPassPropertyInfo.setType(String.class);
		Request.addProperty(mPassPropertyInfo);

		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

		// The CurrentLocalAccount parameter is sent under the wire name IsCurrentLocalAccount. The
		// Java name and the element name differ, and only the latter matters to the service.
		PropertyInfo misCurrentLocalAccountPropertyInfo = new PropertyInfo();
		misCurrentLocalAccountPropertyInfo.name = "IsCurrentLocalAccount";
		misCurrentLocalAccountPropertyInfo.setValue(CurrentLocalAccount);
		misCurrentLocalAccountPropertyInfo.setType(String.class);
		Request.addProperty(misCurrentLocalAccountPropertyInfo);

		PropertyInfo mGroupIDPropertyInfo = new PropertyInfo();
		mGroupIDPropertyInfo.name = "GroupID";
		mGroupIDPropertyInfo.setValue(GroupID);
		mGroupIDPropertyInfo.setType(String.class);
		Request.addProperty(mGroupIDPropertyInfo);
		
		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);


		String resTxt;
		try{

			androidHttpTransport.call(SOAP_ACTION+fn_Name, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	
	/**
	 * Signs in with a group through LoginWithGroup. It sends the same six properties in the same
	 * order as LoginWithGroupANDGetGroups, so the operation name alone decides which service
	 * method runs.
	 */
	public static String LoginWithGroup( String Email, String Pass, String CurrentLocalAccount, String DeviceID, String GroupID)
	{
		String fn_Name="LoginWithGroup";
		SoapObject Request = new SoapObject(NAMESPACE, fn_Name);


		PropertyInfo mEmailPropertyInfo = new PropertyInfo();
		mEmailPropertyInfo.name = "Email";
		mEmailPropertyInfo.setValue(Email);
		mEmailPropertyInfo.setType(String.class);
		Request.addProperty(mEmailPropertyInfo);

		PropertyInfo mPassPropertyInfo = new PropertyInfo();
		mPassPropertyInfo.name = "Pass";
		mPassPropertyInfo.setValue(Pass);
		mPassPropertyInfo.setType(String.class);
		Request.addProperty(mPassPropertyInfo);
		
		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);
		
		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);
		
		// Same renaming as the other login methods: the value of CurrentLocalAccount travels as
		// IsCurrentLocalAccount.
		PropertyInfo misCurrentLocalAccountPropertyInfo = new PropertyInfo();
		misCurrentLocalAccountPropertyInfo.name = "IsCurrentLocalAccount";
		misCurrentLocalAccountPropertyInfo.setValue(CurrentLocalAccount);
		misCurrentLocalAccountPropertyInfo.setType(String.class);
		Request.addProperty(misCurrentLocalAccountPropertyInfo);
		
		PropertyInfo mGroupIDPropertyInfo = new PropertyInfo();
		mGroupIDPropertyInfo.name = "GroupID";
		mGroupIDPropertyInfo.setValue(GroupID);
		mGroupIDPropertyInfo.setType(String.class);
		Request.addProperty(mGroupIDPropertyInfo);

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);


		String resTxt;
		try{

			androidHttpTransport.call(SOAP_ACTION+fn_Name, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	
	/**
	 * Signs in through the service operation VLogin3, not an operation named Login. It sends
	 * Email, Pass, Key, DeviceID and IsCurrentLocalAccount.
	 */
	public static String Login( String Email, String Pass, String CurrentLocalAccount, String DeviceID)
	{
		// The operation string differs from the Java method name. Renaming the method does not
		// affect the call, but changing this string selects a different service operation.
		String fn_Name="VLogin3";
		SoapObject Request = new SoapObject(NAMESPACE, fn_Name);


		PropertyInfo mEmailPropertyInfo = new PropertyInfo();
		mEmailPropertyInfo.name = "Email";
		mEmailPropertyInfo.setValue(Email);
		mEmailPropertyInfo.setType(String.class);
		Request.addProperty(mEmailPropertyInfo);

		PropertyInfo mPassPropertyInfo = new PropertyInfo();
		mPassPropertyInfo.name = "Pass";
		mPassPropertyInfo.setValue(Pass);
		mPassPropertyInfo.setType(String.class);
		Request.addProperty(mPassPropertyInfo);
		
		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);
		
		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);
		
		PropertyInfo misCurrentLocalAccountPropertyInfo = new PropertyInfo();
		misCurrentLocalAccountPropertyInfo.name = "IsCurrentLocalAccount";
		misCurrentLocalAccountPropertyInfo.setValue(CurrentLocalAccount);
		misCurrentLocalAccountPropertyInfo.setType(String.class);
		Request.addProperty(misCurrentLocalAccountPropertyInfo);


		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);


		String resTxt;
		try{

			androidHttpTransport.call(SOAP_ACTION+fn_Name, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	
	/**
	 * Lists a group's members through GetGroupUsers, sending GroupID and Key. The member list
	 * arrives as one string for the caller to parse.
	 */
	public static String GetGroupUsers( String GroupID)
	{
		String method="GetGroupUsers";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		PropertyInfo mGroupIDPropertyInfo = new PropertyInfo();
		mGroupIDPropertyInfo.name = "GroupID";
		mGroupIDPropertyInfo.setValue(GroupID);
		mGroupIDPropertyInfo.setType(String.class);
		Request.addProperty(mGroupIDPropertyInfo);

		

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

			// The local here is called method, but it plays the same role as fn_Name and mMethod
			// elsewhere: one name for both element and action.
			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}

	/**
	 * Starts password recovery for an e-mail address through ForgotPass, sending Email and Key.
	 * The reply text tells the caller the outcome. No input check is done here.
	 */
	public static String ForgotPass( String Email)
	{
		String fn_Name="ForgotPass";
		SoapObject Request = new SoapObject(NAMESPACE, fn_Name);


		PropertyInfo mEmailPropertyInfo = new PropertyInfo();
		mEmailPropertyInfo.name = "Email";
		mEmailPropertyInfo.setValue(Email);
		mEmailPropertyInfo.setType(String.class);
		Request.addProperty(mEmailPropertyInfo);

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

			// Blocks until the service answers. Failures of every kind become the failure literal.
			androidHttpTransport.call(SOAP_ACTION+fn_Name, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	
	/**
	 * Creates an account through CreateNewAccount with DeviceName, UserEmail, Password, PhoneNo,
	 * Key and DeviceID. Key comes before DeviceID, and all values are strings.
	 */
	public static String CreateNewAccount(String DeviceName, String UserEmail, String Password, String PhoneNo, String DeviceID)
	{

		SoapObject Request = new SoapObject(NAMESPACE, "CreateNewAccount");

		PropertyInfo mDeviceNamePropertyInfo = new PropertyInfo();
		mDeviceNamePropertyInfo.name = "DeviceName";
		mDeviceNamePropertyInfo.setValue(DeviceName);
		mDeviceNamePropertyInfo.setType(String.class);
		Request.addProperty(mDeviceNamePropertyInfo);

		PropertyInfo mUserEmailPropertyInfo = new PropertyInfo();
		mUserEmailPropertyInfo.name = "UserEmail";
		mUserEmailPropertyInfo.setValue(UserEmail);
		mUserEmailPropertyInfo.setType(String.class);
		Request.addProperty(mUserEmailPropertyInfo);

		PropertyInfo mPasswordPropertyInfo = new PropertyInfo();
		mPasswordPropertyInfo.name = "Password";
		mPasswordPropertyInfo.setValue(Password);
		mPasswordPropertyInfo.setType(String.class);
		Request.addProperty(mPasswordPropertyInfo);

		PropertyInfo mPhoneNoPropertyInfo = new PropertyInfo();
		mPhoneNoPropertyInfo.name = "PhoneNo";
		mPhoneNoPropertyInfo.setValue(PhoneNo);
		mPhoneNoPropertyInfo.setType(String.class);
		Request.addProperty(mPhoneNoPropertyInfo);

		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);




		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			// The action repeats the literal operation name given to the request element above.
			androidHttpTransport.call(SOAP_ACTION+"CreateNewAccount", Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}

	/**
	 * Posts a check-in message for a group through CheckIn. Seven caller values are sent, with Key
	 * inserted between AboutDeviceID and AboutDeviceName. Latitude and Longitude are strings, so
	 * their number format is whatever the caller produced.
	 */
	public static String CheckIn( String GroupID, 
			String UserID, 
			String MSGContent, 
			String AboutDeviceID, 
			String AboutDeviceName, 
			String Latitude, 
			String Longitude)
	{
		String method="CheckIn";
		SoapObject Request = new SoapObject(NAMESPACE, method);
		
		PropertyInfo mGroupIDPropertyInfo = new PropertyInfo();
		mGroupIDPropertyInfo.name = "GroupID";
		mGroupIDPropertyInfo.setValue(GroupID);
		mGroupIDPropertyInfo.setType(String.class);
		Request.addProperty(mGroupIDPropertyInfo);
		
		PropertyInfo mUserIDPropertyInfo = new PropertyInfo();
		mUserIDPropertyInfo.name = "UserID";
		mUserIDPropertyInfo.setValue(UserID);
		mUserIDPropertyInfo.setType(String.class);
		Request.addProperty(mUserIDPropertyInfo);
		
		PropertyInfo mMSGContentPropertyInfo = new PropertyInfo();
		mMSGContentPropertyInfo.name = "MSGContent";
		mMSGContentPropertyInfo.setValue(MSGContent);
		mMSGContentPropertyInfo.setType(String.class);
		Request.addProperty(mMSGContentPropertyInfo);
		
		PropertyInfo mAboutDeviceIDPropertyInfo = new PropertyInfo();
		mAboutDeviceIDPropertyInfo.name = "AboutDeviceID";
		mAboutDeviceIDPropertyInfo.setValue(AboutDeviceID);
		mAboutDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mAboutDeviceIDPropertyInfo);
		
		// Key is the fifth element, splitting the device fields. The position is fixed by this add
		// call.
		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);
		
		PropertyInfo mAboutDeviceNamePropertyInfo = new PropertyInfo();
		mAboutDeviceNamePropertyInfo.name = "AboutDeviceName";
		mAboutDeviceNamePropertyInfo.setValue(AboutDeviceName);
		mAboutDeviceNamePropertyInfo.setType(String.class);
		Request.addProperty(mAboutDeviceNamePropertyInfo);
		
		// Coordinates are sent as text without range checks. A caller passing a locale-formatted
		// number with a decimal comma sends that exact text.
		PropertyInfo mLatitudePropertyInfo = new PropertyInfo();
		mLatitudePropertyInfo.name = "Latitude";
		mLatitudePropertyInfo.setValue(Latitude);
		mLatitudePropertyInfo.setType(String.class);
		Request.addProperty(mLatitudePropertyInfo);
		
		PropertyInfo mLongitudePropertyInfo = new PropertyInfo();
		mLongitudePropertyInfo.name = "Longitude";
		mLongitudePropertyInfo.setValue(Longitude);
		mLongitudePropertyInfo.setType(String.class);
		Request.addProperty(mLongitudePropertyInfo);
		
		
		
		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);


		String resTxt;
		try{

			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	

	/**
	 * Creates an account with language details through CreateNewAccountWithLang. It sends the five
	 * CreateNewAccount values in the same order with Key fifth, then LanguageID and LanguageName
	 * last.
	 */
	public static String CreateNewAccountWithLang( String DeviceName, String UserEmail, String Password, String PhoneNo, String DeviceID, String LanguageID, String LanguageName)
	{
		String method="CreateNewAccountWithLang";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		PropertyInfo mDeviceNamePropertyInfo = new PropertyInfo();
		mDeviceNamePropertyInfo.name = "DeviceName";
		mDeviceNamePropertyInfo.setValue(DeviceName);
		mDeviceNamePropertyInfo.setType(String.class);
		Request.addProperty(mDeviceNamePropertyInfo);

		PropertyInfo mUserEmailPropertyInfo = new PropertyInfo();
		mUserEmailPropertyInfo.name = "UserEmail";
		mUserEmailPropertyInfo.setValue(UserEmail);
		mUserEmailPropertyInfo.setType(String.class);
		Request.addProperty(mUserEmailPropertyInfo);

		PropertyInfo mPasswordPropertyInfo = new PropertyInfo();
		mPasswordPropertyInfo.name = "Password";
		mPasswordPropertyInfo.setValue(Password);
		mPasswordPropertyInfo.setType(String.class);
		Request.addProperty(mPasswordPropertyInfo);

		PropertyInfo mPhoneNoPropertyInfo = new PropertyInfo();
		mPhoneNoPropertyInfo.name = "PhoneNo";
		mPhoneNoPropertyInfo.setValue(PhoneNo);
		mPhoneNoPropertyInfo.setType(String.class);
		Request.addProperty(mPhoneNoPropertyInfo);

		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

		PropertyInfo mLanguageIDPropertyInfo = new PropertyInfo();
		mLanguageIDPropertyInfo.name = "LanguageID";
		mLanguageIDPropertyInfo.setValue(LanguageID);
		mLanguageIDPropertyInfo.setType(String.class);
		Request.addProperty(mLanguageIDPropertyInfo);
		
		PropertyInfo mLanguageNamePropertyInfo = new PropertyInfo();
		mLanguageNamePropertyInfo.name = "LanguageName";
		mLanguageNamePropertyInfo.setValue(LanguageName);
		mLanguageNamePropertyInfo.setType(String.class);
		Request.addProperty(mLanguageNamePropertyInfo);


		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);


		String resTxt;
		try{

			// Operation name and action suffix both come from method, so they stay in step.
			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	
	/**
	 * Creates an account with language, default group name and an optional photo through
	 * CreateNewAccountLangImg. String values go out first, ending with defaultGroupName. The photo
	 * bytes, when present, are appended last as base64, so the request has eight children without
	 * a photo and nine with one.
	 */
	public static String CreateNewAccountLangImg( String DeviceName, String UserEmail, String Password, String PhoneNo, String DeviceID, String LanguageID, String LanguageName, byte[] MemberPhoto, String defaultGroupName)
	{
		String method="CreateNewAccountLangImg";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		PropertyInfo mDeviceNamePropertyInfo = new PropertyInfo();
		mDeviceNamePropertyInfo.name = "DeviceName";
		mDeviceNamePropertyInfo.setValue(DeviceName);
		mDeviceNamePropertyInfo.setType(String.class);
		Request.addProperty(mDeviceNamePropertyInfo);

		PropertyInfo mUserEmailPropertyInfo = new PropertyInfo();
		mUserEmailPropertyInfo.name = "UserEmail";
		mUserEmailPropertyInfo.setValue(UserEmail);
		mUserEmailPropertyInfo.setType(String.class);
		Request.addProperty(mUserEmailPropertyInfo);

		PropertyInfo mPasswordPropertyInfo = new PropertyInfo();
		mPasswordPropertyInfo.name = "Password";
		mPasswordPropertyInfo.setValue(Password);
		mPasswordPropertyInfo.setType(String.class);
		Request.addProperty(mPasswordPropertyInfo);

		PropertyInfo mPhoneNoPropertyInfo = new PropertyInfo();
		mPhoneNoPropertyInfo.name = "PhoneNo";
		mPhoneNoPropertyInfo.setValue(PhoneNo);
		mPhoneNoPropertyInfo.setType(String.class);
		Request.addProperty(mPhoneNoPropertyInfo);

		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

		PropertyInfo mLanguageIDPropertyInfo = new PropertyInfo();
		mLanguageIDPropertyInfo.name = "LanguageID";
		mLanguageIDPropertyInfo.setValue(LanguageID);
		mLanguageIDPropertyInfo.setType(String.class);
		Request.addProperty(mLanguageIDPropertyInfo);
		
		PropertyInfo mLanguageNamePropertyInfo = new PropertyInfo();
		mLanguageNamePropertyInfo.name = "LanguageName";
		mLanguageNamePropertyInfo.setValue(LanguageName);
		mLanguageNamePropertyInfo.setType(String.class);
		Request.addProperty(mLanguageNamePropertyInfo);
		
		PropertyInfo mDefaultGroupNamePropertyInfo = new PropertyInfo();
		mDefaultGroupNamePropertyInfo.name = "defaultGroupName";
		mDefaultGroupNamePropertyInfo.setValue(defaultGroupName);
		mDefaultGroupNamePropertyInfo.setType(String.class);
		Request.addProperty(mDefaultGroupNamePropertyInfo);
		
		// The envelope is created before the photo check because the base64 marshaller has to be
		// registered on this envelope before it is serialised.
		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		
		// The photo is sent as base64 only when one is given
		if(MemberPhoto!=null){
			// addProperty with a name and value infers the property type from the value, here a
			// byte array, and appends it after defaultGroupName. Registering MarshalBase64 lets
			// the envelope write that byte array as base64 text; without it, serialising the byte
			// array is not set up.
			Request.addProperty("MemberPhoto",MemberPhoto);
			new MarshalBase64().register(Envelope);
		}
		
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);


		String resTxt;
		try{

			// An oversized photo only makes the request larger. Any resulting transport or server
			// error still comes back as the failure literal.
			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Edits an account through EditAccount. It sends DeviceName, UserEmail, CurrentPassword,
	 * PhoneNo, Key, NewPassword, AccountID and MemberPhotoID, then optionally a base64 photo. The
	 * element order differs from the parameter order: PhoneNo and Key come before NewPassword.
	 */
	public static String EditAccount( String DeviceName, String UserEmail, String CurrentPassword, String NewPassword, String PhoneNo, String AccountID, byte[] MemberPhoto, String MemberPhotoID)
	{
		String method="EditAccount";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		PropertyInfo mDeviceNamePropertyInfo = new PropertyInfo();
		mDeviceNamePropertyInfo.name = "DeviceName";
		mDeviceNamePropertyInfo.setValue(DeviceName);
		mDeviceNamePropertyInfo.setType(String.class);
		Request.addProperty(mDeviceNamePropertyInfo);

		PropertyInfo mUserEmailPropertyInfo = new PropertyInfo();
		mUserEmailPropertyInfo.name = "UserEmail";
		mUserEmailPropertyInfo.setValue(UserEmail);
		mUserEmailPropertyInfo.setType(String.class);
		Request.addProperty(mUserEmailPropertyInfo);

		PropertyInfo mCurrentPasswordPropertyInfo = new PropertyInfo();
		mCurrentPasswordPropertyInfo.name = "CurrentPassword";
		mCurrentPasswordPropertyInfo.setValue(CurrentPassword);
		mCurrentPasswordPropertyInfo.setType(String.class);
		Request.addProperty(mCurrentPasswordPropertyInfo);

		PropertyInfo mPhoneNoPropertyInfo = new PropertyInfo();
		mPhoneNoPropertyInfo.name = "PhoneNo";
		mPhoneNoPropertyInfo.setValue(PhoneNo);
		mPhoneNoPropertyInfo.setType(String.class);
		Request.addProperty(mPhoneNoPropertyInfo);

		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mNewPasswordPropertyInfo = new PropertyInfo();
		mNewPasswordPropertyInfo.name = "NewPassword";
		mNewPasswordPropertyInfo.setValue(NewPassword);
		mNewPasswordPropertyInfo.setType(String.class);
		Request.addProperty(mNewPasswordPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);
		
		// MemberPhotoID is sent on every call, whether or not new photo bytes are included.
		PropertyInfo mMemberPhotoIDPropertyInfo = new PropertyInfo();
		mMemberPhotoIDPropertyInfo.name = "MemberPhotoID";
		mMemberPhotoIDPropertyInfo.setValue(MemberPhotoID);
		mMemberPhotoIDPropertyInfo.setType(String.class);
		Request.addProperty(mMemberPhotoIDPropertyInfo);

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		
		// With a null MemberPhoto the request has no MemberPhoto element and no marshaller is
		// registered, so the envelope carries only the eight string values. An empty but non-null
		// array still goes through the base64 path.
		if(MemberPhoto!=null){
			Request.addProperty("MemberPhoto",MemberPhoto);
			new MarshalBase64().register(Envelope);
		}
		
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);


		String resTxt;
		try{

			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Reads an account's location-sharing state through GetSharingLocation. Key is added before
	 * AccountID, and the state comes back as reply text.
	 */
	public static String GetSharingLocation( String AccountID)
	{
		String method="GetSharingLocation";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		// Key comes first in all the sharing, alarm and zone methods that follow, unlike the group
		// and login methods above.
		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);



		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Starts location sharing through StartSharingLocation, sending Key, AccountID and
	 * SharingSpan. The span is text, so the unit and format come from the caller.
	 */
	public static String StartSharingLocation( String AccountID, String SharingSpan)
	{
		String method="StartSharingLocation";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);
		
		PropertyInfo mSharingSpanPropertyInfo = new PropertyInfo();
		mSharingSpanPropertyInfo.name = "SharingSpan";
		mSharingSpanPropertyInfo.setValue(SharingSpan);
		mSharingSpanPropertyInfo.setType(String.class);
		Request.addProperty(mSharingSpanPropertyInfo);



		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			// Starting again while sharing is already active sends the same request again. Any
			// de-duplication happens at the service.
			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Stops location sharing through StopSharingLocation with Key then AccountID. It mirrors
	 * StartSharingLocation without the span.
	 */
	public static String StopSharingLocation( String AccountID)
	{
		String method="StopSharingLocation";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);
		
		
		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			// The reply text is returned without inspection. Whether sharing actually stopped must
			// be read from it.
			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Lists an account's alarms through GetAlarmsByAccountID, sending Key then AccountID. The list
	 * arrives as a single string.
	 */
	public static String GetAlarmsByAccountID( String AccountID)
	{
		String method="GetAlarmsByAccountID";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);



		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			// A list too complex to be a simple primitive would fail the cast and return the
			// failure literal.
			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Lists the alarms tied to one zone through GetZoneAlarms, sending Key, AccountID and ZoneID
	 * in that order.
	 */
	public static String GetZoneAlarms( String AccountID, String ZoneID)
	{
		String method="GetZoneAlarms";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

		PropertyInfo mZoneIDPropertyInfo = new PropertyInfo();
		mZoneIDPropertyInfo.name = "ZoneID";
		mZoneIDPropertyInfo.setValue(ZoneID);
		mZoneIDPropertyInfo.setType(String.class);
		Request.addProperty(mZoneIDPropertyInfo);


		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			// The same shared transport pattern: one request, one blocking call, one text result.
			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Lists an account's zones through GetZonesByAccountID, with Key then AccountID. The reply
	 * text holds whatever zone encoding the service uses.
	 */
	public static String GetZonesByAccountID( String AccountID)
	{
		String method="GetZonesByAccountID";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);



		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			// Each call reaches the service. No zone data is cached in this class.
			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Creates or updates a zone through SaveZone. It sends Key, ZoneID, ZoneName, ZoneAddress,
	 * Center, ZoneRadius, AccountID and four alarm-change strings. Center is added before
	 * ZoneRadius although the parameters list them the other way round. The alarm add and remove
	 * lists are single strings, already joined by the caller.
	 */
	public static String SaveZone( String ZoneID, String ZoneName, String ZoneAddress, String ZoneRadius, String Center, String AccountID,
			String AddEnteredAlarms, String RemoveEnteredAlarms, String AddLeftAlarms, String RemoveLeftAlarms)
	{
		String method="SaveZone";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);
		
		PropertyInfo mZoneIDPropertyInfo = new PropertyInfo();
		mZoneIDPropertyInfo.name = "ZoneID";
		mZoneIDPropertyInfo.setValue(ZoneID);
		mZoneIDPropertyInfo.setType(String.class);
		Request.addProperty(mZoneIDPropertyInfo);

		PropertyInfo mZoneNamePropertyInfo = new PropertyInfo();
		mZoneNamePropertyInfo.name = "ZoneName";
		mZoneNamePropertyInfo.setValue(ZoneName);
		mZoneNamePropertyInfo.setType(String.class);
		Request.addProperty(mZoneNamePropertyInfo);

		PropertyInfo mZoneAddressPropertyInfo = new PropertyInfo();
		mZoneAddressPropertyInfo.name = "ZoneAddress";
		mZoneAddressPropertyInfo.setValue(ZoneAddress);
		mZoneAddressPropertyInfo.setType(String.class);
		Request.addProperty(mZoneAddressPropertyInfo);
		
		// Center goes out fifth and ZoneRadius sixth. Keep this order when editing, because it
		// sets the element order.
		PropertyInfo mCenterPropertyInfo = new PropertyInfo();
		mCenterPropertyInfo.name = "Center";
		mCenterPropertyInfo.setValue(Center);
		mCenterPropertyInfo.setType(String.class);
		Request.addProperty(mCenterPropertyInfo);
		
		PropertyInfo mZoneRadiusPropertyInfo = new PropertyInfo();
		mZoneRadiusPropertyInfo.name = "ZoneRadius";
		mZoneRadiusPropertyInfo.setValue(ZoneRadius);
		mZoneRadiusPropertyInfo.setType(String.class);
		Request.addProperty(mZoneRadiusPropertyInfo);
		
		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);
		
		// The four alarm fields are forwarded as raw text. Empty or joined values are passed
		// through without interpretation.
		PropertyInfo mAddEnteredAlarmsPropertyInfo = new PropertyInfo();
		mAddEnteredAlarmsPropertyInfo.name = "AddEnteredAlarms";
		mAddEnteredAlarmsPropertyInfo.setValue(AddEnteredAlarms);
		mAddEnteredAlarmsPropertyInfo.setType(String.class);
		Request.addProperty(mAddEnteredAlarmsPropertyInfo);
		
		PropertyInfo mRemoveEnteredAlarmsPropertyInfo = new PropertyInfo();
		mRemoveEnteredAlarmsPropertyInfo.name = "RemoveEnteredAlarms";
		mRemoveEnteredAlarmsPropertyInfo.setValue(RemoveEnteredAlarms);
		mRemoveEnteredAlarmsPropertyInfo.setType(String.class);
		Request.addProperty(mRemoveEnteredAlarmsPropertyInfo);
		
		PropertyInfo mAddLeftAlarmsPropertyInfo = new PropertyInfo();
		mAddLeftAlarmsPropertyInfo.name = "AddLeftAlarms";
		mAddLeftAlarmsPropertyInfo.setValue(AddLeftAlarms);
		mAddLeftAlarmsPropertyInfo.setType(String.class);
		Request.addProperty(mAddLeftAlarmsPropertyInfo);
		
		PropertyInfo mRemoveLeftAlarmsPropertyInfo = new PropertyInfo();
		mRemoveLeftAlarmsPropertyInfo.name = "RemoveLeftAlarms";
		mRemoveLeftAlarmsPropertyInfo.setValue(RemoveLeftAlarms);
		mRemoveLeftAlarmsPropertyInfo.setType(String.class);
		Request.addProperty(mRemoveLeftAlarmsPropertyInfo);
		
		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Deletes an alarm through DeleteAlarm, sending Key, AlarmID and AccountID. The account
	 * identifier goes with the alarm identifier in the same request.
	 */
	public static String DeleteAlarm( String AlarmID, String AccountID)
	{
		String method="DeleteAlarm";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);
		
		PropertyInfo mAlarmIDPropertyInfo = new PropertyInfo();
		mAlarmIDPropertyInfo.name = "AlarmID";
		mAlarmIDPropertyInfo.setValue(AlarmID);
		mAlarmIDPropertyInfo.setType(String.class);
		Request.addProperty(mAlarmIDPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

	


		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			// Deleting an alarm that no longer exists is reported only through the service's reply
			// text or a fault. This method treats both like any other response.
			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Deletes a zone through DeleteZone with Key, ZoneID and AccountID. It has the same shape as
	 * DeleteAlarm with a zone identifier instead.
	 */
	public static String DeleteZone( String ZoneID, String AccountID)
	{
		String method="DeleteZone";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);
		
		PropertyInfo mZoneIDPropertyInfo = new PropertyInfo();
		mZoneIDPropertyInfo.name = "ZoneID";
		mZoneIDPropertyInfo.setValue(ZoneID);
		mZoneIDPropertyInfo.setType(String.class);
		Request.addProperty(mZoneIDPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

	

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			// The reply is returned as text. Any alarms tied to the zone are handled, if at all,
			// by the service.
			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Removes a device's link to an account through DeleteDeviceConnection, sending Key, DeviceID
	 * and AccountID. It is distinct from DeleteDevice only by operation name.
	 */
	public static String DeleteDeviceConnection( String DeviceID, String AccountID)
	{
		String method="DeleteDeviceConnection";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);
		
		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

		

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			// method supplies the action suffix, keeping it identical to the request element name.
			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Deletes a device through DeleteDevice with Key, DeviceID and AccountID. The operation name
	 * appears as a literal both here and at the call.
	 */
	public static String DeleteDevice( String DeviceID, String AccountID)
	{

		SoapObject Request = new SoapObject(NAMESPACE, "DeleteDevice");

		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);
		
		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

	

		



		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			// This literal must stay equal to the one given to the request element, or the service
			// would receive mismatched names.
			androidHttpTransport.call(SOAP_ACTION+"DeleteDevice", Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Reads a device's speed alarm threshold through GetSpeedAlarmValue, sending Key, DeviceID and
	 * AccountID. The value comes back as text, so the caller converts it to a number if needed.
	 */
	public static String GetSpeedAlarmValue( String DeviceID, String AccountID)
	{
		String method="GetSpeedAlarmValue";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);
		
		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

		

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			// A number returned by the service still arrives as its string form, because toString
			// is applied to the primitive.
			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Creates a group through InsertNewGroup. The order is GroupName, Key, IsLockedByPassword,
	 * AccountID, IsLocationShared. The two flags are strings in whatever form the caller supplies.
	 */
	public static String InsertNewGroup( String GroupName, String AccountID, String IsLockedByPassword, String IsLocationShared)
	{
		String method="InsertNewGroup";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		PropertyInfo mGroupNamePropertyInfo = new PropertyInfo();
		mGroupNamePropertyInfo.name = "GroupName";
		mGroupNamePropertyInfo.setValue(GroupName);
		mGroupNamePropertyInfo.setType(String.class);
		Request.addProperty(mGroupNamePropertyInfo);

		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		

		// IsLockedByPassword is placed before AccountID, unlike the parameter order. Key is
		// already second.
		PropertyInfo mIsLockedByPasswordPropertyInfo = new PropertyInfo();
		mIsLockedByPasswordPropertyInfo.name = "IsLockedByPassword";
		mIsLockedByPasswordPropertyInfo.setValue(IsLockedByPassword);
		mIsLockedByPasswordPropertyInfo.setType(String.class);
		Request.addProperty(mIsLockedByPasswordPropertyInfo);
		
		
		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

		
		PropertyInfo mIsLocationSharedPropertyInfo = new PropertyInfo();
		mIsLocationSharedPropertyInfo.name = "IsLocationShared";
		mIsLocationSharedPropertyInfo.setValue(IsLocationShared);
		mIsLocationSharedPropertyInfo.setType(String.class);
		Request.addProperty(mIsLocationSharedPropertyInfo);

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Renames a device and sets its speed alarm in one request through UpdateDeviceAndSpeedAlarm.
	 * It sends DeviceName, Key, DeviceID, AccountID and Speed, with Speed passed as text.
	 */
	public static String UpdateDeviceAndSpeedAlarm( String DeviceName, String DeviceID, String AccountID, String Speed)
	{
		String method="UpdateDeviceAndSpeedAlarm";
		SoapObject Request = new SoapObject(NAMESPACE, method);


		PropertyInfo mDeviceNamePropertyInfo = new PropertyInfo();
		mDeviceNamePropertyInfo.name = "DeviceName";
		mDeviceNamePropertyInfo.setValue(DeviceName);
		mDeviceNamePropertyInfo.setType(String.class);
		Request.addProperty(mDeviceNamePropertyInfo);

		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

		// Speed goes last, after the identifiers. Its units and number format are fixed by the
		// caller.
		PropertyInfo mSpeedPropertyInfo = new PropertyInfo();
		mSpeedPropertyInfo.name = "Speed";
		mSpeedPropertyInfo.setValue(Speed);
		mSpeedPropertyInfo.setType(String.class);
		Request.addProperty(mSpeedPropertyInfo);



		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Renames a device through UpdateDevice with DeviceName, Key, DeviceID and AccountID. It is
	 * the same request as UpdateDeviceAndSpeedAlarm without the Speed element.
	 */
	public static String UpdateDevice( String DeviceName, String DeviceID, String AccountID)
	{

		SoapObject Request = new SoapObject(NAMESPACE, "UpdateDevice");

		PropertyInfo mDeviceNamePropertyInfo = new PropertyInfo();
		mDeviceNamePropertyInfo.name = "DeviceName";
		mDeviceNamePropertyInfo.setValue(DeviceName);
		mDeviceNamePropertyInfo.setType(String.class);
		Request.addProperty(mDeviceNamePropertyInfo);

		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
		mDeviceIDPropertyInfo.name = "DeviceID";
		mDeviceIDPropertyInfo.setValue(DeviceID);
		mDeviceIDPropertyInfo.setType(String.class);
		Request.addProperty(mDeviceIDPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);

		

		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			// The action is built from a literal matching the request element name above.
			androidHttpTransport.call(SOAP_ACTION+"UpdateDevice", Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Updates account fields through UpdateAccount. It sends UserName, UserEmail, Password,
	 * PhoneNo, Key and AccountID, all as strings.
	 */
	public static String UpdateAccount( String UserName, String UserEmail, String Password, String PhoneNo, String AccountID)
	{

		SoapObject Request = new SoapObject(NAMESPACE, "UpdateAccount");

		PropertyInfo mUserNamePropertyInfo = new PropertyInfo();
		mUserNamePropertyInfo.name = "UserName";
		mUserNamePropertyInfo.setValue(UserName);
		mUserNamePropertyInfo.setType(String.class);
		Request.addProperty(mUserNamePropertyInfo);

		PropertyInfo mUserEmailPropertyInfo = new PropertyInfo();
		mUserEmailPropertyInfo.name = "UserEmail";
		mUserEmailPropertyInfo.setValue(UserEmail);
		mUserEmailPropertyInfo.setType(String.class);
		Request.addProperty(mUserEmailPropertyInfo);

		PropertyInfo mPasswordPropertyInfo = new PropertyInfo();
		mPasswordPropertyInfo.name = "Password";
		mPasswordPropertyInfo.setValue(Password);
		mPasswordPropertyInfo.setType(String.class);
		Request.addProperty(mPasswordPropertyInfo);

		PropertyInfo mPhoneNoPropertyInfo = new PropertyInfo();
		mPhoneNoPropertyInfo.name = "PhoneNo";
		mPhoneNoPropertyInfo.setValue(PhoneNo);
		mPhoneNoPropertyInfo.setType(String.class);
		Request.addProperty(mPhoneNoPropertyInfo);

		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);

		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);



		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			// The literal here must match the one used for the request element. The reply text is
			// returned unchanged.
			androidHttpTransport.call(SOAP_ACTION+"UpdateAccount", Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Sends an SOS for an account with a location through SendSOSRequest. The order is AccountID,
	 * Address, Lat, Lon, Key, GroupID. Lat and Lon are text in the caller's format, and the reply
	 * or failure literal is returned.
	 */
	public static String SendSOSRequest( String AccountID, String Address, String Lat, String Lon, String GroupID)
	{
		String method="SendSOSRequest";
		SoapObject Request = new SoapObject(NAMESPACE, method);
		PropertyInfo mAccountIDPropertyInfo = new PropertyInfo();
		mAccountIDPropertyInfo.name = "AccountID";
		mAccountIDPropertyInfo.setValue(AccountID);
		mAccountIDPropertyInfo.setType(String.class);
		Request.addProperty(mAccountIDPropertyInfo);
		
		PropertyInfo mAddressPropertyInfo = new PropertyInfo();
		mAddressPropertyInfo.name = "Address";
		mAddressPropertyInfo.setValue(Address);
		mAddressPropertyInfo.setType(String.class);
		Request.addProperty(mAddressPropertyInfo);
		
		PropertyInfo mLatPropertyInfo = new PropertyInfo();
		mLatPropertyInfo.name = "Lat";
		mLatPropertyInfo.setValue(Lat);
		mLatPropertyInfo.setType(String.class);
		Request.addProperty(mLatPropertyInfo);
		
		PropertyInfo mLonPropertyInfo = new PropertyInfo();
		mLonPropertyInfo.name = "Lon";
		mLonPropertyInfo.setValue(Lon);
		mLonPropertyInfo.setType(String.class);
		Request.addProperty(mLonPropertyInfo);
		
		// Key comes fifth, between the coordinates and GroupID.
		PropertyInfo mKEYPropertyInfo = new PropertyInfo();
		mKEYPropertyInfo.name = "Key";
		mKEYPropertyInfo.setValue(KEY);
		mKEYPropertyInfo.setType(String.class);
		Request.addProperty(mKEYPropertyInfo);
		
		PropertyInfo mGroupIDPropertyInfo = new PropertyInfo();
		mGroupIDPropertyInfo.name = "GroupID";
		mGroupIDPropertyInfo.setValue(GroupID);
		mGroupIDPropertyInfo.setType(String.class);
		Request.addProperty(mGroupIDPropertyInfo);
		
		SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		Envelope.dotNet = true;
		Envelope.setOutputSoapObject(Request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

		String resTxt;
		try{

			androidHttpTransport.call(SOAP_ACTION+method, Envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) Envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			resTxt = "Error occured";
		}
		return resTxt;
	}
	/**
	 * Calls an operation whose name the caller supplies in webMethName, sending only mLat and
	 * mLong. It is the one calling method without a Key element. webMethName is used both for the
	 * request element and for the action suffix, so passing an operation name the service does not
	 * know ends in a fault and the failure literal.
	 */
	public static String invokeHelloWorldWS(String mLat, String mLong, String webMethName) {
		String resTxt;
		// Create request
		SoapObject request = new SoapObject(NAMESPACE, webMethName);
		// Property which holds input parameters
		PropertyInfo mLatPropertyInfo = new PropertyInfo();
		// The wire names mLat and mLong keep the m prefix from the parameters.
		mLatPropertyInfo.name = "mLat";
		mLatPropertyInfo.setValue(mLat);
		mLatPropertyInfo.setType(String.class);
		request.addProperty(mLatPropertyInfo);
		// Property which holds input parameters
		PropertyInfo mLongPropertyInfo = new PropertyInfo();
		mLongPropertyInfo.name = "mLong";
		mLongPropertyInfo.setValue(mLong);
		mLongPropertyInfo.setType(String.class);
		request.addProperty(mLongPropertyInfo);
		// Same SOAP 1.1 envelope as the other methods, with dotNet set so the body is written in
		// the form ASP.NET services read.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		try{

			// The action is the prefix plus the caller-supplied name, so the dispatch target
			// changes with each call's argument.
			androidHttpTransport.call(SOAP_ACTION+webMethName, envelope);
			SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();
			resTxt = resultsRequestSOAP.toString();

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a fault caused by an unknown operation name, becomes the
			// failure literal after its stack trace is printed.
			resTxt = "Error occured";
		}
		return resTxt;
	}

}
