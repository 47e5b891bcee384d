// Stand-in for the reader vendor's LLRP extension message DORDAVO_ENABLE_EXTENSIONS_RESPONSE (not in the
// tree): a CUSTOM_MESSAGE whose data is the LLRPStatus parameter. The vendor's subtype number is not known
// here: 201 is this stand-in's own, used alike by the app and the stand-in reader.
package org.llrp.ltk.generated.custom.messages;

import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.generated.messages.CUSTOM_MESSAGE;
import org.llrp.ltk.generated.parameters.LLRPStatus;
import org.llrp.ltk.types.BytesToEnd_HEX;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;

public class DORDAVO_ENABLE_EXTENSIONS_RESPONSE extends CUSTOM_MESSAGE {
    // message subtype
    public static final UnsignedByte MESSAGE_SUBTYPE = new UnsignedByte(201);
    // vendor identifier
    public static final UnsignedInteger VENDOR_IDENTIFIER = new UnsignedInteger(25882);
    protected LLRPStatus lLRPStatus;

    public DORDAVO_ENABLE_EXTENSIONS_RESPONSE() {
        this.vendorIdentifier = VENDOR_IDENTIFIER;
        this.messageSubtype = MESSAGE_SUBTYPE;
    }

    public DORDAVO_ENABLE_EXTENSIONS_RESPONSE(LLRPBitList bits) throws InvalidLLRPMessageException {
        super(bits);
    }

    public LLRPStatus getLLRPStatus() {
        return lLRPStatus;
    }

    @Override
    protected LLRPBitList encodeBinarySpecific() throws InvalidLLRPMessageException {
        data = new BytesToEnd_HEX(lLRPStatus.encodeBinary());
        return super.encodeBinarySpecific();
    }

    @Override
    protected void decodeBinarySpecific(LLRPBitList binary) throws InvalidLLRPMessageException {
        super.decodeBinarySpecific(binary);
        lLRPStatus = new LLRPStatus(data.encodeBinary());
    }
}
