/*
 * Keeps all of BasicTag's behaviour and changes only its block offset, to 10.
 */
package com.garrobex.sionfclib;

public class TagUltralightC extends BasicTag{
    TagUltralightC(BasicTagInterface ti){
        super(ti);
        this.blockOffset =10;
    }


}
