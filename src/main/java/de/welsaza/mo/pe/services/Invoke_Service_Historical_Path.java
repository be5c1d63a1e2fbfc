/*
 * Calls the remote GetHistoricalPath SOAP method for one device, date range and group, and returns
 * the server's reply as text. The request carries five string properties, including the fixed key,
 * inside a SOAP 1.1 envelope sent over HttpTransportSE. A timeout alerts the app about lost
 * connectivity and yields an empty string. Any other failure yields the text "Error occured".
 * buildAuthHeader separately builds an authentication header element in the same namespace.
 */
package de.welsaza.mo.pe.services;

import android.content.Context;

import de.welsaza.mo.pe.globalClasses.StaticFunctions;

import java.net.SocketTimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class Invoke_Service_Historical_Path
{
	private static String NAMESPACE = "http://webservices.example/Webservices/";
	/**
	 * The host comes from the "pe.server" system property when that property is set, with the
	 * service path appended in both cases.
	 */
	private static String URL = System.getProperty("pe.server", "http://tracker.example") + "/lliser.asmx";
    private static String SOAP_ACTION = "http://webservices.example/Webservices/";
    private static String KEY = "YOUR_API_KEY";
	
   
   /**
    * Creates an spAuthenticationHeader element holding strUserName and strPassword child elements,
    * each with a single text node, all in NAMESPACE.
    */
   public static Element buildAuthHeader() {
	  Element h = new Element().createElement(NAMESPACE, "spAuthenticationHeader");
      Element username = new Element().createElement(NAMESPACE, "strUserName");
      username.addChild(Node.TEXT, "USERNAME_PLACEHOLDER");
      h.addChild(Node.ELEMENT, username);
      Element pass = new Element().createElement(NAMESPACE, "strPassword"); 
      pass.addChild(Node.TEXT, "PASSWORD_PLACEHOLDER");
      h.addChild(Node.ELEMENT, pass);
      return h;
   }
   
   
	/**
	 * Runs a blocking network call, so it must be called off the UI thread. It returns the reply
	 * string on success, "" after a socket timeout, and "Error occured" for any other exception.
	 * That includes a reply that is not a SoapPrimitive, which fails the cast below.
	 */
	public static String GetHistoricalPath(Context ctx , String DeviceID,String StartDate,String EndDate, String ActiveGroupID)
	{
		  String resTxt ="";
		  String fName ="GetHistoricalPath";
	      SoapObject request = new SoapObject(NAMESPACE, fName);
	      PropertyInfo mDeviceIDPropertyInfo = new PropertyInfo();
	      mDeviceIDPropertyInfo.setName("DeviceID");
	      mDeviceIDPropertyInfo.setValue(DeviceID);
	      mDeviceIDPropertyInfo.setType(String.class);
	      request.addProperty(mDeviceIDPropertyInfo); 
	      
	      PropertyInfo mStartDatePropertyInfo = new PropertyInfo();
	      mStartDatePropertyInfo.setName("StartDate");
	      mStartDatePropertyInfo.setValue(StartDate);
	      mStartDatePropertyInfo.setType(String.class);
	      request.addProperty(mStartDatePropertyInfo);  
	      
	      PropertyInfo mEndDatePropertyInfo = new PropertyInfo();
	      mEndDatePropertyInfo.setName("EndDate");
	      mEndDatePropertyInfo.setValue(EndDate);
	      mEndDatePropertyInfo.setType(String.class);
	      request.addProperty(mEndDatePropertyInfo); 
	      
	      PropertyInfo mActiveGroupIDPropertyInfo = new PropertyInfo();
	      mActiveGroupIDPropertyInfo.setName("ActiveGroupID");
	      mActiveGroupIDPropertyInfo.setValue(ActiveGroupID);
	      mActiveGroupIDPropertyInfo.setType(String.class);
	      request.addProperty(mActiveGroupIDPropertyInfo);
	      
	      PropertyInfo mKEYPropertyInfo = new PropertyInfo();
	      mKEYPropertyInfo.setName("Key");
	      mKEYPropertyInfo.setValue(KEY);
	      mKEYPropertyInfo.setType(String.class);
	      request.addProperty(mKEYPropertyInfo);
         
         
          SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
          // Sets ksoap2 to the .NET-style encoding that ASMX services expect for element names and
          // namespaces.
          envelope.dotNet = true;
          envelope.setOutputSoapObject(request);
          HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
          try
          {
        	  // The action header is the namespace-style prefix joined with the method name,
        	  // giving the prefix followed by "GetHistoricalPath".
        	  androidHttpTransport.call(SOAP_ACTION + fName, envelope);
        	  SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
              resTxt=response.toString();
          }
          //if the user doesn't have an Internet connection
          catch(SocketTimeoutException exSocket)
          {
        	  // resTxt stays "" on this path, so callers can tell a timeout from other errors by
        	  // the empty result.
        	  StaticFunctions.NotifyALLNoInternet(ctx);
          }
          catch(Exception e)
          {
              e.printStackTrace();
              resTxt = "Error occured"; 
          }
          
          return resTxt;

		
	}
	
}
