// Stand-in for the reader vendor's LLRP extension message DORDAVO_ENABLE_EXTENSIONS (not in the tree): a
// CUSTOM_MESSAGE with no fields of its own. The vendor's subtype number is not known here: 200 is this
// stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.messages;

import org.llrp.ltk.generated.messages.CUSTOM_MESSAGE;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;

public class DORDAVO_ENABLE_EXTENSIONS extends CUSTOM_MESSAGE {
    // message subtype
    public static final UnsignedByte MESSAGE_SUBTYPE = new UnsignedByte(200);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);

    public DORDAVO_ENABLE_EXTENSIONS() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.messageSubtype = MESSAGE_SUBTYPE;
        this.data = new BytesToEnd_HEX();
    }

    // The toolkit decodes every custom reply as a plain CUSTOM_MESSAGE, and transact waits for a
    // reply of this name.
    @Override
    public String getResponseType() {
        return "CUSTOM_MESSAGE";
    }
}
