/*
 * Walks an XML-RPC reply with a pull parser and builds one XMLParam for each param or member
 * element, each holding a typed XMLValue. A value tag gives the latest param a default string
 * value, while array, string and int tags set or keep its type. The next text event after such a
 * tag becomes the param's text, or is appended as an item for arrays. Accessors index params in
 * document order and return null or -1 for out-of-range indexes. XML and IO errors are caught, so
 * a partly filled parser can be returned.
 */
package com.garrobex.serialdevicemanager.cih;

import android.text.TextUtils;

import com.garrobex.serialdevicemanager.devicemanager.SdmHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLRPCParser {
    public static XMLRPCParser parse(String data){
        XMLRPCParser parser = new XMLRPCParser();

        // Links a start tag to the TEXT event that follows it. It is cleared once that text is
        // used or at a closing string tag.
        boolean nextIsValue=false;
        try {
            XmlPullParser xpp = createPullParser(data);
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (xpp.getEventType()) {

                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tag = xpp.getName();
                        // Both param and member tags add an entry, so struct members become their
                        // own entries after the param that holds them.
                        if(tag.contentEquals("param")){
                            parser.params.addParam();
                        }
                        // A value is created only once per param, so nested value tags inside an
                        // array do not reset it. For example, in an array holding the string OK,
                        // the outer value creates a string value, array switches it to an empty
                        // list, the inner value is ignored, and the text OK is appended as an
                        // item.
                        if(tag.contentEquals("value") && parser.params.getCount() > 0){
                            // string is default, if nothing else found
                            XMLParam param = parser.params.getLastParam();
                            if(! param.hasValue()) {
                                param.createValue();
                                parser.params.getLastParam().setType("string");
                                nextIsValue = true;
                            }
                        }
                        if(tag.contentEquals("member")){
                            SdmHandler.gLogger.putt("found tag MEMBER\n");
                            parser.params.addParam();
                        }
                        if(tag.contentEquals("array")){
                            // This tag and the string and int tags below assume a param exists and
                            // already has a value created by a value tag.
                            parser.params.getLastParam().setType("array");
                        }
                        if(tag.contentEquals("string")){
                            SdmHandler.gLogger.putt("found tag STRING\n");
                            // An earlier type is kept, so a string inside an array leaves the type
                            // as array and its text becomes an item.
                            if(parser.params.getLastParam().getType() == null) {
                                parser.params.getLastParam().setType("string");
                            }
                            nextIsValue = true;
                        }
                        if(tag.contentEquals("int")){
                            SdmHandler.gLogger.putt("found tag INT\n");
                            if(parser.params.getLastParam().getType() == null) {
                                parser.params.getLastParam().setType("int");
                            }
                            nextIsValue = true;
                        }
                        String attrs = "";
                        for (int i = 0; i < xpp.getAttributeCount(); i++) {
                            attrs += xpp.getAttributeName(i) + " = " + xpp.getAttributeValue(i) + ", ";
                        }
                        if (!TextUtils.isEmpty(attrs)) {
                        }
                        break;
                    case XmlPullParser.TEXT:
                        if(nextIsValue){
                            SdmHandler.gLogger.putt("get text for last param: %s\n",parser.params.getLastParam().getType());
                            // Array params collect every text as a new item, while other params
                            // replace their text each time.
                            if(parser.params.getLastParam().getType().equalsIgnoreCase("array")){
                                parser.params.getLastParam().addItem(xpp.getText());
                            }
                            else{
                                SdmHandler.gLogger.putt("new text: %s\n",xpp.getText());
                                parser.params.getLastParam().setText(xpp.getText());
                            }
                            nextIsValue = false;
                        }
                        break;
                    case XmlPullParser.END_TAG: {
                        String tagEnd = xpp.getName();
                        SdmHandler.gLogger.putt("end tag found %s\n",tagEnd);
                        // Without this reset, an empty string element such as <string></string>
                        // would leave the flag set, and the next unrelated text would be taken as
                        // a value.
                        if(tagEnd.contentEquals("string")){
                            nextIsValue = false;
                        }
                        break;
                    }
                }
                // Advances the parser; the loop ends when the event type reaches END_DOCUMENT.
                xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return parser;
    }

    private static XmlPullParser createPullParser(String data) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespaces enabled, getName returns local names, so the tag comparisons above
        // ignore prefixes.
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput( new StringReader( data ) );

        return xpp;
    }

    /**
     * Filled only by parse, in document order; the index used by every accessor is the position in
     * this list.
     */
    protected XMLParams params = new XMLParams();

    public int getParamCount(){
        return params.getCount();
    }

    public Object getParam(int n){
        return params.getParamValue(n);
    }

    /**
     * Returns the param's type name, such as "array" or "string", not its text; callers use it to
     * choose the reply layout.
     */
    public String getParamText(int n){
        return params.getParamType(n);
    }

    public String getArrayItem(int paramNum, int item){
        return params.getParamItem(paramNum, item);
    }

    public int getParamArraySize(int paramNum){
        return params.getParamItemCount(paramNum);
    }

    private class XMLParams{
        protected ArrayList<XMLParam> list = new ArrayList<>();

        protected void addParam(){
            list.add(new XMLParam());
        }
        protected XMLParam getLastParam(){
            // Throws if no param has been added yet.
            return list.get(list.size()-1);
        }
        protected int getCount(){
            return list.size();
        }
        protected String getParamType(int n){
            if(n<list.size()){
                return list.get(n).getType();
            }
            return null;
        }
        protected Object getParamValue(int n){
            if(n<list.size()){
                return list.get(n).getValue();
            }
            return null;
        }
        protected int getParamItemCount(int n){
            if(n<list.size()){
                return list.get(n).getItemCount();
            }
            // Returns -1 for a param index past the end, while the other lookups return null.
            return -1;
        }
        protected String getParamItem(int n, int item){
            if(n<list.size()){
                return list.get(n).getItem(item);
            }
            return null;
        }

    }

    private class XMLParam {
            /**
             * Stays null until a value tag is seen; every accessor except hasValue calls through
             * it.
             */
            protected XMLValue value = null;

            protected void createValue(){
                value =new XMLValue();
            }
            protected void setType(String newType){
                value.setType(newType);
            }
            protected void setText(String text){
                value.setText(text);
            }
            protected boolean hasValue(){
                return (value != null);
            }
            protected Object getValue(){
                return value.getValue();
            }
            protected String getType(){
                return value.getType();
            }
            protected int getItemCount(){
                return value.getItemCount();
            }
            protected String getItem(int item){
                return value.getItem(item);
            }
            protected void addItem(String text){
                value.addItem(text);
            }

        }


        private class XMLValue{
            private String type;
            private Object value;

            protected void setType(String newType){
                this.type = newType;
                // Setting the type to array replaces any earlier value with an empty list. The
                // item methods below cast the value to a list, so they need a param of array type.
                if(this.type.equalsIgnoreCase("array")){
                    value = new ArrayList<String>();
                }
            }
            protected void addItem(String text){
                ((ArrayList<String>)value).add(text);
            }
            protected String getItem(int n){
                return  ((ArrayList<String>)value).get(n);
            }
            protected int getItemCount(){
                return  ((ArrayList<String>)value).size();
            }

            protected void setText(String text){
                value = new String(text);
            }


            public String getType(){
                return type;
            }

            /**
             * Returns the stored value only for the types "string" and "integer", and null for
             * every other type, including arrays.
             */
            protected Object getValue(){
                if(type.contentEquals("string")){
                    return value;
                }
                if(type.contentEquals("integer")){
                    return value;
                }
                return null;
            }
        }
}
