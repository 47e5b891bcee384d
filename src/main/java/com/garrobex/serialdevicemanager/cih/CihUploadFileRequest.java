/*
 * Parses the XML-RPC reply to a file upload into a status string and supplies Volley listeners
 * that report it under CIH_CMD_UPLOAD_FILE. The constructor sets up no request and no listener, so
 * responseListener must be assigned before either listener class is called. A success reply leads
 * to onResponse with a flag that is true when the status equals OK ignoring case, and a network
 * error leads to onErrorResponse with the error's localized message.
 */
package com.garrobex.serialdevicemanager.cih;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garrobex.serialdevicemanager.devicemanager.ConstantsSdm;
import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

public class CihUploadFileRequest extends CihBasicRequest{

    public CihUploadFileRequest(){
        super();
    }

    @Override
    protected String parseCihResponse(String response) {
        SdmHandler.gLogger.putt("CihUploadFileRequest.parseCihResponse\n");

        SdmHandler.gLogger.putt("XML response from CIH:\n%s\n", response);
        String paramOne = "";

        // A null reply produces a fixed message rather than a parse, and the OK comparison then
        // reports it as failure.
        if(response == null){
            return("No data from CIH");
        }
        XMLRPCParser xmlrpcParser = XMLRPCParser.parse(response);
        int paramCount = xmlrpcParser.getParamCount();
        for(int i=0; i<paramCount; i++){
            SdmHandler.gLogger.putt("param%d: %s\n",i, xmlrpcParser.getParamText(i));
        }
        if(paramCount > 0){
            if(xmlrpcParser.getParamText(0).equalsIgnoreCase("array")){
                int arraySize = xmlrpcParser.getParamArraySize(0);
                SdmHandler.gLogger.putt("array size %d\n", arraySize);
                paramOne = xmlrpcParser.getArrayItem(0, 0);
                if(paramOne.contentEquals("OK")){
                }
            }else {
                // For a non-array reply, the second param is the status when there is more than
                // one param; otherwise the first is used. For example, params "0" and "OK" give
                // "OK".
                if(xmlrpcParser.getParamCount()>1){
                    paramOne = (String)xmlrpcParser.getParam(1);
                }else{
                    paramOne = (String)xmlrpcParser.getParam(0);
                }
                if(paramOne.contentEquals("OK")){
                }
            }
        }
        return paramOne;
    }

    /**
     * Static nested class, so it reaches the request only through the reference passed in; it runs
     * the request's parser and then notifies that request's responseListener.
     */
    static class UploadFileResponseListener implements Response.Listener {
        CihUploadFileRequest request;
        public UploadFileResponseListener(CihUploadFileRequest cihUploadFileRequest) {
            this.request=cihUploadFileRequest;
        }

        @Override
        public void onResponse(Object response) {
            // The raw response is cast to String, so the request it is attached to must deliver
            // strings.
            handleResponse((String) response);
        }

        public void handleResponse(String response){
            String paramOne = request.parseCihResponse(response);

            request.responseListener.onResponse(ConstantsSdm.CIH_CMD_UPLOAD_FILE,
                    paramOne.equalsIgnoreCase("OK"),
                    paramOne);
        }
    }

    static class UploadFileErrorListener implements Response.ErrorListener {
        CihUploadFileRequest request;
        public UploadFileErrorListener(CihUploadFileRequest cihUploadFileRequest) {
            this.request = cihUploadFileRequest;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            SdmHandler.gLogger.putt("error from CIH: %s\n", error.getLocalizedMessage());
            request.responseListener.onErrorResponse(ConstantsSdm.CIH_CMD_UPLOAD_FILE,error.getLocalizedMessage());
        }
    }
}
