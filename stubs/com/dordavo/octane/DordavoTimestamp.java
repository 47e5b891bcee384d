// Stand-in for the Octane SDK's reader timestamp (microseconds since 1970, UTC).
package com.dordavo.octane;

import java.math.BigInteger;
import java.util.Date;

public class DordavoTimestamp {
    private BigInteger microseconds = BigInteger.ZERO;

    public DordavoTimestamp() {
    }

    public DordavoTimestamp(BigInteger microseconds) {
        this.microseconds = microseconds;
    }

    public Date getTimestamp() {
        return new Date(microseconds.divide(BigInteger.valueOf(1000)).longValue());
    }
}
