/*
 * Keeps all of BasicTag's behaviour and changes only its block offset, to 11.
 */
package com.garrobex.sionfclib;

public class TagMifare2K_S extends BasicTag{
    TagMifare2K_S(BasicTagInterface ti){
        super(ti);
        this.blockOffset =11;
    }
}
