/*
 * Enumerates host packet types by 16-bit code and resolves incoming codes back to constants. The
 * constructor keeps only the low 16 bits of its int argument as a signed short. fromCode applies
 * the same mask to its input, scans every constant, and returns RFID_PACKET_TYPE_UNKNOWN when
 * nothing matches.
 */
package com.ellevio.lib.dev.rfid.protocol.type;

public enum HostPacketType {
    /**
     * 0xFFFF is stored as the short -1, so getCode returns -1 for this constant, and both
     * fromCode(0xFFFF) and fromCode(-1) find it through the ordinary scan.
     */
    RFID_PACKET_TYPE_UNKNOWN                        (0xFFFF),

    RFID_PACKET_TYPE_COMMAND_BEGIN                  ((short)(0x0000)),
    RFID_PACKET_TYPE_COMMAND_END                    ((short)(0x0001)),
    RFID_PACKET_TYPE_ANTENNA_CYCLE_BEGIN            ((short)(0x0002)),
    RFID_PACKET_TYPE_ANTENNA_BEGIN                  ((short)(0x0003)),
    RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN    ((short)(0x0004)),
    RFID_PACKET_TYPE_18K6C_INVENTORY                ((short)(0x0005)),
    RFID_PACKET_TYPE_18K6C_TAG_ACCESS               ((short)(0x0006)),
    RFID_PACKET_TYPE_ANTENNA_CYCLE_END              ((short)(0x0007)),
    RFID_PACKET_TYPE_ANTENNA_END                    ((short)(0x0008)),
    RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_END      ((short)(0x0009)),
    RFID_PACKET_TYPE_INVENTORY_CYCLE_BEGIN          ((short)(0x000A)),
    RFID_PACKET_TYPE_INVENTORY_CYCLE_END            ((short)(0x000B)),
    RFID_PACKET_TYPE_CARRIER_INFO                   ((short)(0x000C)),
    /**
     * No constant has 0x000D, so fromCode(0x000D) yields RFID_PACKET_TYPE_UNKNOWN.
     */
    RFID_PACKET_TYPE_COMMAND_ACTIVE                 ((short)(0x000E)),

    RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_BEGIN_DIAGS
                                                    ((short)(0x1004)),

    RFID_PACKET_TYPE_18K6C_INVENTORY_ROUND_END_DIAGS
                                                    ((short)(0x1005)),

    RFID_PACKET_TYPE_18K6C_INVENTORY_DIAGS          ((short)(0x1006)),

    RFID_PACKET_TYPE_INVENTORY_CYCLE_END_DIAGS      ((short)(0x1008)),
    RFID_PACKET_TYPE_SJC_SCANRESULT                 ((short)(0x1009)),
    RFID_PACKET_TYPE_TX_RANDOM_DATA_STATUS          ((short)(0x100A)),
    RFID_PACKET_TYPE_CSM_PROTSCHED_SM_STATUS        ((short)(0x100B)),
    RFID_PACKET_TYPE_CSM_PROTSCHED_LBT_STATUS       ((short)(0x100C)),

    RFID_PACKET_TYPE_NONCRITICAL_FAULT              ((short)(0x2000)),
    RFID_PACKET_TYPE_ENGTESTPAT_ZZS                 ((short)(0x3000)),
    RFID_PACKET_TYPE_ENGTESTPAT_FFS                 ((short)(0x3001)),
    RFID_PACKET_TYPE_ENGTESTPAT_W1S                 ((short)(0x3002)),
    RFID_PACKET_TYPE_ENGTESTPAT_W0S                 ((short)(0x3003)),
    RFID_PACKET_TYPE_ENGTESTPAT_BND                 ((short)(0x3004)),
    RFID_PACKET_TYPE_MBP_READ_REG                   ((short)(0x3005)),
    RFID_PACKET_TYPE_GPIO_READ                      ((short)(0x3006)),
    RFID_PACKET_TYPE_OEMCFG_READ                    ((short)(0x3007)),
    RFID_PACKET_TYPE_ENG_RSSI                       ((short)(0x3008)),
    RFID_PACKET_TYPE_ENG_INVSTATS                   ((short)(0x3009)),
    RFID_PACKET_TYPE_ENG_BERTSTRESULT               ((short)(0x300A)),
    RFID_PACKET_TYPE_NVMEMUPDCFG                    ((short)(0x300B)),
    RFID_PACKET_TYPE_LPROF_READ_REG                 ((short)(0x300C)),
    RFID_PACKET_TYPE_RES6                           ((short)(0x300D)),
    RFID_PACKET_TYPE_ENG_XY                         ((short)(0x300E)),

    RFID_PACKET_TYPE_DEBUG                          ((short)(0x4000)),
    ;

    /**
     * Signed 16-bit value, so any code above 0x7FFF reads back negative, as UNKNOWN does.
     */
    private final short code;

    /**
     * The other constants pass short literals below 0x8000, which widen to the same positive int,
     * so the mask leaves them unchanged.
     */
    private HostPacketType(int code) {
        this.code = (short)(0xFFFF & code);
    }

    public short getCode() {
        return code;
    }

    /**
     * Performs a linear scan over values(), which returns a fresh array copy on each call.
     */
    static public HostPacketType fromCode(int code) {
        for (HostPacketType packetType : values()) {
            // Only the low 16 bits of the argument count, so fromCode(0x10005) and
            // fromCode(0x0005) both return RFID_PACKET_TYPE_18K6C_INVENTORY.
            if (packetType.getCode() == (short)(0xFFFF & code)) {
                return packetType;
            }
        }

        return RFID_PACKET_TYPE_UNKNOWN;
    }

}
