/*
 * Fetches partner scanner data from CIH. The constructor builds an XML-RPC body from templates,
 * using version "2.0" and the app's source, ID, model, OS version and package, and wraps it in a
 * string request to the CIH XML-RPC address. On a reply, parseCihResponse extracts a status
 * string. When that status is exactly OK, it also parses a JSON object from the next value into a
 * key/value map. The listener then receives command code 12, a success flag and the status. A
 * network error forwards its localized message under the same code 12.
 */
package com.garrobex.serialdevicemanager.cih;

import android.util.JsonReader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

public class CihGetPartnerScannersRequest extends CihBasicRequest {

    /**
     * Replaced by a fresh parser on every reply whose status is OK, so it holds only the most
     * recent JSON.
     */
    private  ParseJSON jsonParser = null;

    public CihGetPartnerScannersRequest(String source, String appID, String appModel, String appOsVersion, String appPackage, CihResponseListener responseListener){
        String body = CihTemplates.getPartnerScannersBody("2.0", source, appID, appModel, appOsVersion, appPackage);
        this.responseListener=responseListener;

        stringRequest = new CustomBodyStringRequest(CihTemplates.getCihXmlRpc(),
                body,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response){
                        SdmHandler.gLogger.putt("XML response from CIH:\n%s\n", response);
                        String paramOne = parseCihResponse(response);

                        // Success means the status equals OK ignoring case; an empty status, as
                        // produced when there are no params, reports false.
                        CihGetPartnerScannersRequest.this.responseListener.onResponse(12,
                                paramOne.equalsIgnoreCase("OK"),
                                paramOne);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SdmHandler.gLogger.putt("error from CIH: %s\n", error.getLocalizedMessage());
                CihGetPartnerScannersRequest.this.responseListener.onErrorResponse(12,error.getLocalizedMessage());

            }
        });
    }

    @Override
    protected String parseCihResponse(String response) {
        SdmHandler.gLogger.putt("CihGetPartnerScannersRequest.parseCihResponse\n");
        // Stays empty when the reply has no params, which the caller then reports as a failure
        // with empty text.
        String paramOne = "";

        XMLRPCParser xmlrpcParser = XMLRPCParser.parse(response);
        int paramCount = xmlrpcParser.getParamCount();
        for(int i=0; i<paramCount; i++){
            SdmHandler.gLogger.putt("param%d: %s\n",i, xmlrpcParser.getParamText(i));
        }
        if(paramCount > 0){
            // Two reply layouts are handled. If the first param is an array, item 0 is the status
            // and item 1 the JSON. Otherwise params 0 and 1 play those roles. For example, an
            // array holding "OK" and "{\"a\":\"b\"}" yields status "OK" and parses that JSON.
            if(xmlrpcParser.getParamText(0).equalsIgnoreCase("array")){
                int arraySize = xmlrpcParser.getParamArraySize(0);
                SdmHandler.gLogger.putt("array size %d\n", arraySize);
                paramOne = xmlrpcParser.getArrayItem(0, 0);
                // contentEquals is case-sensitive, so only the exact text OK leads to JSON
                // parsing.
                if(paramOne.contentEquals("OK")){
                    parseJsonBody(xmlrpcParser.getArrayItem(0,1));
                }
            }else {
                paramOne = (String)xmlrpcParser.getParam(0);
                if(paramOne.contentEquals("OK")){
                    parseJsonBody((String)xmlrpcParser.getParam(1));
                }

            }
        }
        return paramOne;
    }
    private void parseJsonBody(String data) {
        // call JSON body parser
        jsonParser = new ParseJSON();
        jsonParser.parseJson(data);
    }

    /**
     * Reads one flat JSON object. Strings, and numbers in their string form, come from nextString,
     * and booleans are stored as "true" or "false". Nulls, arrays and nested objects are skipped
     * and not stored.
     */
    private class ParseJSON{
        private HashMap<String,String> jsonValues = new HashMap<>();

        public void parseJson(String json){
            SdmHandler.gLogger.putt("CihGetPartnerScannersRequest parse JSON: %s\n", json);

            JsonReader reader = new JsonReader(new StringReader(json));
            String key, value;
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    key = reader.nextName();
                    value=null;
                    try {
                        // nextString throws IllegalStateException when the token is not a string
                        // or number, which moves on to the boolean attempt below.
                        value = reader.nextString();
                    } catch (IllegalStateException e) {
                        SdmHandler.gLogger.putt("CihGetPartnerScannersRequest IllegalStateException:\n%s\n", e.getMessage());
                        Boolean bool = null;
                        try {
                            bool = reader.nextBoolean();
                        } catch (IllegalStateException ise) {
                            bool = null;
                            // skipValue consumes the unsupported value, so the loop can continue
                            // with the next name.
                            reader.skipValue();
                        }
                        if (bool != null) {
                            value = String.valueOf(bool);
                        }
                    }
                    if (value != null) {
                        jsonValues.put(key, value);
                    }
            }
                reader.endObject();
            }catch (IOException e){
                // A malformed or truncated object ends parsing here, and the map keeps whatever
                // entries were read before the error.
                e.printStackTrace();
            }
        }
    }
}
