/*
 * Direction tag-population states, each wrapping its code in the LLRP custom status value, with a
 * reverse lookup from the code.
 */
package com.dordavo.octane;

import java.util.HashMap;
import java.util.Map;

import org.llrp.ltk.generated.custom.enumerations.DordavoDirectionTagPopulationStatus;

public enum DirectionTagPopulationStatus
{
    OK(0),
    SYSTEM_OVERFLOW(2),
    USER_OVERFLOW(1);

    private final DordavoDirectionTagPopulationStatus llrpStatus;
    private static Map<Integer, DirectionTagPopulationStatus> statusesByCode = new HashMap<>();

    static
    {
        for (DirectionTagPopulationStatus s: DirectionTagPopulationStatus.values())
        {
            // Keyed by the wrapped value's toInteger rather than by a separately stored int.
            statusesByCode.put(s.llrpStatus.toInteger(), s);
        }
    }

    DirectionTagPopulationStatus(int num)
    {
        llrpStatus = new DordavoDirectionTagPopulationStatus(num);
    }

    /**
     * Returns null for any code that is not in the map.
     */
    public static DirectionTagPopulationStatus fromCode(int i)
    {

        return statusesByCode.get(i);
    }

}
