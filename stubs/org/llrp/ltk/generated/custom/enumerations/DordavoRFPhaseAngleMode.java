// Stand-in for the reader vendor's LLRP extension enumeration DordavoRFPhaseAngleMode (not in the tree). Its value
// names are not known here, so each value is named by its number.
package org.llrp.ltk.generated.custom.enumerations;

import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.LLRPEnumeration;
import org.llrp.ltk.types.UnsignedShort;

public class DordavoRFPhaseAngleMode extends UnsignedShort implements LLRPEnumeration {

    public DordavoRFPhaseAngleMode(int i) {
        super(i);
    }

    public DordavoRFPhaseAngleMode(LLRPBitList value) {
        this.decodeBinary(value);
    }

    @Override
    public Content encodeXML(String tagName, Namespace namespace) {
        Element result = new Element(tagName, namespace);
        result.setContent(new Text(this.toString()));
        return result;
    }

    @Override
    public String toString() {
        return getName(this.toInteger().intValue());
    }

    public boolean isValidValue(int i) {
        return i >= 0 && i < 65536;
    }

    public String getName(int i) {
        return String.valueOf(i);
    }

    public int getValue(String name) {
        return Integer.parseInt(name);
    }

    public boolean isValidName(String name) {
        return name.matches("[0-9]+") && isValidValue(getValue(name));
    }

    public void set(String name) {
        set(getValue(name));
    }

    public void set(int i) {
        // Stores any int without checking isValidValue, unlike generated LTK enumerations, which
        // throw IllegalArgumentException for an invalid value.
        this.value = i;
    }

    public static int length() {
        return UnsignedShort.length();
    }
}
