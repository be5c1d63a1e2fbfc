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
	private static String URL = System.getProperty("pe.server", "http://tracker.example") + "/lliser.asmx";
    private static String SOAP_ACTION = "http://webservices.example/Webservices/";
    private static String KEY = "YOUR_API_KEY";
	
   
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
   
   
	public static String GetHistoricalPath(Context ctx , String DeviceID,String StartDate,String EndDate, String ActiveGroupID)
	{
		  String resTxt ="";
		  String fName ="GetHistoricalPath";
	      SoapObject request = new SoapObject(NAMESPACE, fName);
	      PropertyInfo HelloWorld = new PropertyInfo();
	      HelloWorld.setName("DeviceID");
	      HelloWorld.setValue(DeviceID);
	      HelloWorld.setType(String.class);
	      request.addProperty(HelloWorld); 
	      
	      PropertyInfo HelloWorld1 = new PropertyInfo();
	      HelloWorld1.setName("StartDate");
	      HelloWorld1.setValue(StartDate);
	      HelloWorld1.setType(String.class);
	      request.addProperty(HelloWorld1);  
	      
	      PropertyInfo HelloWorld2 = new PropertyInfo();
	      HelloWorld2.setName("EndDate");
	      HelloWorld2.setValue(EndDate);
	      HelloWorld2.setType(String.class);
	      request.addProperty(HelloWorld2); 
	      
	      PropertyInfo HelloWorld3 = new PropertyInfo();
	      HelloWorld3.setName("ActiveGroupID");
	      HelloWorld3.setValue(ActiveGroupID);
	      HelloWorld3.setType(String.class);
	      request.addProperty(HelloWorld3);
	      
	      PropertyInfo HelloWorld9 = new PropertyInfo();
	      HelloWorld9.setName("Key");
	      HelloWorld9.setValue(KEY);
	      HelloWorld9.setType(String.class);
	      request.addProperty(HelloWorld9);
         
         
          SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
          envelope.dotNet = true;
          envelope.setOutputSoapObject(request);
          HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
          try
          {
        	  androidHttpTransport.call(SOAP_ACTION + fName, envelope);
        	  SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
              resTxt=response.toString();
          }
          //if the user doesn't have an Internet connection
          catch(SocketTimeoutException exSocket)
          {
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
