package com.garrobex.serialdevicemanager.cih;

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

        // A null reply becomes a readable status string, which the caller reads as failure.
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
                // In the plain form the status comes from param 1 when there are two or more
                // params, and from param 0 otherwise.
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
}
